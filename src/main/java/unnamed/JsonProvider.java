package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/** The app's JSON mapper: a field is named by its @JsonKey, else by itself. */
public final class JsonProvider {
    private static final Gson GSON = new GsonBuilder().setFieldNamingStrategy(field -> {
        JsonKey key = field.getAnnotation(JsonKey.class);
        return key != null ? key.value() : field.getName();
    }).create();

    private JsonProvider() {
    }

    public static Gson get() {
        return GSON;
    }
}
