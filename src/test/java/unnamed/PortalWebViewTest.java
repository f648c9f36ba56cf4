/*
 * Tests StbWebView on a started MainActivity. It covers URL rewriting and per-host switches in
 * loadUri, handler registration, the script injected after each page, and scaling into the
 * firmware's 1280x720 box. It also covers page services such as events, keyboard, proxy and POST
 * data, and the XHR helper against a local HTTP server. Each test sets DataStore values or
 * replaces the component's firmware before MainActivityStartTest.start, so the view picks them up
 * when it is set up.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.mvas.stbemu.App;
import com.mvas.stbemu.activities.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;

/** The portal's web view: URLs, configuration, scale, page services and the XHR helper. */
@RunWith(RobolectricTestRunner.class)
public class PortalWebViewTest {
    private static final String PORTAL = "http://portal.test/c/";

    /**
     * The component the App hands out; the activity reads the settings written to its DataStore.
     */
    private static WebViewComponent component() {
        return ((App) RuntimeEnvironment.getApplication()).getComponent();
    }

    @Test
    public void loadUriMapsPathsResetsTheHostAndAppliesHostTweaks() {
        // Set before start, because the emulator user agent is checked right after the view is set
        // up.
        component().dataStore.set("emulator_mode", "true");
        StbWebView web = MainActivityStartTest.start(PORTAL).webView;
        assertTrue(web.getUserAgentString().contains("; Emulator/1.1.9.1"));
        assertEquals(Uri.parse(PORTAL), web.getBaseUri());
        assertEquals(PORTAL + "menu.html", web.rewriteUrl("file:///home/web/menu.html"));
        for (String home : new String[]{"http://home/web/", "/home/web/"}) {
            web.setBaseUri(Uri.parse(PORTAL));
            assertEquals(PORTAL + "menu.html", web.rewriteUrl(home + "menu.html"));
            web.setBaseUri(null);
            assertEquals(home + "menu.html", web.rewriteUrl(home + "menu.html"));
        }
        // A bare absolute path outside /home/web/ is loaded as a local file URL and not rewritten
        // to the portal.
        web.loadUri(URI.create("/media/usb/index.html"), false);
        assertEquals("file:///media/usb/index.html", shadowOf(web).getLastLoadedUrl());

        // Loading a new host makes it the base URI, and on this first test host the XHR helper is
        // off. The next host turns it back on, sets the client's tvorbitaMode and saves
        // tvorbita_workaround in the settings.
        web.loadUri(URI.create("http://bonus-tv.test:8080/p/"), false);
        assertEquals(Uri.parse("http://bonus-tv.test:8080/p/"), web.getBaseUri());
        assertFalse(XhrHelper.enabled);
        web.loadUri(URI.create("http://tvorbita.info/"), false);
        assertTrue(XhrHelper.enabled);
        assertTrue(((WebClient) shadowOf(web).getWebViewClient()).tvorbitaMode);
        assertTrue(component().dataStore.getBoolean("tvorbita_workaround"));
        // The last host likewise persists its own rikt_workaround flag.
        web.loadUri(URI.create("http://rikt.ru/"), false);
        assertTrue(component().dataStore.getBoolean("rikt_workaround"));
    }

    @Test
    public void configureSharesHandlersPerClassAndInjectsTheScriptIntoEachPage() {
        component().dataStore.set("xhr_helper", "true");
        // A firmware mapping a second name to the same class checks that handlers are made once
        // per class and shared between names.
        component().firmware = new Firmware(component().dataStore) {
            @Override
            public Map<String, Class> getJsClasses() {
                Map<String, Class> classes = super.getJsClasses();
                classes.put("dvbManager2", DvbChannelInterface.class);
                return classes;
            }
        };
        StbWebView web = MainActivityStartTest.start(PORTAL).webView;
        assertSame(web.handlers.get("dvbManager"), web.handlers.get("dvbManager2"));
        assertTrue(web.handlers.get("MyXMLHttpRequestHelper") instanceof XhrHelper);
        // Pages loaded from file URLs get access neither to other files nor to other origins.
        assertFalse(web.getSettings().getAllowFileAccessFromFileURLs() || web.getSettings().getAllowUniversalAccessFromFileURLs());

        WebClient client = (WebClient) shadowOf(web).getWebViewClient();
        // onPageFinished is called directly, without a real load, and must evaluate the client's
        // whole injectionScript.
        client.onPageFinished(web, PORTAL);
        String script = shadowOf(web).getLastEvaluatedJavascript();
        assertEquals(client.injectionScript, script);
        // The script must hold the prologue, core, keyboard API and XHR wrapper, the 1280x720
        // screen, a transparent background, the stbInjected event and the epilogue; their order is
        // not checked.
        for (String part : new String[]{WebClient.prologueScript, WebClient.coreScript, WebClient.keyboardApiScript,
                XhrHelper.getScript(), "window['screen'] = {width:1280, height:720", "backgroundColor = 'transparent'",
                "fireEvent('stbInjected')", WebClient.epilogueScript}) {
            assertTrue(part, script.contains(part));
        }

        // scale_method 0, 1 and 2 give overview mode and wide viewport as true/true, false/false
        // and false/true. configureWebView re-reads the setting on each call.
        boolean[][] overviewAndWide = {{true, true}, {false, false}, {false, true}};
        for (int method = 0; method < 3; method++) {
            component().dataStore.set("scale_method", String.valueOf(method));
            web.configureWebView(URI.create(PORTAL));
            assertEquals(overviewAndWide[method][0], web.getSettings().getLoadWithOverviewMode());
            assertEquals(overviewAndWide[method][1], web.getSettings().getUseWideViewPort());
        }
    }

