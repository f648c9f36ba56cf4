/*
 * Pairs a component with a portal profile in two final, package-visible fields.
 */
package unnamed;

/** The client settings of KitKat, which this app's minimum SDK no longer reaches. */
public final class ClientConfig {
    final Object component;
    final PortalProfile profile;

    public ClientConfig(Object component, PortalProfile profile) {
        this.component = component;
        this.profile = profile;
    }
}
