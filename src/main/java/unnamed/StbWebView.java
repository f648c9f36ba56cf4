/*
 * Hosts a set-top-box web portal inside an Android WebView, resizing it to the firmware's screen
 * resolution and exposing firmware-defined native objects to page JavaScript. The constructor gets
 * its dependencies by injection, builds the HTTP client and starts a key input handler.
 * configureWebView then applies settings and scale, rebuilds the JavaScript handler objects,
 * assembles the per-page injection script and loads the page through loadUri. loadUri rewrites the
 * URL, which also updates the shared baseUri and baseHost that host-specific tweaks read. Layout,
 * script and event work from other threads is posted to the UI thread through mainActivity or a
 * main-looper Handler.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;

import com.annimon.stream.Stream;
import com.annimon.stream.function.Function;
import com.annimon.stream.function.Predicate;
import com.mvas.stbemu.App;
import com.mvas.stbemu.R;
import com.mvas.stbemu.activities.MainActivity;

import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * WebView subclass that also acts as the ScanContext given to every JsHandler it creates, so
 * handlers reach the firmware, settings, HTTP client and script execution through it.
 */
@SuppressWarnings("WeakerAccess")
public final class StbWebView extends WebView implements ScanContext {
    protected Firmware firmware;
    protected ScaleSettings scaleSettings;
    protected PortalProfile deviceSettings;
    protected DataRepository contextHolder;
    protected DataStore dataStore;
    protected AppDatabase appDatabase;
    private ActivityHost hostContext;
    private int chromaKey = 0;
    private int chromaMask = 0;
    private Integer alphaColor = 0;
    private boolean chromaEnabled = true;
    private String proxyExcludeList;
    private URI currentUri = null;
    /**
     * Display size divided by firmware size on each axis, both set by updateScale; the smaller of
     * the two becomes scale.
     */
    private double widthRatio = 1.0, heightRatio = 1.0;
    /**
     * JavaScript interface name mapped to its handler instance; filled by configureWebView,
     * emptied by destroyHandlers and registered on the view by addJavascriptInterfaces.
     */
    final Map<String, JsHandler> handlers = new HashMap<>();
    private ProxyConfig proxyServer;
    private ButtonReceiver inputHandler = null;
    private Boolean emulatorMode = false;
    /**
     * Extra pixel margins added after centering; setMargins stores them already multiplied by
     * scale.
     */
    private int offsetX = 0;
    private int offsetY = 0;
    private int scaledWidth = 0;
    private int scaledHeight = 0;
    /**
     * Uniform factor from firmware pixels to device pixels, used by applyLayout, resizeTo and
     * setMargins; it stays 1 until updateScale runs.
     */
    private double scale = 1;
    private String userAgent;
    private HttpClient httpClient;
    private Paint paint;
    private DisplayMetrics displayMetrics;
    private final CookieManager cookieManager = CookieManager.getInstance();
    private int webViewId = 0;
    private boolean keyboardEnabled = false;
    InputMethodManager inputMethodManager = null;
    /**
     * Read from scale settings in the constructor; any nonzero value makes onKeyDown and onKeyUp
     * consume events whose flags are zero instead of passing them to the WebView.
     */
    int blockKeyEvents = 0;                                       // disable input events
    private PortalHandler portalHandler = new DefaultPortalHandler();
    private WebClient viewClient;
    private String baseHost;
    private Uri baseUri;
    // build-in uri POST payload data cache
    private final Map<String, byte[]> postData = new HashMap<>();
    private MainActivity mainActivity;
    private InputConnection inputConnection;

