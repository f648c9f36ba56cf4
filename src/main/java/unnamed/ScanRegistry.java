/*
 * A single inject method receives the DvbChannelInterface handler.
 */
package unnamed;

/** Injects the DVB bridge. */
public interface ScanRegistry {
    void inject(DvbChannelInterface handler);
}
