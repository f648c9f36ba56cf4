/*
 * Sets up process-wide state at start: publishes this instance for the static getters and builds
 * the WebViewComponent that activities fetch through getComponent.
 */
package com.mvas.stbemu;

import android.app.Application;
import android.content.res.Resources;

import tuner.FileTuner;
import unnamed.WebViewComponent;

public class App extends Application {
    private static App instance;
    private WebViewComponent component;

    public static App getInstance() {
        return instance;
    }

    public static Resources getAppResources() {
        return instance.getResources();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        component = new WebViewComponent(this);
        // Must follow the component's creation, since the FileTuner is built over that component's
        // own data store.
        component.scanService = new FileTuner(component.dataStore);
    }

    public WebViewComponent getComponent() {
        return component;
    }
}
