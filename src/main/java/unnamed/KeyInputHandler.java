/*
 * Turns remote keys into calls to the page's window.stb_injector.sendKey with an event type and
 * key code, run through the web view. Until start is called every key is dropped and each handler
 * returns false.
 */
package unnamed;

import android.view.KeyEvent;

/** Hands the remote's keys to the portal page as key events, once started. */
public final class KeyInputHandler implements ButtonReceiver {
    private final StbWebView webView;
    private boolean started = false;

    public KeyInputHandler(StbWebView webView) {
        this.webView = webView;
    }

    @Override
    public void start() {
        started = true;
    }

    @Override
    public void onKey(int keyCode) {
        // A whole press is one script holding both events, e.g. key 7 gives sendKey('keydown', 7);
        // sendKey('keyup', 7);
        send(script("keydown", keyCode) + script("keyup", keyCode));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return send(script("keydown", keyCode));
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return send(script("keyup", keyCode));
    }

    /** A held key goes to the page again. */
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return send(script("keydown", keyCode));
    }

    private static String script(String type, int keyCode) {
        return "window.stb_injector.sendKey('" + type + "', " + keyCode + ");";
    }

    private boolean send(String script) {
        if (started) {
            webView.runScript(script);
        }
        // Returns started, not the page's result, so once started every key counts as handled.
        return started;
    }
}
