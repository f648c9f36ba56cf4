/*
 * Builds the portal screen on create. A launch URL is saved as the portal setting and the web view
 * is added. Then the player and update manager are made over the shared component's settings and
 * database. The player reaches the web view only through a LayoutManager lambda, and a main-thread
 * handler keeps a self-renewing chain of update checks going.
 */
package com.mvas.stbemu.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.FrameLayout;

import com.annimon.stream.Optional;
import com.mvas.stbemu.App;
import com.mvas.stbemu.R;

import unnamed.ActivityHost;
import unnamed.ApiService;
import unnamed.ButtonReceiver;
import unnamed.DataStore;
import unnamed.MediaVideoPlayer;
import unnamed.PlayerOptions;
import unnamed.Preferences;
import unnamed.StbWebView;
import unnamed.ToolbarFragment;
import unnamed.UpdateManager;
import unnamed.WebViewComponent;

/**
 * The main screen: the portal's web view over the video, the toolbar with the on-screen buttons.
 * The portal's URL is the launch intent's data, else the setting "portal".
 */
public class MainActivity extends Activity implements ActivityHost {
    /** 2: touches pass to the portal page. */
    public int inputMode = 0;
    public StbWebView webView;
    public MediaVideoPlayer player;
    public UpdateManager updateManager;
    private WebViewComponent component;
    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, the
     * main thread, so the timed checks run there.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        component = ((App) getApplication()).getComponent();
        DataStore dataStore = component.dataStore;
        if (getIntent().getData() != null) {
            // Saved before the web view exists and kept in the settings, so the intent's URL also
            // stays the portal for later launches that carry no data.
            dataStore.set(DataStore.PORTAL_URL, getIntent().getDataString());
        }
        inputMode = dataStore.getInt("input_mode", 0);
        setContentView(R.layout.activity_main);

        webView = new StbWebView(this, this);
        ((FrameLayout) findViewById(R.id.web_container)).addView(webView);

        // The LayoutManager's getView gives a WebViewRef that just runs each action on this web
        // view.
        player = new MediaVideoPlayer(component.contextHolder, () -> action -> action.accept(webView),
                new PlayerOptions(dataStore));
        player.setParentView(findViewById(R.id.video_parent));
        player.setupSurface();
        player.notifyHost();

        updateManager = new UpdateManager(new ApiService(dataStore), component.appDatabase,
                new Preferences(dataStore), dataStore);
        scheduleUpdateCheck();
    }

    /** The next automatic update check, at the time that the update settings give. */
    private void scheduleUpdateCheck() {
        // Milliseconds until the next check time; a time already past gives a negative delay,
        // which postDelayed runs as soon as possible.
        long delay = updateManager.getNextCheckTime().getTimeInMillis() - System.currentTimeMillis();
        handler.postDelayed(() -> {
            getToolbarFragment().getMenuHandler().checkForUpdates();
            // Re-arms after each check, so the single call from onCreate keeps checks recurring.
            scheduleUpdateCheck();
        }, delay);
    }

    public ToolbarFragment getToolbarFragment() {
        return (ToolbarFragment) getFragmentManager().findFragmentById(R.id.toolbar_fragment);
    }

    public void showMenu() {
        getToolbarFragment().showMenu();
    }

    /** Opens a menu; the app has one, the main menu (1). */
    public void openMenu(int menu) {
        showMenu();
    }

    @Override
    public WebViewComponent getComponent() {
        return component;
    }

    @Override
    public Optional<ButtonReceiver> getKeyReceiver() {
        // Empty while the web view has no input handler.
        return Optional.ofNullable(webView.getInputHandler());
    }
}
