/*
 * Keeps a download directory in the DataStore under download_dir; the getter returns an empty
 * string when none is set.
 */
package unnamed;

public class Preferences {
    private final DataStore dataStore;

    public Preferences(DataStore dataStore) {
        this.dataStore = dataStore;
    }

    public String getDownloadDirectory() {
        return dataStore.get("download_dir", "");
    }

    public void setDownloadDirectory(String directory) {
        dataStore.set("download_dir", directory);
    }
}
