package unnamed;

import java.io.IOException;

import okhttp3.Call;

/** An HTTP call, on OkHttp. */
public final class HttpClient {
    private final Call call;

    private HttpClient(Call call) {
        this.call = call;
    }

    /** forWebSocket: a web socket's upgrade call, which the app doesn't make. */
    public static HttpClient newCall(HttpClientBuilder client, HttpRequest request, boolean forWebSocket) {
        return new HttpClient(client.client.newCall(request.request));
    }

    public HttpResponse execute() throws IOException {
        return new HttpResponse(call.execute());
    }
}