    @SuppressLint({"AddJavascriptInterface", "JavascriptInterface"})
    public StbWebView(Context context, ActivityHost hostContext) {
        super(context);

        this.hostContext = hostContext;
        ((WebViewComponent) hostContext.getComponent()).inject(this);

        // Field injection on the line above must run first, because scaleSettings, deviceSettings,
        // appDatabase and dataStore are all still null before it.
        blockKeyEvents = scaleSettings.getBlockKeyEvents();
        final StbWebView self = this;

        // The builder is given configureOnMainThread as a callback taking a URI, so the client can
        // ask for the page to be reconfigured and reloaded from any thread.
        HttpClient.Builder httpClientBuilder = ClientFactory.newBuilder(context, appDatabase, dataStore,
                self::configureOnMainThread);

        // The extra client configuration is set only when the device runs API 19 exactly, not on
        // later versions.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            // KitKat-specific client configuration
            httpClientBuilder.clientConfig = new ClientConfig(this.hostContext.getComponent(), deviceSettings);
        }

        this.httpClient = httpClientBuilder.build();

        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.paint = new Paint();

        // Remote debugging of page content is turned on only in debuggable builds, and only from
        // API 19, where the static method exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
                (App.getInstance().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        displayMetrics = ScreenUtils.getDisplayMetrics(this.getContext());

        // Seeds the view's size callback with a fixed 1280x720 before any real layout has
        // happened.
        onSizeChanged(1280, 720, 1280, 720);

        // The context must be a MainActivity or this cast throws; the activity is used later for
        // UI-thread posting, the input method service, inputMode and the menu.
        this.mainActivity = (MainActivity) context;
        inputMethodManager = (InputMethodManager) mainActivity.
                getSystemService(Context.INPUT_METHOD_SERVICE);
        emulatorMode = deviceSettings.isEmulatorMode();

        // The handler is given this view and started here, before any key reaches onKeyDown or
        // onKeyUp, which forward to it.
        inputHandler = new KeyInputHandler(this);
        inputHandler.start();

        this.setHorizontalScrollBarEnabled(false);
        this.setVerticalScrollBarEnabled(false);
    }

    /**
     * Posts to the main looper because WebView calls such as stopLoading and configuration must
     * run on the UI thread, while the HTTP client may call back from another thread.
     */
    private void configureOnMainThread(URI uri) {
        final StbWebView self = this;
        new Handler(getContext().getMainLooper()).post(() -> self.reloadUri(uri));
    }

    private void reloadUri(URI uri) {
        stopLoading();
        configureWebView(uri);
    }

    @Override
    public ButtonReceiver getInputHandler() {
        return inputHandler;
    }

    private int getScaleMethod() {
        return scaleSettings.getScaleMethod();
    }

