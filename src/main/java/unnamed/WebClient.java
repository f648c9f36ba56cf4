/*
 * The portal web view's client. It keeps the view's PortalProfile, a supplier of that same view,
 * and the view's context. After each page finishes loading, it evaluates injectionScript in that
 * page. injectionScript starts empty and is only evaluated here, so anything that should run must
 * be set before the load finishes. The static script pieces are plain strings for building that
 * script.
 */
package unnamed;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.function.Supplier;

/** The portal web view's client: injects the app's script into each page that loads. */
public class WebClient extends WebViewClient {
    public static final String prologueScript = "console.log('stb_injector: begin')";
    /** Defines window.stb_injector.fireEvent(name), which fires a DOM event on the window. */
    public static final String coreScript = "window.stb_injector = window.stb_injector || {};"
            + "window.stb_injector.fireEvent = function(name) {"
            + " var event = document.createEvent('Event'); event.initEvent(name, true, true);"
            + " window.dispatchEvent(event); };";
    /** Defines window.stb_injector.sendKey(type, code): a key event, in browser codes, to the focused element. */
    public static final String keyboardApiScript = "window.stb_injector.keyCodes = {4: 8, 19: 38, 20: 40, 21: 37, 22: 39, 23: 13, 66: 13};"
            + "window.stb_injector.sendKey = function(type, code) {"
            + " var event = document.createEvent('Event'); event.initEvent(type, true, true);"
            + " event.keyCode = event.which = window.stb_injector.keyCodes[code] || code;"
            + " (document.activeElement || document).dispatchEvent(event); }";
    public static final String epilogueScript = "console.log('stb_injector: end')";
    public boolean tvorbitaMode = false;
    public final PortalProfile deviceSettings;
    public final Supplier<StbWebView> webViewProvider;
    /** Clears the page's background so that the video under the web view shows. */
    public boolean fixBackgroundColor = true;
    public final Context context;
    public String injectionScript = "";

    public WebClient(StbWebView view) {
        this.deviceSettings = view.deviceSettings;
        // The supplier always returns the view given to this constructor.
        this.webViewProvider = () -> view;
        this.context = view.getContext();
    }

    /** Forgets the per-host mode of the last portal. */
    public void reset() {
        // Only tvorbitaMode is reset; fixBackgroundColor and injectionScript keep their values.
        tvorbitaMode = false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Runs on every finished load in this view; the callback is null, so the script's result
        // is discarded.
        view.evaluateJavascript(injectionScript, null);
    }
}
