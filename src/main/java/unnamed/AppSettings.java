/*
 * Reads app-level settings from DataStore on every call, so a newly stored value shows at once.
 */
package unnamed;

public final class AppSettings {
    private final DataStore dataStore;

    AppSettings(DataStore dataStore) {
        this.dataStore = dataStore;
    }

    /** A language code, or "default" for the system's. */
    public String getLanguage() {
        return dataStore.get("language", "default");
    }
}
