package org.chromium.chrome.browser.init;

import android.app.Application;

import org.chromium.base.ContextUtils;

/**
 * The browser's Application: takes the managed settings and the web filter from the MDM agent.
 */
public class HexnodeApplication extends Application {

    public static HexnodeSettings hexnodeSettings;
    public static HexnodeFilter hexnodeFilter;

    @Override
    public void onCreate() {
        super.onCreate();
        ContextUtils.initApplicationContext(getApplicationContext());
        if (HexnodeSettings.isMainProcess()) {
            hexnodeSettings = new HexnodeSettings(getApplicationContext());
            hexnodeFilter = new HexnodeFilter(getApplicationContext());
        }
    }
}
