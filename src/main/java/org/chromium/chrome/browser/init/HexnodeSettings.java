/*
 * Loads browser policy settings as one JSON object from one of two content providers and copies
 * each value into public static fields that other code reads. The constructor and
 * updateBrowserSettings each start a ReadSettingsAsyncTask. Its background step queries the
 * primary provider, falls back to the second when that yields no cursor or no rows, parses the
 * first row's first column and calls setParams. Because browserParams is reset to an empty object
 * before the query, a missing or unparsable row makes setParams read from an empty object. Only a
 * run started by updateBrowserSettings sends a settings-updated broadcast, on the main thread,
 * after the fields are set.
 */
package org.chromium.chrome.browser.init;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import org.chromium.base.ContextUtils;
import org.chromium.chrome.browser.util.JsonUtil;
import org.json.JSONObject;

public class HexnodeSettings {

    // Extra Key Constants
    private static final String KEY_TIMEOUTDELAY = "timeOutDelay";
    /**
     * Each key names a property of the settings JSON object; setParams pairs every key with one
     * static field and a fallback value.
     */
    private static final String KEY_BROWSERFULLSCREEN = "BrowserFullScreen";
    private static final String KEY_CLEARCACHE = "clearCacheOnReload";
    private static final String KEY_CLEARCOOKIE = "clearCookieOnReload";
    private static final String KEY_CLEARFORM = "clearFormOnReload";
    private static final String KEY_CLEARHISTORY = "clearHistoryOnReload";
    private static final String KEY_CLEARWEBSTORAGE = "clearWebStorageOnReload";
    private static final String KEY_ENABLESAVEFORM = "enableSaveFormData";
    private static final String KEY_RELOAD_ON_TIMEOUT = "reloadOnIdleTimeout";
    private static final String KEY_WEBAPPREFRESHINTERVAL = "webAppRefreshInterval";
    private static final String KEY_REFRESHWEBAPP = "refreshWebApp";
    private static final String KEY_CLEARDOWNLOADEDFILES = "clearDownloadedFiles";
    private static final String KEY_RELOADFROMHOME = "reloadFromHome";
    private static final String KEY_SWIPE_REFRESH = "swipeRefresh";
    private static final String KEY_ALLOW_JS = "allowJavascript";
    private static final String KEY_ALLOW_FILE_UPLOAD = "allowFileUpload";
    private static final String KEY_ALLOW_CAMERA_UPLOAD = "allowCameraUpload";
    private static final String KEY_ALLOW_AUTO_PLAY_VIDEO = "autoPlayVideo";
    private static final String KEY_ALLOW_LOCATION = "enableGeoLocation";
    private static final String KEY_ENABLE_DEBUGGING = "enableDebugging";
    private static final String KEY_ALLOW_WEBVIEW_ZOOM = "allowWebViewZoom";
    private static final String KEY_THEME_COLOR = "themeColor";
    private static final String KEY_WEBVIEW_TITLE = "webViewTitle";
    private static final String KEY_DISABLE_BACK = "disableBackButton";
    private static final String KEY_DISABLE_SOFTKEY = "disableSoftKey";
    private static final String KEY_DISABLE_TEXT_SELECTION = "disableTextSelection";
    private static final String KEY_TOOLBAR = "showToolbar";
    private static final String KEY_SHOW_WEBVIEW_TITLE = "showWebViewTitle";
    private static final String KEY_TITLE_TYPE = "titleType";
    private static final String KEY_SHOW_BACK = "showBack";
    private static final String KEY_SHOW_FORWARD = "showForward";
    private static final String KEY_SHOW_REFRESH = "showRefresh";
    private static final String KEY_SHOW_HOME = "showHome";
    private static final String KEY_SHOW_PRINT = "showPrint";
    private static final String KEY_SHOW_CLEARSESSION = "showClearSession";
    private static final String KEY_IGNORE_SSL_ERROR = "ignoreSslError";
    private static final String KEY_REDIRECT_BLOCKED_URL = "redirectBlockedUrl";
    private static final String KEY_WEB_AGENT_TYPE = "webAgentType";
    private static final String KEY_SCREEN_ORIENTATION = "screenOrientation";
    private static final String KEY_RELOAD_ON_NET_CONNECT = "reloadOnNetConnect";
    private static final String KEY_OPEN_NEW_TAB = "shouldOpenNewTab";
    private static final String KEY_PROMPT_EXIT = "shouldPromptExit";
    private static final String KEY_BLOCK_DOWNLOADS = "blockDownloads";
    private static final String KEY_AUTOOPEN_DOWNLOADS = "autoOpenDownloads";
    private static final String KEY_DOWNLOAD_HISTORY = "keepDownloadHistory";
    private static final String KEY_ALLOW_INCOGNITO = "allowIncognito";
    private static final String KEY_MAX_TABS = "maxTabs";
    private static final String KEY_MAX_PRIVATE_TABS = "maxPrivateTabs";
    private static final String KEY_OPEN_EXTERNALAPP = "shouldOpenExternalApp";


