/*
 * Keeps an allow-list of URL entries read from one of two content providers and decides whether a
 * URL may be loaded. The constructor and updateWebFilter each start a ReadDataAsyncTask. That task
 * queries the primary provider and falls back to the second one when it gets no cursor or no rows.
 * It then replaces the shared webFilter list in a single assignment. isWhiteList reads that list
 * without locking, and while the list is empty, whether before the first load finishes or because
 * nothing was loaded, every URL is allowed.
 */
package org.chromium.chrome.browser.init;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class HexnodeFilter {

    private Context mContext = null;
    private static String TAG = "HexFilter";
    /**
     * The reference is swapped whole by the background task and the published list is not changed
     * afterwards, so a reader sees either the old list or the new one.
     */
    private volatile ArrayList<String> webFilter = new ArrayList<String>();


    public HexnodeFilter(Context context) {
        mContext = context;
        new ReadDataAsyncTask().execute();
    }


    private Cursor getHexMDMData() {
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(Uri.parse("content://com.hexnode.mdm.HexContentProvider/cte"), null, null, null, null);
        } catch (Exception e) {
            Log.d(TAG, "Exception in Hex mdm content provider");
        }
        return cursor;
    }

    private Cursor getHexWorkData() {
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(Uri.parse("content://com.hexnode.mdm.work.HexContentProvider/cte"), null, null, null, null);
        } catch (Exception e) {
            Log.d(TAG, "Exception in Hex work content provider");
        }
        return cursor;
    }


    public boolean isWhiteList(String url) {
        ArrayList<String> filter = webFilter;
        if( filter.size() == 0)
            return true;

        if(url.startsWith("mailto"))
           return true;

        // An entry allows its host and that host's subdomains, under its path and scheme if it gives them
        Uri uri = Uri.parse(url);
        if (uri.getHost() == null) return false;
        String host = uri.getHost().toLowerCase(Locale.ROOT);
        for (String item: filter) {
            // An entry without a scheme borrows the URL's own scheme, so it matches under any
            // scheme; an entry with a scheme must match it case-insensitively.
            Uri entry = Uri.parse(item.contains("://") ? item : uri.getScheme() + "://" + item);
            if (entry.getHost() == null || !entry.getScheme().equalsIgnoreCase(uri.getScheme())) continue;
            String entryHost = entry.getHost().toLowerCase(Locale.ROOT);
            // Trailing slashes are trimmed and one slash is appended to both paths so a match
            // falls on a segment boundary; an entry with an empty path becomes "/" and allows
            // every path on its host.
            if ((host.equals(entryHost) || host.endsWith("." + entryHost))
                    && (uri.getPath() + "/").startsWith(entry.getPath().replaceAll("/+$", "") + "/")) return true;
        }

        return false;
    }

    public void updateWebFilter() {
        new ReadDataAsyncTask().execute();
    }


    class ReadDataAsyncTask extends AsyncTask<Void, Void, Long> {

        @Override
        protected Long doInBackground(Void... params) {
            ArrayList<String> urlList = new ArrayList<String>();
            Cursor cursor = getHexMDMData();

            // An empty primary result counts as absent, so the second provider is tried.
            if( cursor == null || cursor.getCount() == 0) {
                if (cursor != null) cursor.close();
                cursor = getHexWorkData();
            }


            if (cursor == null) {
                Log.d(TAG,"Filter cursor Null");
                webFilter = new ArrayList<String>();
            } else {

                // Read Filter Data
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {

                    try {
                        // Column 2 holds a JSON array of JSON-object strings, each with a "url"
                        // key. If parsing fails partway, the row's entries added so far are kept
                        // and the rest are skipped.
                        JSONArray urlArr = new JSONArray(cursor.getString(2));
                        for (int i = 0; i < urlArr.length(); i++) {
                            urlList.add(new JSONObject(urlArr.getString(i)).getString("url"));
                        }
                    } catch (Exception e) {
                    }
                    cursor.moveToNext();
                }

                // Update saved filter
                webFilter = urlList;

                cursor.close();
            }
            return null;
        }
    }

}
