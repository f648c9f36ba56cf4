package unnamed;

import okhttp3.Response;
import okhttp3.ResponseBody;

/** An HTTP response, on OkHttp. */
public final class HttpResponse {
    private final Response response;

    HttpResponse(Response response) {
        this.response = response;
    }

    public boolean isSuccessful() {
        return response.isSuccessful();
    }

    public ResponseBody body() {
        return response.body();
    }
}
