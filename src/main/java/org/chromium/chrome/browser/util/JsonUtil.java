/*
 * Each getter returns the caller's default instead of failing: the long, int and boolean getters
 * use the opt methods of JSONObject, while the boxed Boolean and String getters call the strict
 * getters and catch any exception.
 */
package org.chromium.chrome.browser.util;

import org.json.JSONObject;

/**
 * Reads typed values from a JSONObject, giving the default where the key is absent or unreadable.
 */
public class JsonUtil {

    public static long getJsonObjectLong(JSONObject json, String key, long defaultValue) {
        return json.optLong(key, defaultValue);
    }

    public static int getJsonObjectInt(JSONObject json, String key, int defaultValue) {
        return json.optInt(key, defaultValue);
    }

    public static boolean getJsonObjectBool(JSONObject json, String key, boolean defaultValue) {
        return json.optBoolean(key, defaultValue);
    }

    /**
     * The default is a boxed Boolean, so callers can pass null to mean unset. getBoolean accepts a
     * boolean or the strings "true" and "false", so a value such as "maybe" throws and yields the
     * default.
     */
    public static Boolean getJsonObjectBoolean(JSONObject json, String key, Boolean defaultValue) {
        try {
            return json.getBoolean(key);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static String getJsonObjectString(JSONObject json, String key, String defaultValue) {
        try {
            return json.getString(key);
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
