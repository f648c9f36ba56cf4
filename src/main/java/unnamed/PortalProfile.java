/*
 * Reads and writes the portal's flags in the DataStore. Three flags are read as booleans by key.
 * The two workaround setters store their flag as the text "true" or "false", which String.valueOf
 * produces from the boolean.
 */
package unnamed;

/** The portal's settings. */
public class PortalProfile {
    private final DataStore dataStore;

    public PortalProfile(DataStore dataStore) {
        this.dataStore = dataStore;
    }

    public boolean isEmulatorMode() {
        return dataStore.getBoolean("emulator_mode");
    }

    public boolean isXhrHelperEnabled() {
        return dataStore.getBoolean("xhr_helper");
    }

    public boolean useInitialScaleOnResize() {
        return dataStore.getBoolean("initial_scale_on_resize");
    }

    public void setTvorbitaWorkaround(boolean enabled) {
        dataStore.set("tvorbita_workaround", String.valueOf(enabled));
    }

    public void setRiktWorkaround(boolean enabled) {
        dataStore.set("rikt_workaround", String.valueOf(enabled));
    }
}
