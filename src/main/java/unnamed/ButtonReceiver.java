/*
 * Takes remote keys either as one whole press through onKey, or as separate down, up and
 * long-press callbacks that carry the Android KeyEvent and return a boolean.
 */
package unnamed;

import android.view.KeyEvent;

/** Takes the remote's keys. */
public interface ButtonReceiver {
    void start();

    /** A key pressed and let go, as an on-screen button sends it. */
    void onKey(int keyCode);

    boolean onKeyDown(int keyCode, KeyEvent event);

    boolean onKeyUp(int keyCode, KeyEvent event);

    boolean onKeyLongPress(int keyCode, KeyEvent event);
}
