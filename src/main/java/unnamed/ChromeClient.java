/*
 * Sends each console message of the portal page to the app log with the page URL, source and line
 * number.
 */
package unnamed;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

/** The portal web view's chrome client: the page's console goes to the app's log. */
public class ChromeClient extends WebChromeClient {
    private final StbWebView view;

    public ChromeClient(StbWebView view, ActivityHost host, DataStore dataStore) {
        this.view = view;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage message) {
        Logger.log("%s: %s (%s:%d)", new Object[]{view.getUrl(), message.message(), message.sourceId(), message.lineNumber()});
        // Returning true marks the message as handled, so WebView does not log it again itself.
        return true;
    }
}
