/*
 * Holds one OkHttpClient; the public constructor makes a fresh one each time, so such clients do
 * not share a connection pool.
 */
package unnamed;

import java.net.URI;
import java.util.function.Consumer;

import okhttp3.OkHttpClient;

/** An HTTP client. */
public class HttpClient {
    final OkHttpClient client;

    public HttpClient() {
        this(new OkHttpClient());
    }

    HttpClient(OkHttpClient client) {
        this.client = client;
    }

    /** Builds the portal's client; once built, the portal of the settings is loaded through it. */
    public static class Builder {
        /** Set on KitKat only. */
        public ClientConfig clientConfig;
        private final DataStore dataStore;
        private final Consumer<URI> reload;

        Builder(DataStore dataStore, Consumer<URI> reload) {
            this.dataStore = dataStore;
            this.reload = reload;
        }

        public HttpClient build() {
            HttpClient built = new HttpClient();
            String portal = dataStore.get(DataStore.PORTAL_URL, "");
            if (!portal.isEmpty()) {
                // Runs before build returns. URI.create throws IllegalArgumentException on a
                // malformed portal setting, and an unset one skips the reload.
                reload.accept(URI.create(portal));
            }
            return built;
        }
    }
}