    @Override
    public void updateScale() {
        try {
            firmware.updateResolution();
            int firmWareHigh = firmware.getScreenHeight();
            int devWidth = firmware.getScreenWidth();

            // Example: a 1920x1200 display with a 1280x720 firmware screen gives heightRatio 1.667
            // and widthRatio 1.5.
            double heightScale = (double)displayMetrics.heightPixels / (double)firmWareHigh;
            heightRatio = heightScale;
            double widthScale = (double)displayMetrics.widthPixels / (double)devWidth;
            widthRatio = widthScale;

            // The smaller ratio is taken so the whole firmware screen fits; in the example scale
            // is 1.5, so the picture is 1920x1080.
            double scale = heightRatio < widthRatio ? heightRatio : widthRatio;
            this.scale = scale;

            // The floor drops fractional pixels; the outer ceil has nothing left to round.
            // Example: 720 * 1.5 gives 1080.
            this.scaledHeight = (int)Math.ceil(Math.floor((double)firmWareHigh * scale));
            this.scaledWidth = (int)Math.ceil(Math.floor((double)devWidth * scale));

            // The leftover space is split in half to center the view, then the stored offsets are
            // added. Example: (1200 - 1080) / 2 gives a top margin of 60 plus offsetY, and (1920 -
            // 1920) / 2 gives a left margin of 0 plus offsetX.
            double scaleSize = displayMetrics.widthPixels - (double)scaledWidth;
            int calcWidth = (int)Math.ceil(scaleSize / 2.0d) + offsetX;
            scaleSize = (double)(displayMetrics.heightPixels - scaledHeight);
            int calcHeight = (int)Math.ceil(scaleSize / 2.0D) + offsetY;

            // Only the computed values travel to the UI thread; any failure above, such as
            // firmware not yet set, is logged and the layout stays as it was.
            ResourceUtils.runOnUiThread(getContext(), () -> applyLayout(calcWidth, calcHeight));
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Replaces the layout params with a FrameLayout one, sized to the scaled firmware screen and
     * offset by the centering margins.
     */
    private void applyLayout(int calcWidth, int calcHeight) {
        final FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        param.leftMargin = calcWidth;
        param.topMargin = calcHeight;
        param.width = scaledWidth;
        param.height = scaledHeight;
        this.setLayoutParams(param);
        // WebView initial scale is a percentage, so a scale of 1.5 becomes 150; the int cast
        // truncates, so 1.666 becomes 166.
        int finalScale = (int)(scale*100);

        // Applied only for scale methods 1 and 2, which configureWebView sets up with overview
        // mode off; method 0 lets overview mode fit the page instead.
        if (getScaleMethod() == 1 || getScaleMethod() == 2) {
            setInitialScale(finalScale);
        }

        requestLayout();
    }

    /** maps STB-local paths onto the current base uri and updates the base host */
    String rewriteUrl(String rawUrl) {
        // Device-local web paths in file or http form are replaced with the current baseUri text;
        // without a base they are left unchanged and only a warning is logged.
        if (rawUrl.startsWith("file:///home/web/")) {
            if (baseUri != null) {
                rawUrl = rawUrl.replace("file:///home/web/", baseUri.toString());
            } else {
                Logger.warn("Unable to replace url substring: baseURL is NULL");
            }
        } else if (rawUrl.startsWith("http://home/web")) {
            if (baseUri != null) {
                rawUrl = rawUrl.replace("http://home/web/", baseUri.toString());
            } else {
                Logger.warn("Unable to replace url substring: baseURL is NULL");
            }
        }

        // Parsed after the prefix rewrite above, so for rewritten URLs the new base is taken from
        // the portal's host.
        Uri temp = Uri.parse(rawUrl);

        // A blank data page clears the base, so later relative paths have no base to resolve
        // against.
        if ("data:text/html,".equals(rawUrl)) {
            baseHost = "";
            baseUri = Uri.parse("");
        } else if (rawUrl.startsWith("/")) {
            if (rawUrl.startsWith("/home/web")) {
                if (baseUri != null) {
                    rawUrl = rawUrl.replace("/home/web/", baseUri.toString());
                } else {
                    Logger.warn("Unable to replace url substring: baseURL is NULL");
                }
            } else {
                rawUrl = "content://com.iptvpanel.tvipstb.localfile" + rawUrl;
                baseUri = Uri.parse("content://com.iptvpanel.tvipstb.localfile");
                baseHost = "content://com.iptvpanel.tvipstb.localfile";
            }
        } else {
            // rebuild base uri
            baseHost = temp.getHost();

            if (baseHost != null && !baseHost.isEmpty()) {
                XhrHelper.reset();
                baseHost = temp.getScheme() + "://" + baseHost;
            }

            // Uri.getPort returns -1 when no port is given, so the port is only appended when it
            // was written explicitly.
            if (temp.getPort() > 0) {
                baseHost += ":" + temp.getPort();
            }

            baseUri = Uri.parse(baseHost + temp.getPath());
        }

        return rawUrl;
    }

    private void applyUserAgent() {
        String userAgent = firmware.getUserAgent();

        // The firmware's user agent must contain the placeholder for emulator mode to show; the
        // marker is added only when emulator mode is on, otherwise the placeholder is simply
        // removed.
        this.userAgent = userAgent.replace("%EMU_DETECTION%", emulatorMode ?
                                    "; Emulator/1.1.9.1" : "");

        try {
            this.getSettings().setUserAgentString(this.userAgent);
        } catch (NullPointerException e) {
            Logger.logException(e);
        }
    }

    @Override
    public void loadUri(URI uri, boolean fireReadyEvent) {
        String rawUrl = rewriteUrl(uri.toString());

        uri = URI.create(rawUrl);

        // apply user-agent
        applyUserAgent();

        // apply host-specific tweaks
        updateProxyForHost();

        // inject js interfaces
        addJavascriptInterfaces(this);

        // load page
        this.loadUrl(uri.toString().
                replace("content://com.iptvpanel.tvipstb.localfile", "file://"));

        // yield focus
        this.requestFocus();
    }

    /** inject native javascript classes */
    @SuppressLint({"AddJavascriptInterface", "JavascriptInterface"})
    private void addJavascriptInterfaces(WebView view) {
        // Registers every current handler under its map key as a JavaScript object name on the
        // given view.
        Stream.of(handlers).forEach(handlerEntry -> addJavascriptInterface(view, handlerEntry));
    }

    private static void addJavascriptInterface(WebView view, Map.Entry handlerEntry) {
        view.addJavascriptInterface(handlerEntry.getValue(), (String)handlerEntry.getKey());
    }

    String getUserAgentString() {
        return this.userAgent;
    }

    @SuppressWarnings("unchecked")
    void configureWebView(URI uri) {
        // Full reconfiguration; its order matters: settings and scale first, then handlers are
        // destroyed and rebuilt, then the injection script is rebuilt and finally the page is
        // reloaded.
        setBackgroundColor(Color.TRANSPARENT);

        cookieManager.setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            cookieManager.setAcceptThirdPartyCookies(this, true);
        }

        // Stored first so the reload at the end of this method loads this URI.
        this.currentUri = uri;
        final WebSettings settings = this.getSettings();

        try {
            // Method 0 fits wide pages to the view, method 1 disables both viewport options, and
            // method 2 keeps a wide viewport without overview; other values leave the current
            // settings as they are.
            int scaleMethod = getScaleMethod();
            switch (scaleMethod) {
                case 0:
                    settings.setLoadWithOverviewMode(true);
                    settings.setUseWideViewPort(true);
                    break;
                case 1:
                    settings.setLoadWithOverviewMode(false);
                    settings.setUseWideViewPort(false);
                    break;
                case 2:
                    settings.setLoadWithOverviewMode(false);
                    settings.setUseWideViewPort(true);
                    break;
                default:
                    break;
            }

            settings.setSupportZoom(false);
            settings.setBuiltInZoomControls(false);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setSaveFormData(false);
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setDatabaseEnabled(true);
            settings.setSupportMultipleWindows(true);
            settings.setAllowFileAccess(true);
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        } catch (Exception e) {
            Logger.logException(e);
            ScreenUtils.showMessage(mainActivity, mainActivity.getString(R.string.error_can_not_configure_webview));
        }
        // Runs after the viewport settings so applyLayout can set the initial scale for methods 1
        // and 2.
        updateScale();

        // Maps JavaScript object names to handler classes; the XHR helper class is added under its
        // own name only when the device setting enables it.
        Map<String,Class> classList = firmware.getJsClasses();
        if (deviceSettings.isXhrHelperEnabled()) {
            classList.put("MyXMLHttpRequestHelper", XhrHelper.class);
        }

        // All old handlers are stopped and unregistered, so each reconfiguration creates fresh
        // instances.
        destroyHandlers();
        for (Map.Entry<String, Class> nativeClass : classList.entrySet()) {
            String key = nativeClass.getKey();
            Class handlerClass = nativeClass.getValue();
            try {
                // Since handlers was just cleared, this only finds handlers created earlier in
                // this loop; two names mapped to the same class therefore share one instance,
                // which is initialized only once.
                JsHandler jsHandler =
                    Stream.of(handlers).map(
                            (Function<Map.Entry<?, JsHandler>, JsHandler>) Map.Entry::getValue
                    ).filter((Predicate<JsHandler>) handler -> StbWebView.isSameHandlerClass(handlerClass, handler)).findFirst().
                            orElse(null);
                if (jsHandler != null) {
                    handlers.put(key, jsHandler);
                    continue;
                }

                // Each handler class needs a public constructor taking a ScanContext; a class
                // without one is logged and skipped, leaving that name unregistered.
                jsHandler = (JsHandler) handlerClass.
                                        getConstructor(ScanContext.class).
                                            newInstance(this);
                handlers.put(key, jsHandler);
                jsHandler.init();
            } catch (InstantiationException | NoSuchMethodException
                    | IllegalAccessException | InvocationTargetException e) {
                Logger.logException(e);
            }
        }

        // Clients are created only once; later calls keep the existing chrome client and web
        // client.
        if (this.viewClient == null) {
            setWebChromeClient(new ChromeClient(this, hostContext,
                                    dataStore));
            setWebViewClient(new WebClient(this));
        }

        try {
            this.stopLoading();
            // A null viewClient makes the first use of client throw NullPointerException, which
            // the outer catch reports before returning without loading the page.
            WebClient client = this.viewClient;
            // assemble the script injected into each page
            StringBuilder builder = new StringBuilder();
            // Segments are joined with semicolons so each one ends as its own statement; if
            // building a middle segment fails, the script keeps what was added so far.
            builder.append(WebClient.prologueScript);
            builder.append(";");
            builder.append(WebClient.coreScript);
            try {
                builder.append("console.log('jsKeyboardApi');");
                builder.append(WebClient.keyboardApiScript);
                builder.append(";");
                if (client.deviceSettings.isXhrHelperEnabled()) {
                    builder.append("console.log('XMLHttpRequestHelper');");
                    builder.append(XhrHelper.getScript());
                    builder.append(";");
                }
                builder.append("console.log('screen');");
                // Overrides the page's screen object with the firmware resolution instead of the
                // real display, giving the same value for width, available size and inner size.
                builder.append(String.format("window['screen'] = {width:%1$s, height:%2$s, availWidth:%1$s, availHeight:%2$s, innerWidth:%1$s, innerHeight:%2$s, colorDepth:\"32\", pixelDepth:\"32\"}",
                        client.webViewProvider.get().getFirmwareObject().getScreenWidth(),
                        client.webViewProvider.get().getFirmwareObject().getScreenHeight()));
                builder.append(";");
                if (client.fixBackgroundColor) {
                    builder.append("console.log('fixBackgroundColor');");
                    // The background fix is added only when the client flag is set; both raw
                    // resources are read whole into the script.
                    builder.append(ResourceUtils.readStream(client.context.getResources().openRawResource(2131689473)));
                    builder.append(";");
                }
                builder.append(ResourceUtils.readStream(client.context.getResources().openRawResource(2131689474)));
                builder.append(";");
                builder.append(WebClient.epilogueScript);
            } catch (Exception e) {
                Logger.logException(e);
            }
            // Stored on the web client, which owns injecting it into pages; reset runs only after
            // the new script is in place.
            client.injectionScript = builder.toString();
            viewClient.reset();
        } catch (NullPointerException e) {
            Logger.logException(e);

            try {
                ScreenUtils.showMessage(mainActivity,
                    mainActivity.getString(R.string.error_can_not_reset_webview));
            } catch (Exception e1) {
                Logger.logException(e1);
            }
            return;
        }

        try {
            // getDataSettings comes from the injected repository; a null there is logged and the
            // rest of setup continues.
            this.getDataSettings().setActive(true);
        } catch (NullPointerException e) {
            Logger.logException(e);
        }

        try {
            // File URLs may not read other files or other origins, while content URIs stay allowed
            // for the local-file paths made by rewriteUrl.
            this.getSettings().setAllowUniversalAccessFromFileURLs(false);
            this.getSettings().setAllowFileAccessFromFileURLs(false);
            this.getSettings().setAllowContentAccess(true);
        } catch (NullPointerException e) {
            Logger.logException(e);
        }

        // Reloads through loadUri so the URL is rewritten and user agent, host tweaks and
        // interfaces are applied again; the ready flag passed is false.
        if (currentUri != null) {
            this.loadUri(currentUri, false);
        }

        requestFocus();
    }

    /**
     * Unlike getFirmware, which may return null, this throws when injection has not set the
     * firmware.
     */
    public Firmware getFirmwareObject() {
        if (firmware == null) {
            throw new IllegalStateException("getFirmwareObject(): STB Firmware object object not set!");
        }

        return firmware;
    }

    private static boolean isSameHandlerClass(Class handlerClass, JsHandler handler) {
        return handler.getClass().equals(handlerClass);
    }

    private void destroyHandlers() {
        final StbWebView self = this;

        // Each handler is stopped before its JavaScript name is removed from the view.
        Stream.of(handlers).peek(StbWebView::stopHandler).
                forEach(self::removeJavascriptInterface);

        try {
            // Waits 100 ms on the calling thread before dropping the handlers; an interrupt is
            // only logged.
            Thread.sleep(100L);
        } catch (InterruptedException e) {
            Logger.logException(e);
        }

        // Cleared after removal, so configureWebView always starts from an empty map.
        handlers.clear();
    }

    private static void stopHandler(Map.Entry handlerEntry) {
        ((JsHandler)handlerEntry.getValue()).stop();
    }

    private void removeJavascriptInterface(Map.Entry handlerEntry) {
        removeJavascriptInterface((String)handlerEntry.getKey());
    }

    @Override
    public void setProxyEnabled(boolean enable) {
        if (enable) {
            // Enabling applies only a server already stored by setProxy or setProxyWithExclusions;
            // with none stored, nothing changes apart from the warning.
            ProxyConfig proxy = proxyServer;

            if (proxy != null) {
                this.setProxySettings(proxy);
            } else {
                Logger.warn("Proxy server wsa enabled, but not configured!");
            }
        } else {
            this.setProxySettings(null);
        }

    }

    private void setProxySettings(ProxyConfig config) {
        ProxyUtils.applyProxy(this, config, proxyExcludeList);
    }

    public String getProxyExcludeList() {
        return proxyExcludeList;
    }

    @Override
    public void setProxy(String host, int port) {
        this.setProxyWithExclusions(host, port, null);
    }

    public ProxyConfig getProxyServer() {
        return proxyServer;
    }

    @Override
    public void setProxyWithExclusions(String host, int port, String excludeList) {
        proxyServer = new ProxyConfig(host, port);
        // Only stores the settings; a list like "a b" becomes "a,b", and they take effect the next
        // time setProxyEnabled(true) is called.
        proxyExcludeList = excludeList != null ? excludeList.replace(" ", ",") : null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void setChromaMask(int mask) {
        chromaMask = mask;
    }

    @Override
    public void setChromaKeyColor(int color, int mask) {
        // update chroma key mask
        chromaKey = color;
        chromaMask = mask;
    }

    @Override
    public int getChromaKey() {
        return chromaKey;
    }

    @Override
    public void setAlphaColor(int color) {
        alphaColor = color;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Move events are always consumed, so the page never scrolls by dragging; other touch
        // events reach the WebView only while the activity's input mode is 2.
        if (mainActivity.inputMode == 2) {
            return event.getAction() == MotionEvent.ACTION_MOVE || super.onTouchEvent(event);
        }

        return event.getAction() == MotionEvent.ACTION_MOVE;
    }

    @Override
    public void setEnableChromaKey(boolean enable) {
        chromaEnabled = enable;
    }

    private void fireEvent(String name) {
        // Runs through runScript, so the call reaches the page's injector object on the UI thread.
        runScript("window.stb_injector.fireEvent('" + name + "');");
    }

    @Override
    public void fireEventOnUiThread(String name) {
        final StbWebView self = this;
        mainActivity.runOnUiThread(() -> self.fireEvent(name));
    }

    @Override
    public void resizeTo(int width, int height) {
        // Converts a firmware-size request to device pixels. Example: at scale 1.5, 1280x720
        // becomes 1920x1080, then each side is capped at the scaled screen size.
        int newWidth = (int)(scale*width);
        int newHeight = (int)(scale*height);

        if (newWidth > scaledWidth) {
            newWidth = scaledWidth;
        }

        if (newHeight > scaledHeight) {
            newHeight = scaledHeight;
        }

        final StbWebView self = this;
        int finalNewWidth = newWidth;
        int finalNewHeight = newHeight;
        // The unscaled size is passed on as well, for the page's inner size.
        mainActivity.runOnUiThread(() -> self.resizeView(finalNewWidth, finalNewHeight, width, height));
    }

    private void resizeView(int newWidth, int newHeight, int width, int height) {
        try {
            ViewGroup.LayoutParams par = this.getLayoutParams();

            // Only FrameLayout and AbsoluteLayout params are resized; other layout params leave
            // the size unchanged but the script below still runs.
            if (par instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams param = (FrameLayout.LayoutParams)par;
                param.width = newWidth;
                param.height = newHeight;
                this.setLayoutParams(param);
            } else if (par instanceof AbsoluteLayout.LayoutParams) {
                AbsoluteLayout.LayoutParams param = (AbsoluteLayout.LayoutParams)par;
                param.width = newWidth;
                param.height = newHeight;
                this.setLayoutParams(param);
            }

            // Reapplies the current scale as a percentage when the profile asks for it, from API
            // 19 on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && deviceSettings.useInitialScaleOnResize()) {
                this.setInitialScale((int) (scale * 100));
            }

            // Tells the page its new inner size in firmware pixels, not device pixels.
            this.runScript("window.innerWidth = \'"+
                    width+"px\'; window.innerHeight = \'"+height+"px\';");

            this.requestLayout();
        } catch (Exception e) {
            Logger.error(String.valueOf(e));
        }
    }

    @Override
    public void runScript(String script) {
        final StbWebView self = this;
        mainActivity.runOnUiThread(() -> self.evaluateScript(script));
    }

    private void evaluateScript(String script) {
        // From API 19 scripts are evaluated directly; if that throws IllegalStateException, or
        // before API 19, they are loaded as a javascript: URL instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                evaluateJavascript(script, null);
            } catch (IllegalStateException e) {
                loadScriptFallback(script);
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            loadScriptFallback(script);
        }
    }

