/*
 * Builds the app's shared objects once per context and copies them into each StbWebView and DVB
 * handler passed to inject. The Firmware, ScaleSettings and PortalProfile all wrap the one
 * DataStore, which is backed by the DaoSession. inject reads the fields at call time.
 */
package unnamed;

import android.content.Context;

/** The app's objects, handed to the web view and the DVB bridge. */
public class WebViewComponent implements ScanRegistry {
    public final AppDatabase appDatabase;
    public final DataStore dataStore;
    public final DataRepository contextHolder = new DataRepository();
    /**
     * Not final: the tests assign another Firmware before the activity starts, and only views
     * injected after that get it.
     */
    public Firmware firmware;
    public final ScaleSettings scaleSettings;
    public final PortalProfile deviceSettings;
    public ScanService scanService;

    public WebViewComponent(Context context) {
        this.appDatabase = new DaoSession(context);
        // Built after appDatabase and before the settings objects, because it wraps the database
        // and every settings object below is built on it.
        this.dataStore = new DataStore(context, appDatabase);
        this.firmware = new Firmware(dataStore);
        this.scaleSettings = new ScaleSettings(dataStore);
        this.deviceSettings = new PortalProfile(dataStore);
    }

    public void inject(StbWebView view) {
        view.firmware = firmware;
        view.scaleSettings = scaleSettings;
        view.deviceSettings = deviceSettings;
        view.contextHolder = contextHolder;
        view.dataStore = dataStore;
        view.appDatabase = appDatabase;
    }

    @Override
    public void inject(DvbChannelInterface handler) {
        handler.scanService = scanService;
    }
}
