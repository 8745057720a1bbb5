package device;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;

import com.hexnode.mdm.HexContentProvider;

import org.chromium.chrome.browser.init.HexnodeApplication;
import org.chromium.chrome.browser.init.HexnodeSettings;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the device: Robolectric starts the app from its manifest, then this launcher
 * registers the MDM agent's stand-in under both authorities, stores in the first the policy of
 * the JSON file -Dpolicy ({"table": [row, ...]}, each row's keys its columns), asks the app to
 * update, and prints what it then holds and the filter's answer for each URL of -Durls.
 * Run: mvn -q test -Dtest=Launcher -Dpolicy=stubs/policy.json -Durls="https://example.com"
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    public static final String AGENT = "com.hexnode.mdm.HexContentProvider";
    public static final String WORK_AGENT = "com.hexnode.mdm.work.HexContentProvider";

    /** Waits for the AsyncTasks started so far, then runs their onPostExecute. */
    public static void await() throws Exception {
        FutureTask<Void> marker = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(marker);
        marker.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Registers the agent's stand-in under the authority and inserts the policy's rows into it. */
    public static void agent(String authority, JSONObject policy) throws Exception {
        HexContentProvider provider = Robolectric.setupContentProvider(HexContentProvider.class, authority);
        for (Iterator<String> tables = policy.keys(); tables.hasNext(); ) {
            String table = tables.next();
            JSONArray rows = policy.getJSONArray(table);
            for (int i = 0; i < rows.length(); i++) {
                ContentValues values = new ContentValues();
                JSONObject row = rows.getJSONObject(i);
                for (Iterator<String> columns = row.keys(); columns.hasNext(); ) {
                    String column = columns.next();
                    values.put(column, row.get(column).toString());
                }
                provider.insert(Uri.parse("content://" + authority + "/" + table), values);
            }
        }
    }

    @Test
    public void launch() throws Exception {
        await();
        agent(AGENT, new JSONObject(Files.readString(Path.of(System.getProperty("policy")))));
        agent(WORK_AGENT, new JSONObject());
        HexnodeApplication.hexnodeSettings.updateBrowserSettings();
        HexnodeApplication.hexnodeFilter.updateWebFilter();
        await();

        System.out.println("getBrowserParams(): " + HexnodeApplication.hexnodeSettings.getBrowserParams());
        for (Field field : HexnodeSettings.class.getFields()) {
            System.out.println("HexnodeSettings." + field.getName() + " = " + field.get(null));
        }
        System.out.println("com.hexnode.browser.SETTINGS_UPDATED broadcast: " + shadowOf(RuntimeEnvironment.getApplication())
                .getBroadcastIntents().stream().anyMatch(i -> "com.hexnode.browser.SETTINGS_UPDATED".equals(i.getAction())));
        for (String url : System.getProperty("urls", "").trim().split("\\s+")) {
            if (!url.isEmpty()) {
                System.out.println(url + ": " + (HexnodeApplication.hexnodeFilter.isWhiteList(url) ? "allowed" : "blocked"));
            }
        }
    }
}
