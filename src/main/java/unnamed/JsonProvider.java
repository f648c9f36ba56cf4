/*
 * One Gson with default settings, made once and reused by every caller instead of a new one per
 * call.
 */
package unnamed;

import com.google.gson.Gson;

/** The app's JSON mapper: a field is named by its @SerializedName, else by itself. */
public final class JsonProvider {
    private static final Gson GSON = new Gson();

    private JsonProvider() {
    }

    public static Gson get() {
        return GSON;
    }
}
