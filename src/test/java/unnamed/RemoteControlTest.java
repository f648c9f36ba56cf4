/*
 * Tests input on the running MainActivity: remote keys sent into the page through
 * window.stb_injector.sendKey, blocked keys and touch, the on-screen buttons, the toolbar menu and
 * its install item, and player states shown in the status view. Each test reads the web view's
 * last evaluated script to see which key reached the page. MenuManager's shownCount shows whether
 * the app menu opened.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.mvas.stbemu.App;
import com.mvas.stbemu.R;
import com.mvas.stbemu.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Remote keys, on-screen buttons, the toolbar menu and the status view, on the running activity. */
@RunWith(RobolectricTestRunner.class)
public class RemoteControlTest {
    private static final String PORTAL = "http://portal.test/c/";

    /**
     * A key event with only action, code and flags set. The flags decide in these tests whether a
     * key goes to the page.
     */
    private static KeyEvent key(int action, int code, int flags) {
        return new KeyEvent(0, 0, action, code, 0, 0, 0, 0, flags);
    }

    /**
     * The exact script expected for one key. For example, sent(19, "keydown") is
     * window.stb_injector.sendKey('keydown', 19); for DPAD_UP.
     */
    private static String sent(int code, String type) {
        return "window.stb_injector.sendKey('" + type + "', " + code + ");";
    }

    @Test
    public void remoteKeysReachThePageAndMenuOpensTheAppMenu() {
        MainActivity activity = MainActivityStartTest.start(PORTAL);
        StbWebView web = activity.webView;
        ShadowWebView page = shadowOf(web);

        // A system key is consumed (true) and sent as keydown, and its release as keyup.
        assertTrue(web.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.FLAG_FROM_SYSTEM)));
        assertEquals(sent(KeyEvent.KEYCODE_DPAD_UP, "keydown"), page.getLastEvaluatedJavascript());
        assertTrue(web.onKeyUp(KeyEvent.KEYCODE_DPAD_UP, key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.FLAG_FROM_SYSTEM)));
        assertEquals(sent(KeyEvent.KEYCODE_DPAD_UP, "keyup"), page.getLastEvaluatedJavascript());
        // A long press is sent as another keydown, not as a separate event type.
        assertTrue(web.onKeyLongPress(KeyEvent.KEYCODE_DPAD_DOWN, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.FLAG_LONG_PRESS)));
        assertEquals(sent(KeyEvent.KEYCODE_DPAD_DOWN, "keydown"), page.getLastEvaluatedJavascript());

        // flags 0: the web view's own handling, not the page bridge
        web.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT, 0));
        assertEquals(sent(KeyEvent.KEYCODE_DPAD_DOWN, "keydown"), page.getLastEvaluatedJavascript());

        // MENU on key up opens the app menu once the looper runs and sends nothing to the page, so
        // the last script is still the DPAD_DOWN one.
        int shown = MenuManager.getInstance().shownCount;
        assertTrue(web.onKeyUp(KeyEvent.KEYCODE_MENU, key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU, KeyEvent.FLAG_FROM_SYSTEM)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown + 1, MenuManager.getInstance().shownCount);
        assertEquals(sent(KeyEvent.KEYCODE_DPAD_DOWN, "keydown"), page.getLastEvaluatedJavascript());
    }

    @Test
    public void blockedKeysAreSwallowedAndTouchStaysOutOfThePage() {
        DataStore settings = ((App) RuntimeEnvironment.getApplication()).getComponent().dataStore;
        // With block_key_events set, even a flagless key returns true, and no script is evaluated
        // at all.
        settings.set("block_key_events", "1");
        MainActivity activity = MainActivityStartTest.start(PORTAL);
        assertTrue(activity.webView.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT, 0)));
        assertNull(shadowOf(activity.webView).getLastEvaluatedJavascript());

        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0);
        MotionEvent move = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 10, 0);
        // A touch down is not consumed, while a move is consumed by the view.
        assertFalse(activity.webView.onTouchEvent(down));
        assertTrue(activity.webView.onTouchEvent(move));
    }

    @Test
    public void buttonsSendTheirKeysAndListOpensTheMenu() {
        MainActivity activity = MainActivityStartTest.start(PORTAL);
        ShadowWebView page = shadowOf(activity.webView);
        // The exit button sends a whole DPAD_CENTER press, keydown then keyup, in one script.
        activity.findViewById(R.id.btn_action_exit).performClick();
        assertEquals(sent(KeyEvent.KEYCODE_DPAD_CENTER, "keydown") + sent(KeyEvent.KEYCODE_DPAD_CENTER, "keyup"),
                page.getLastEvaluatedJavascript());
        activity.findViewById(R.id.btn_action_right).performClick();
        // The right button sends VOLUME_DOWN; only the end of the script is checked.
        assertTrue(page.getLastEvaluatedJavascript().endsWith(sent(KeyEvent.KEYCODE_VOLUME_DOWN, "keyup")));

        // A view whose id the fragment maps to no key sends key code 0.
        View unmapped = new View(activity);
        unmapped.setId(R.id.toolbar);
        activity.getToolbarFragment().onClick(unmapped);
        assertTrue(page.getLastEvaluatedJavascript().endsWith(sent(0, "keyup")));

        int shown = MenuManager.getInstance().shownCount;
        // The list button opens the menu and also sends code 0, like an unmapped view.
        activity.findViewById(R.id.btn_action_list).performClick();
        assertEquals(shown + 1, MenuManager.getInstance().shownCount);
        assertTrue(page.getLastEvaluatedJavascript().endsWith(sent(0, "keyup")));
    }

    @Test
    public void menuShowsBeforeToolbarOnlyLogsAndItsItemsReachTheirJobs() {
        // A fragment not attached to an activity leaves shownCount unchanged.
        int shown = MenuManager.getInstance().shownCount;
        new ToolbarFragment().showMenu();
        assertEquals(shown, MenuManager.getInstance().shownCount);

        MainActivity activity = MainActivityStartTest.start(PORTAL);
        MenuItem install = activity.getToolbarFragment().getToolbar().getMenu().findItem(R.id.action_install_update);
        // The install item, with no update found yet, is consumed and shows the update_none toast.
        assertTrue(activity.getToolbarFragment().getMenuHandler().onMenuItemClick(install));
        assertEquals(activity.getString(R.string.update_none), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playerStatesReachTheStatusViewUntilTheViewGoes() {
        MainActivity activity = MainActivityStartTest.start(PORTAL);
        StatusController status = activity.findViewById(R.id.status);
        // After pause, channelId must be 2 while the status view stays GONE.
        activity.player.pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Integer.valueOf(2), status.channelId.get());
        assertEquals(View.GONE, status.getVisibility());

        // With the toolbar fragment removed, a new player state leaves channelId at 2.
        activity.getFragmentManager().beginTransaction().remove(activity.getToolbarFragment()).commitNow();
        activity.player.setState(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Integer.valueOf(2), status.channelId.get());
    }
}
