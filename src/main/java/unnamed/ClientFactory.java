/*
 * Static entry point that makes the portal's HttpClient.Builder, handing it the settings store and
 * the reload callback; building the client then calls reload with the saved portal.
 */
package unnamed;

import android.content.Context;

import java.net.URI;
import java.util.function.Consumer;

public final class ClientFactory {
    private ClientFactory() {
    }

    /** reload takes the portal's URI when the client is ready. */
    public static HttpClient.Builder newBuilder(Context context, AppDatabase database, DataStore dataStore,
                                                       Consumer<URI> reload) {
        return new HttpClient.Builder(dataStore, reload);
    }
}