    private void loadScriptFallback(String script) {
        try {
            loadUrl("javascript: " + script);
        } catch (NullPointerException e) {
            Logger.logException(e);
        }
    }

    @Override
    public void setMargins(int left, int top) {
        // Offsets are stored in device pixels; left 10 at scale 1.5 becomes 15, then the layout is
        // recomputed.
        offsetX = (int) (left*scale);
        offsetY = (int) (top*scale);

        updateScale();
    }

    @Deprecated
    private void updateProxyForHost() {
        // Uses the base host set by rewriteUrl, so it must run after it; two specific hosts turn
        // on their workaround flags, and those flags are never turned back off here.
        if (baseUri != null && baseUri.getHost() != null) {
            switch (baseUri.getHost()) {
                case "tvorbita.info":
                    viewClient.tvorbitaMode = true;

                    // tvorbita workaround
                    deviceSettings.setTvorbitaWorkaround(true);
                    break;
                case "rikt.ru":
                    deviceSettings.setRiktWorkaround(true);
                    break;
            }

            // The XHR helper is turned off for hosts containing the given substring and on for all
            // others, on every load that has a base host.
            if (baseUri.getHost().contains("bonus-tv")) {
                XhrHelper.setEnabled(false);
            } else {
                XhrHelper.setEnabled(true);
            }
        }
    }

