/*
 * Wraps one built GET request. execute runs it synchronously on the calling thread with the shared
 * OkHttp client. For a 2xx reply it parses the JSON body into type with the app's Gson and stores
 * it in body.
 */
package unnamed;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/** An API call; execute() fills body with the answer. */
public final class ApiResult<T> {
    public T body;
    private final HttpClient client;
    private final HttpUrl url;
    private final Class<T> type;

    ApiResult(HttpClient client, HttpUrl url, Class<T> type) {
        this.client = client;
        this.url = url;
        this.type = type;
    }

    public ApiResult<T> execute() throws IOException {
        try (Response response = client.client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                // Any other status throws and leaves body as it was; a 404, for example, gives a
                // message ending in ": HTTP 404".
                throw new IOException(url + ": HTTP " + response.code());
            }
            body = JsonProvider.get().fromJson(response.body().charStream(), type);
        }
        return this;
    }
}
