package org.chromium.base;

import android.content.Context;

/**
 * Holds the application context for code that has no context of its own.
 */
public class ContextUtils {
    private static Context sApplicationContext;

    public static void initApplicationContext(Context appContext) {
        sApplicationContext = appContext;
    }

    public static Context getApplicationContext() {
        return sApplicationContext;
    }
}