    /**
     * Null until the first task's background step runs; after that it is always a JSONObject,
     * empty if nothing could be read.
     */
    private JSONObject browserParams;
    private Context mContext = null;
    /**
     * Set by updateBrowserSettings before it starts its task and cleared in onPostExecute after
     * the broadcast, so tasks started by the constructor send nothing.
     */
    private boolean isBroadcastUpdate = false;

    /**
     * Holds milliseconds once setParams has run, because the provider value is in seconds.
     */
    public static long inactivityTimeOut;
    public static boolean isFullScreen;
    /**
     * In a multi-variable declaration an initializer binds only to its own variable, so only
     * enableSaveFormData starts true; the other four start false.
     */
    public static boolean isclearCache, isclearCookie, clearFormOnReload, isclearHistory, isclearWebStorage, enableSaveFormData = true;
    public static boolean reloadOnIdleTimeout, refreshWebApp, isclearDownload, notReloadHome;
    /**
     * Milliseconds after setParams; the provider gives minutes, so 5 becomes 5 × 60 × 1000 =
     * 300000.
     */
    public static long refreshInterval;
    public static boolean swipeRefresh = true;
    /**
     * Boxed Boolean fields can hold null, which setParams stores when the key is absent, so
     * readers can tell "not set" from false.
     */
    public static Boolean allowJavaScript;
    public static Boolean allowCamera;
    public static boolean allowFileUpload = true;
    /**
     * The initial true lasts only until the first load, since setParams uses a null fallback here
     * and may replace it with null.
     */
    public static Boolean autoPlayEnabled = true;
    public static boolean disableBackButton = false, disableSoftKey = false;
    /**
     * Like autoPlayEnabled, this initial true becomes null after a load that lacks the key.
     */
    public static Boolean allowLocation = true;
    public static Boolean enableDebugging = null;
    public static boolean disableTextSelection = false;
    public static boolean showToolbar = true;
    public static Boolean allowWebViewZoom = null;
    public static String toolbarColor = null;
    public static String webViewTitle = null;
    public static Boolean showWebViewTitle = null;
    /**
     * Read with getJsonObjectInt; 0 is both the initial value and the fallback.
     */
    public static int titleType = 0;
    public static boolean showBack = true, showForward = true, showRefresh = true, showHome = true, showPrint = true;
    public static boolean showClearSession = false;
    public static boolean ignoreSslError= false;
    public static boolean redirectBlockedUrl= false;
    public static int webAgentType= 0;
    public static Boolean reloadOnNetConnect = null;
    /**
     * The initial value -1 is also setParams' fallback for an absent key.
     */
    public static int screenOrientation= -1;
    public static boolean shouldOpenNewTab= true;
    public static boolean shouldPromptExit= false;
    public static boolean blockDownloads= false;
    public static boolean autoOpenDownloads= false;
    public static boolean keepDownloadHistory= true;
    public static boolean allowIncognito= true;
    /**
     * 99 is the initial value and the fallback for both tab limits.
     */
    public static int maxTabs= 99;
    public static int maxPrivateTabs= 99;
    public static boolean shouldOpenExternalApp= true;


    /**
     * The load starts at once and runs in the background, so the static fields keep their declared
     * initial values until setParams runs there.
     */
    public HexnodeSettings(Context context) {
        mContext = context;
        new ReadSettingsAsyncTask().execute();
    }

    /**
     * The flag must be set before execute so the task's onPostExecute sees it and broadcasts.
     */
    public void updateBrowserSettings() {
        isBroadcastUpdate = true;
        new ReadSettingsAsyncTask().execute();
    }

