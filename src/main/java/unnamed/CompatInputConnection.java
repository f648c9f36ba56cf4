/*
 * Forwards every call to the web view's own input connection; the true flag lets setTarget replace
 * that target later.
 */
package unnamed;

import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

/** The web view's input connection on older Fire TV devices. */
public class CompatInputConnection extends InputConnectionWrapper {
    public CompatInputConnection(StbWebView view, InputConnection target) {
        super(target, true);
    }
}
