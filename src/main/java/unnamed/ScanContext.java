/*
 * Declares what the portal's handlers and the player can ask of the web view. This covers loading
 * and posting pages, running scripts and firing events on the UI thread, scaling, resizing and
 * margins, chroma-key and alpha colors, and proxy settings. It also gives access to the web view's
 * activity, firmware, HTTP client, settings, base URI and host context.
 */
package unnamed;

import android.app.Activity;
import android.net.Uri;
import android.view.ViewGroup;

import java.net.URI;

/** The portal's web view, as its handlers and the player see it. */
public interface ScanContext {
    ButtonReceiver getInputHandler();

    void updateScale();

    void loadUri(URI uri, boolean fireReadyEvent);

    void setProxyEnabled(boolean enable);

    void setProxy(String host, int port);

    void setProxyWithExclusions(String host, int port, String excludeList);

    void setChromaKeyColor(int color, int mask);

    int getChromaKey();

    void setAlphaColor(int color);

    void setEnableChromaKey(boolean enable);

    void fireEventOnUiThread(String name);

    void resizeTo(int width, int height);

    void runScript(String script);

    void setMargins(int left, int top);

    int getWebViewId();

    void release();

    void showKeyboardDelayed(boolean useNative);

    HttpClient getHttpClient();

    CoreSettings getDataSettings();

    Activity getActivity();

    Firmware getFirmware();

    Uri getBaseUri();

    void loadUrl(String url);

    void postUrl(String url, byte[] data);

    HostContext getHostContext();

    ViewGroup.LayoutParams getLayoutParams();

    void invalidate();
}