    /**
     * Any query exception is printed and returned as null, which makes the caller try the second
     * provider.
     */
    private Cursor getMDMSettings() {
        Cursor cursor;
        try {
            cursor = mContext.getContentResolver().query(Uri.parse("content://com.hexnode.mdm.HexContentProvider/brs"),
                    null, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            cursor = null;
        }
        return cursor;
    }

    private Cursor getWorkSettings() {
        Cursor cursor;
        try {
            cursor = mContext.getContentResolver().query(Uri.parse("content://com.hexnode.mdm.work.HexContentProvider/brs"),
                    null, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            cursor = null;
        }
        return cursor;
    }

    /**
     * Overwrites every static field from browserParams, so calling it again re-applies the current
     * object. Conversions happen here: timeout seconds to milliseconds and refresh minutes to
     * milliseconds.
     */
    public void setParams() {
        inactivityTimeOut = JsonUtil.getJsonObjectLong(browserParams, KEY_TIMEOUTDELAY, 0);
        // Done after the read so the stored field is always in milliseconds; for example 30
        // becomes 30000.
        inactivityTimeOut = inactivityTimeOut * 1000;
        isFullScreen = JsonUtil.getJsonObjectBool(browserParams, KEY_BROWSERFULLSCREEN, false);
        isclearCache = JsonUtil.getJsonObjectBool(browserParams, KEY_CLEARCACHE, false);
        isclearCookie = JsonUtil.getJsonObjectBool(browserParams, KEY_CLEARCOOKIE, false);
        clearFormOnReload = JsonUtil.getJsonObjectBool(browserParams, KEY_CLEARFORM, false);
        isclearHistory = JsonUtil.getJsonObjectBool(browserParams, KEY_CLEARHISTORY, false);
        isclearWebStorage = JsonUtil.getJsonObjectBool(browserParams, KEY_CLEARWEBSTORAGE, false);
        enableSaveFormData = JsonUtil.getJsonObjectBool(browserParams, KEY_ENABLESAVEFORM, true);

        reloadOnIdleTimeout = JsonUtil.getJsonObjectBool(browserParams, KEY_RELOAD_ON_TIMEOUT, false);
        refreshInterval = JsonUtil.getJsonObjectLong(browserParams, KEY_WEBAPPREFRESHINTERVAL, 0);
        // The long arithmetic keeps large minute counts in range, for example 1440 becomes
        // 86400000.
        refreshInterval = refreshInterval * 60 * 1000;
        refreshWebApp = JsonUtil.getJsonObjectBool(browserParams, KEY_REFRESHWEBAPP, false);
        isclearDownload = JsonUtil.getJsonObjectBool(browserParams, KEY_CLEARDOWNLOADEDFILES, false);
        notReloadHome = JsonUtil.getJsonObjectBool(browserParams, KEY_RELOADFROMHOME, false);
        swipeRefresh = JsonUtil.getJsonObjectBool(browserParams, KEY_SWIPE_REFRESH, true);
        // getJsonObjectBoolean with a null fallback feeds the nullable fields, while
        // getJsonObjectBool feeds the primitive ones with a fixed default.
        allowJavaScript = JsonUtil.getJsonObjectBoolean(browserParams, KEY_ALLOW_JS, null);
        allowCamera = JsonUtil.getJsonObjectBoolean(browserParams, KEY_ALLOW_CAMERA_UPLOAD, null);
        allowFileUpload = JsonUtil.getJsonObjectBool(browserParams, KEY_ALLOW_FILE_UPLOAD, true);
        autoPlayEnabled = JsonUtil.getJsonObjectBoolean(browserParams, KEY_ALLOW_AUTO_PLAY_VIDEO, null);
        allowLocation = JsonUtil.getJsonObjectBoolean(browserParams, KEY_ALLOW_LOCATION, null);
        disableBackButton = JsonUtil.getJsonObjectBool(browserParams, KEY_DISABLE_BACK, false);
        disableSoftKey = JsonUtil.getJsonObjectBool(browserParams, KEY_DISABLE_SOFTKEY, false);
        enableDebugging = JsonUtil.getJsonObjectBoolean(browserParams, KEY_ENABLE_DEBUGGING, null);
        disableTextSelection = JsonUtil.getJsonObjectBool(browserParams, KEY_DISABLE_TEXT_SELECTION, false);
        showToolbar = JsonUtil.getJsonObjectBool(browserParams, KEY_TOOLBAR, true);
        allowWebViewZoom = JsonUtil.getJsonObjectBoolean(browserParams, KEY_ALLOW_WEBVIEW_ZOOM, null);
        showWebViewTitle = JsonUtil.getJsonObjectBoolean(browserParams, KEY_SHOW_WEBVIEW_TITLE, null);
        toolbarColor = JsonUtil.getJsonObjectString(browserParams, KEY_THEME_COLOR, null);
        webViewTitle = JsonUtil.getJsonObjectString(browserParams, KEY_WEBVIEW_TITLE, null);
        titleType = JsonUtil.getJsonObjectInt(browserParams, KEY_TITLE_TYPE, 0);

        showBack = JsonUtil.getJsonObjectBool(browserParams, KEY_SHOW_BACK, true);
        showForward = JsonUtil.getJsonObjectBool(browserParams, KEY_SHOW_FORWARD, true);
        showRefresh = JsonUtil.getJsonObjectBool(browserParams, KEY_SHOW_REFRESH, true);
        showHome = JsonUtil.getJsonObjectBool(browserParams, KEY_SHOW_HOME, true);
        showPrint = JsonUtil.getJsonObjectBool(browserParams, KEY_SHOW_PRINT, true);
        showClearSession = JsonUtil.getJsonObjectBool(browserParams, KEY_SHOW_CLEARSESSION, false);
        ignoreSslError = JsonUtil.getJsonObjectBool(browserParams, KEY_IGNORE_SSL_ERROR, false);
        redirectBlockedUrl = JsonUtil.getJsonObjectBool(browserParams, KEY_REDIRECT_BLOCKED_URL, false);
        webAgentType = JsonUtil.getJsonObjectInt(browserParams, KEY_WEB_AGENT_TYPE, 0);
        // Left at -1 when the key is absent, the same as the initial value.
        screenOrientation = JsonUtil.getJsonObjectInt(browserParams, KEY_SCREEN_ORIENTATION, -1);
        reloadOnNetConnect = JsonUtil.getJsonObjectBoolean(browserParams, KEY_RELOAD_ON_NET_CONNECT, null);
        shouldOpenNewTab = JsonUtil.getJsonObjectBool(browserParams, KEY_OPEN_NEW_TAB, true);
        shouldPromptExit = JsonUtil.getJsonObjectBool(browserParams, KEY_PROMPT_EXIT, false);
        blockDownloads = JsonUtil.getJsonObjectBool(browserParams, KEY_BLOCK_DOWNLOADS, false);
        autoOpenDownloads = JsonUtil.getJsonObjectBool(browserParams, KEY_AUTOOPEN_DOWNLOADS, false);
        keepDownloadHistory = JsonUtil.getJsonObjectBool(browserParams, KEY_DOWNLOAD_HISTORY, true);
        allowIncognito = JsonUtil.getJsonObjectBool(browserParams, KEY_ALLOW_INCOGNITO, true);
        maxTabs = JsonUtil.getJsonObjectInt(browserParams, KEY_MAX_TABS, 99);
        maxPrivateTabs = JsonUtil.getJsonObjectInt(browserParams, KEY_MAX_PRIVATE_TABS, 99);
        shouldOpenExternalApp = JsonUtil.getJsonObjectBool(browserParams, KEY_OPEN_EXTERNALAPP, true);
    }

    /**
     * Finds this process's entry by pid among the running app processes and compares its name with
     * a fixed process name. It returns false when no entry matches, when the name differs, or on
     * any exception, including a null process list.
     */
    public static boolean isMainProcess() {
        try {
            int pid = android.os.Process.myPid();
            ActivityManager activityManager = (ActivityManager) ContextUtils.getApplicationContext()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    return appProcess.processName.equals("com.hexnode.browser");
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Returns whatever object the latest task stored; it can be null before the first background
     * step starts.
     */
    public JSONObject getBrowserParams() {
        return browserParams;
    }

    class ReadSettingsAsyncTask extends AsyncTask<Void, Void, Long> {
        @Override
        protected Long doInBackground(Void... params) {
            // The reset comes before the query so a failed read yields an empty object and not the
            // previous settings.
            browserParams = new JSONObject();

            Cursor cursor = getMDMSettings();
            // As with the filter, an empty primary result counts as absent and the second provider
            // is tried.
            if (cursor == null || cursor.getCount() == 0) {
                if (cursor != null) cursor.close();
                cursor = getWorkSettings();
            }

            if (cursor == null) {
                Log.d("browserSettings", "Settings Null");
            } else {
                // Only column 0 of the first row is read; on an empty cursor moveToFirst returns
                // false and the empty object is kept.
                if (cursor.moveToFirst()) {
                    try {
                        // On a parse error browserParams stays the empty object from the reset.
                        browserParams = new JSONObject(cursor.getString(0));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                cursor.close();
            }
            // setParams runs even when nothing was read, so every field is reassigned from the
            // empty object on a failed load.
            setParams();
            return null;
        }

        @Override
        protected void onPostExecute(Long aLong) {
            // onPostExecute runs on the main thread after doInBackground has set the static
            // fields, so receivers of the broadcast read the new values.
            if (isBroadcastUpdate) {
                Intent intent = new Intent("com.hexnode.browser.SETTINGS_UPDATED");
                mContext.sendBroadcast(intent);
                isBroadcastUpdate = false;
            }
            super.onPostExecute(aLong);
        }
    }
}
