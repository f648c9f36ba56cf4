/*
 * Wraps the private SharedPreferences file "settings", where every value is text and the typed
 * getters parse it on each read. getUpdateSettings takes the update settings row from AppDatabase,
 * or builds default ones from two text settings.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept as text under their keys (the start command sets them), and the update
 * settings row of the database.
 */
public class DataStore {
    /** Key of the portal's URL. */
    public static final String PORTAL_URL = "portal";
    private final SharedPreferences preferences;
    private final AppDatabase database;

    public DataStore(Context context, AppDatabase database) {
        this.preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        this.database = database;
    }

    public String get(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public boolean getBoolean(String key) {
        // parseBoolean ignores case, so "TRUE" is true while unset or any other text is false.
        return Boolean.parseBoolean(get(key, "false"));
    }

    public int getInt(String key, int defaultValue) {
        // A stored value that is not a whole number throws NumberFormatException on read.
        return Integer.parseInt(get(key, String.valueOf(defaultValue)));
    }

    public void set(String key, String value) {
        // apply writes to disk in the background, but reads in this process see the new value at
        // once.
        preferences.edit().putString(key, value).apply();
    }

    public AppSettings getAppSettings() {
        return new AppSettings(this);
    }

    /** The saved update settings, or new ones from the settings' check days and time. */
    public UpdateSettings getUpdateSettings() {
        UpdateSettings settings = database.load(UpdateSettings.class, UpdateSettings.ID);
        return settings != null ? settings
                : new UpdateSettings(get("update_check_days", "1:2:3:4:5:6:7"), get("update_check_time", "03:00"));
    }
}