    void setWebViewId(int webViewId) {
        // Only negative ids are rejected; zero is the default.
        if (webViewId < 0) {
            throw new IllegalArgumentException("Web View id should be >= 0");
        }
        this.webViewId = webViewId;
    }

    @Override
    public int getWebViewId() {
        return this.webViewId;
    }

    public void fireEventSafely(String name) {
        try {
            this.fireEventOnUiThread(name);
        } catch (Exception e) {
            Logger.error(String.valueOf(e));
        }
    }

    void setWebViewClient(WebClient client) {
        viewClient = client;
        super.setWebViewClient(viewClient);
    }

    @Override
    public void release() {
        setWebViewClient(null);
        setWebChromeClient(null);

        destroyHandlers();
    }

    private void setKeyboardEnabled(boolean enabled) {
        keyboardEnabled = enabled;
    }

    @Override
    public boolean onCheckIsTextEditor() {
        return keyboardEnabled;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // The wrapper is used only when the model matches the prefix, the API is below 23 and the
        // device is not the excluded one; the wrapped connection is also kept in a field.
        boolean useHacks = Build.MODEL.startsWith("AFT") && Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                && !("needle".equals(Build.DEVICE)) ;

        // wrap the input connection on older Amazon Fire TV devices
        if (useHacks) {
            inputConnection = new CompatInputConnection(this, super.onCreateInputConnection(outAttrs));
            return inputConnection;
        }

        return super.onCreateInputConnection(outAttrs);
    }

