/*
 * Robolectric tests of how HexnodeSettings reads the agent's brs table. Each test inserts a
 * settings row through Launcher.agent, constructs HexnodeSettings or calls updateBrowserSettings,
 * waits with Launcher.await, and then checks getBrowserParams and the static fields. The static
 * fields are shared across instances and tests, so each test asserts only what its own read set.
 * The tests also cover application start, the fallback to the work authority, and the main-process
 * check.
 */
package org.chromium.chrome.browser.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import device.Launcher;

import org.chromium.base.ContextUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HexnodeSettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds {table: [{column: value}, ...]} with one row per value, the shape that Launcher.agent
     * inserts. For example, policy("brs", "settings", "{}") gives {"brs": [{"settings": "{}"}]}.
     */
    static JSONObject policy(String table, String column, Object... values) throws Exception {
        JSONArray rows = new JSONArray();
        for (Object value : values) {
            rows.put(new JSONObject().put(column, value));
        }
        return new JSONObject().put(table, rows);
    }

    /**
     * Construction starts the read in the background, so the method waits for it before returning
     * the instance.
     */
    private HexnodeSettings read() throws Exception {
        HexnodeSettings settings = new HexnodeSettings(app);
        Launcher.await();
        return settings;
    }

    @Before
    public void awaitStart() throws Exception {
        Launcher.await();
    }

    @Test
    public void startHandsOnContextAndCreatesSettingsAndFilter() {
        assertSame(app, ContextUtils.getApplicationContext());
        assertNotNull(HexnodeApplication.hexnodeSettings);
        assertNotNull(HexnodeApplication.hexnodeFilter);
    }

    @Test
    public void readsSettingsFromAgentWithDefaultsAndConversions() throws Exception {
        Launcher.agent(Launcher.AGENT, policy("brs", "settings",
                "{\"timeOutDelay\":30,\"webAppRefreshInterval\":2,\"allowJavascript\":false,\"themeColor\":\"#000000\"}"));
        HexnodeSettings settings = read();
        assertEquals(30, settings.getBrowserParams().getInt("timeOutDelay"));
        // The expected values show the conversions: timeOutDelay 30 becomes 30000, which is times
        // 1000, and webAppRefreshInterval 2 becomes 120000, which is times 60000. Keys missing
        // from the row keep their defaults: allowCamera stays null, maxTabs 99 and
        // enableSaveFormData true.
        assertEquals(30000, HexnodeSettings.inactivityTimeOut);
        assertEquals(120000, HexnodeSettings.refreshInterval);
        assertEquals(false, HexnodeSettings.allowJavaScript);
        assertEquals("#000000", HexnodeSettings.toolbarColor);
        assertNull(HexnodeSettings.allowCamera);
        assertEquals(99, HexnodeSettings.maxTabs);
        assertTrue(HexnodeSettings.enableSaveFormData);
    }

    @Test
    public void readsStringValuesAndDefaultsUnreadableOnes() throws Exception {
        // All values are strings here. "5" is expected to become 5000 and "true" to become true,
        // while the unconvertible "many" and "maybe" fall back to 99 and null.
        Launcher.agent(Launcher.AGENT, policy("brs", "settings",
                "{\"timeOutDelay\":\"5\",\"allowJavascript\":\"true\",\"BrowserFullScreen\":\"true\","
                        + "\"maxTabs\":\"many\",\"enableGeoLocation\":\"maybe\"}"));
        read();
        assertEquals(5000, HexnodeSettings.inactivityTimeOut);
        assertEquals(true, HexnodeSettings.allowJavaScript);
        assertTrue(HexnodeSettings.isFullScreen);
        assertEquals(99, HexnodeSettings.maxTabs);
        assertNull(HexnodeSettings.allowLocation);
    }

    @Test
    public void fallsBackToWorkAgentWhenFirstHasNoCursorOrNoRows() throws Exception {
        // On the first read the first authority is not registered at all. Before the second read
        // it is registered but empty. Both reads are expected to take maxTabs 7 from the work
        // authority.
        Launcher.agent(Launcher.WORK_AGENT, policy("brs", "settings", "{\"maxTabs\":7}"));
        assertEquals(7, read().getBrowserParams().getInt("maxTabs"));
        Launcher.agent(Launcher.AGENT, new JSONObject());
        assertEquals(7, read().getBrowserParams().getInt("maxTabs"));
    }

    @Test
    public void noAgentOrBadJsonGivesDefaults() throws Exception {
        // Setting 1 beforehand means that seeing 99 afterwards proves the failed read reset the
        // field to its default. The first read has no agent at all; the second has a row that is
        // not JSON.
        HexnodeSettings.maxTabs = 1;
        assertEquals(0, read().getBrowserParams().length());
        assertEquals(99, HexnodeSettings.maxTabs);
        Launcher.agent(Launcher.AGENT, policy("brs", "settings", "not json"));
        HexnodeSettings.maxTabs = 1;
        assertEquals(0, read().getBrowserParams().length());
        assertEquals(99, HexnodeSettings.maxTabs);
    }

    @Test
    public void updateReadsAgainAndBroadcastsOnlyThen() throws Exception {
        // Construction at start must not broadcast. The single intent counted afterwards therefore
        // comes from the explicit update.
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        Launcher.agent(Launcher.AGENT, policy("brs", "settings", "{\"maxTabs\":7}"));
        HexnodeApplication.hexnodeSettings.updateBrowserSettings();
        Launcher.await();
        assertEquals(7, HexnodeSettings.maxTabs);
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
        assertEquals("com.hexnode.browser.SETTINGS_UPDATED", shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void isMainProcessOnlyInBrowserProcessAndStartCreatesNothingElsewhere() {
        assertTrue(HexnodeSettings.isMainProcess());
        // Replaces the process list with one entry for this pid under a suffixed process name,
        // which the test expects isMainProcess to reject.
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo(
                "com.hexnode.browser:sandboxed", android.os.Process.myPid(), null);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(other));
        assertFalse(HexnodeSettings.isMainProcess());
        // Clearing the field first shows that onCreate skipped creation, rather than the old
        // instance being left in place.
        HexnodeApplication.hexnodeSettings = null;
        app.onCreate();
        assertNull(HexnodeApplication.hexnodeSettings);
    }
}
