/*
 * Reads two integer settings from the DataStore, each 0 when unset: the key-event blocking setting
 * and the web view's scale method, which takes values 0 to 2.
 */
package unnamed;

public class ScaleSettings {
    private final DataStore dataStore;

    public ScaleSettings(DataStore dataStore) {
        this.dataStore = dataStore;
    }

    /** Not 0: key events without flags are swallowed. */
    public int getBlockKeyEvents() {
        return dataStore.getInt("block_key_events", 0);
    }

    /** 0: overview with a wide view port, 1: initial scale, 2: initial scale with a wide view port. */
    public int getScaleMethod() {
        return dataStore.getInt("scale_method", 0);
    }
}
