/*
 * Lets page JavaScript make HTTP requests through the web view's OkHttp client instead of the
 * browser's own XHR. getScript installs a JS wrapper that calls request on the injected object and
 * parses its JSON answer. request runs the call synchronously and serialises a Reply. A static
 * enabled flag, shared by every instance, switches the bridge off, and every request then answers
 * status 0.
 */
package unnamed;

import android.webkit.JavascriptInterface;

import com.google.gson.annotations.SerializedName;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * MyXMLHttpRequestHelper: requests that the page makes through the web view's HTTP client, free
 * of the browser's same-origin rule.
 */
public class XhrHelper extends JsHandler {
    /**
     * Static and volatile: one switch for all instances, written and read from different threads,
     * since JavascriptInterface methods run off the UI thread.
     */
    static volatile boolean enabled = true;

    public XhrHelper(ScanContext context) {
        super(context);
    }

    /** Back to enabled, for a new portal host. */
    public static void reset() {
        enabled = true;
    }

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    /** Defines window.stb_injector.xhr(method, url, body): {status, responseText}. */
    public static String getScript() {
        return "window.stb_injector.xhr = function(method, url, body) {"
                + " return JSON.parse(MyXMLHttpRequestHelper.request(method, url, body || '')); }";
    }

    /** Status 0 when disabled or when the request fails. */
    @JavascriptInterface
    public String request(String method, String url, String body) {
        Reply reply = new Reply();
        if (enabled) {
            // GET and HEAD get no body, since OkHttp rejects a body on them. Other methods send
            // the text form-encoded, and the script passes an empty string when body is missing.
            RequestBody requestBody = "GET".equalsIgnoreCase(method) || "HEAD".equalsIgnoreCase(method) ? null
                    : RequestBody.create(body, MediaType.parse("application/x-www-form-urlencoded"));
            try (Response response = context.getHttpClient().client.newCall(new Request.Builder().url(url)
                    .method(method.toUpperCase(), requestBody).build()).execute()) {
                reply.status = response.code();
                reply.responseText = response.body().string();
            } catch (IOException | IllegalArgumentException e) {
                Logger.logException(e);
            }
        }
        return JsonProvider.get().toJson(reply);
    }

    static final class Reply {
        @SerializedName("status")
        int status;

        @SerializedName("responseText")
        String responseText = "";
    }
}