    @Override
    public void showKeyboardDelayed(boolean useNative) {
        setKeyboardEnabled(true);
        // keyboardEnabled must be set first, because the input method only shows for a view that
        // reports itself as a text editor; the show call runs 250 ms later on the view's handler.
        postDelayed(() -> showKeyboard(useNative), 250);
    }

    private void showKeyboard(boolean useNative) {
        // the result callback requests the soft keyboard once more
        final StbWebView self = this;
        // Forces the soft keyboard; the receiver's callback then makes a second implicit show
        // request.
        inputMethodManager.showSoftInput(this, InputMethodManager.SHOW_FORCED,
                new ResultReceiver(new Handler(msg -> self.handleKeyboardMessage(msg))));
    }

    private boolean handleKeyboardMessage(Message msg) {
        inputMethodManager.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);

        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Events with no flags at all go to normal WebView handling unless blockKeyEvents is set,
        // in which case they are consumed and dropped.
        if (event.getFlags() == 0) {
            if (blockKeyEvents == 0) {
                return super.onKeyUp(keyCode, event);
            }

            // ignore
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // The menu key opens the app menu on key up and is posted, not called directly; its
            // key down is consumed.
            postDelayed(mainActivity::showMenu, 0);

            // block input
            return true;
        }

        // Key ups ending a long press are consumed here; all other flagged events go to the input
        // handler.
        return event.isLongPress() || inputHandler.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getFlags() == 0) {
            if (blockKeyEvents == 0) {
                return super.onKeyDown(keyCode, event);
            }

            // ignore
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // block input

            return true;
        }

        // Tracking is required for the framework to send onKeyLongPress for this key.
        event.startTracking();

        return inputHandler.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // The input handler gets the long press first, and the WebView gets it only when the
        // handler does not consume it.
        return inputHandler.onKeyLongPress(keyCode, event) || super.onKeyLongPress(keyCode, event);
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        return super.onKeyMultiple(keyCode, repeatCount, event);
    }

    @Override
    public HttpClient getHttpClient() {
        return httpClient;
    }

    PortalHandler getPortalHandler() {
        return portalHandler;
    }

    void setPortalHandler(PortalHandler handler) {
        this.portalHandler = handler;
    }

    URI getCurrentURL() {
        return this.currentUri;
    }

    CookieManager getCookieManager() {
        return cookieManager;
    }

    @Override
    public CoreSettings getDataSettings() {
        return this.contextHolder.getCoreSettings();
    }

    @Override
    public Activity getActivity() {
        return mainActivity;
    }

    @Override
    public Firmware getFirmware() {
        return this.firmware;
    }

    @Override
    public Uri getBaseUri() {
        return baseUri;
    }

    public void setBaseUri(Uri baseUri) {
        this.baseUri = baseUri;
    }

    @Override
    public void loadUrl(String url) {
       super.loadUrl(url);
    }

    @Override
    public void postUrl(String url, byte[] data) {
        // The body is cached before posting, so it stays available by URL for other code that
        // reads getPostData.
        this.getPostData().put(url, data);
        super.postUrl(url, data);
    }

    Map<String, byte[]> getPostData() {
        return postData;
    }

    @Override
    public HostContext getHostContext() {
        return hostContext;
    }
}
