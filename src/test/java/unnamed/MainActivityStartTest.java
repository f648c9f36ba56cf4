/*
 * Starts MainActivity under Robolectric on a portal URL and checks the first screen: loaded URL,
 * JavaScript objects, user agent, toolbar title and button row. start() is shared by the other
 * tests. It copies stb.* system properties into the DataStore before building the activity, so
 * they act as settings at startup, and then idles the main looper so that posted startup work has
 * run. The test prints what it found before asserting, so it can be run with -D options to inspect
 * another portal.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;

import com.mvas.stbemu.App;
import com.mvas.stbemu.R;
import com.mvas.stbemu.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * The start: MainActivity opens the portal. Also the start command: -Dstb.portal=URL gives the
 * portal, -Dstb.KEY=VALUE any other setting; it prints what the screen holds.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

    /** Starts MainActivity on the portal, with the stb.* system properties as settings. */
    static MainActivity start(String portal) {
        DataStore settings = ((App) RuntimeEnvironment.getApplication()).getComponent().dataStore;
        for (String key : System.getProperties().stringPropertyNames()) {
            // stb.portal is the URL, not a setting. For any other key the four-character prefix is
            // cut, so -Dstb.xhr_helper=true sets xhr_helper.
            if (key.startsWith("stb.") && !key.equals("stb.portal")) {
                settings.set(key.substring(4), System.getProperty(key));
            }
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN, Uri.parse(portal))).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void opensThePortalWithItsObjectsToolbarAndButtons() {
        String portal = System.getProperty("stb.portal", "http://portal.test/c/index.html");
        MainActivity activity = start(portal);

        String loaded = shadowOf(activity.webView).getLastLoadedUrl();
        TreeSet<String> objects = new TreeSet<>(activity.webView.handlers.keySet());
        CharSequence title = activity.getToolbarFragment().getToolbar().getTitle();
        ViewGroup buttons = activity.findViewById(R.id.buttons);
        List<CharSequence> words = new ArrayList<>();
        for (int i = 0; i < buttons.getChildCount(); i++) {
            words.add(((Button) buttons.getChildAt(i)).getText());
        }
        System.out.println("Loaded URL: " + loaded);
        System.out.println("JavaScript objects: " + objects);
        System.out.println("User agent: " + activity.webView.getUserAgentString());
        System.out.println("Toolbar: " + title);
        System.out.println("Buttons: " + words);

        assertEquals(portal, loaded);
        // Every name in handlers must be registered with the web view as that same object.
        for (String name : objects) {
            assertEquals(activity.webView.handlers.get(name), shadowOf(activity.webView).getJavascriptInterface(name));
        }
        assertTrue(objects.contains("dvbManager"));
        // Boolean.getBoolean reads the system property, so the helper object and the emulator user
        // agent are expected only when stb.xhr_helper or stb.emulator_mode is true.
        assertEquals(Boolean.getBoolean("stb.xhr_helper"), objects.contains("MyXMLHttpRequestHelper"));
        assertEquals(Boolean.getBoolean("stb.emulator_mode"), activity.webView.getUserAgentString().contains("; Emulator/"));
        assertEquals(activity.getString(R.string.app_name) + " (tvipstb : 10110910)", title.toString());
        assertEquals(20, words.size());
    }
}
