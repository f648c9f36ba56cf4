/*
 * Shared flag holder; volatile makes a set on one thread visible to reads on other threads.
 */
package unnamed;

public final class CoreSettings {
    /** Set once the portal's web view is configured. */
    volatile boolean active;

    public void setActive(boolean active) {
        this.active = active;
    }
}