    @Test
    public void scalesToTheFirmwareScreenWithMarginsAndResizes() {
        StbWebView web = MainActivityStartTest.start(PORTAL).webView;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) web.getLayoutParams();
        // a 320x470 screen: the 1280x720 box scales by 0.25 and is centred
        assertEquals(320, params.width);
        assertEquals(180, params.height);
        // The 180-high box is centred vertically: (470 - 180) / 2 = 145.
        assertEquals(145, params.topMargin);
        web.setMargins(100, 40);
        // The looper is idled before the margins are read. 100 and 40 are in 1280x720 units, so at
        // 0.25 they add 25 left and 10 top, giving 145 + 10 = 155.
        shadowOf(Looper.getMainLooper()).idle();
        params = (FrameLayout.LayoutParams) web.getLayoutParams();
        assertEquals(25, params.leftMargin);
        assertEquals(155, params.topMargin);

        // The view becomes 640 x 0.25 = 160 wide while its height stays 180. The page's innerWidth
        // and innerHeight get the requested sizes in px.
        web.resizeTo(640, 2000);
        params = (FrameLayout.LayoutParams) web.getLayoutParams();
        assertEquals(160, params.width);
        assertEquals(180, params.height);
        assertEquals("window.innerWidth = '640px'; window.innerHeight = '2000px';",
                shadowOf(web).getLastEvaluatedJavascript());
    }

    @Test
    public void pageServices() {
        MainActivity activity = MainActivityStartTest.start(PORTAL);
        StbWebView web = activity.webView;
        web.fireEventOnUiThread("portalLoaded");
        assertEquals("window.stb_injector.fireEvent('portalLoaded');", shadowOf(web).getLastEvaluatedJavascript());
        // Only the first argument is read back as the chroma key.
        web.setChromaKeyColor(0xff00ff, 0xffffff);
        assertEquals(0xff00ff, web.getChromaKey());

        assertFalse(web.onCheckIsTextEditor());
        // The view reports itself a text editor at once; the soft keyboard appears only after the
        // 250 ms of looper time below.
        web.showKeyboardDelayed(true);
        assertTrue(web.onCheckIsTextEditor());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertTrue(shadowOf((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());

        // Enabling with no proxy configured sets no system properties.
        web.setProxyEnabled(true);
        assertNull(System.getProperty("http.proxyHost"));
        // Space-separated exclusions are stored in the |-separated form that http.nonProxyHosts
        // uses, and host and port go to the http and https properties.
        web.setProxyWithExclusions("proxy.test", 3128, "a.test b.test");
        web.setProxyEnabled(true);
        assertEquals("proxy.test", System.getProperty("https.proxyHost"));
        assertEquals("3128", System.getProperty("http.proxyPort"));
        assertEquals("a.test|b.test", System.getProperty("http.nonProxyHosts"));
        web.setProxyEnabled(false);
        assertNull(System.getProperty("http.proxyHost"));

        byte[] form = "login=a".getBytes(StandardCharsets.UTF_8);
        // postUrl keeps the very same array under its URL.
        web.postUrl(PORTAL + "auth", form);
        assertSame(form, web.getPostData().get(PORTAL + "auth"));
    }

    @Test
    public void xhrHelperRequestsThroughTheWebViewsClient() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The server answers 201 with the method and the body it received, so the reply shows
        // both.
        server.createContext("/", exchange -> {
            byte[] body = (exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes(),
                    StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(201, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            component().dataStore.set("xhr_helper", "true");
            StbWebView web = MainActivityStartTest.start(PORTAL).webView;
            XhrHelper helper = (XhrHelper) shadowOf(web).getJavascriptInterface("MyXMLHttpRequestHelper");
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/x";
            assertEquals("{\"status\":201,\"responseText\":\"POST a\\u003d1\"}", helper.request("post", url, "a=1"));
            // An unparsable URL is caught and gives status 0. Turning the static flag off gives
            // the same answer without sending anything.
            assertEquals("{\"status\":0,\"responseText\":\"\"}", helper.request("GET", "not a url", ""));
            XhrHelper.setEnabled(false);
            assertEquals("{\"status\":0,\"responseText\":\"\"}", helper.request("GET", url, ""));
        } finally {
            // Reset in finally because enabled is static and would otherwise carry into later
            // tests.
            XhrHelper.reset();
            server.stop(0);
        }
    }
}
