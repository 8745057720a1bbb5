package org.chromium.chrome.browser.init;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HexnodeFilter {

    private Context mContext = null;
    private static String TAG = "HexFilter";
    private ArrayList<String> webFilter = new ArrayList<String>();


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
        if( webFilter.size() == 0)
            return true;

        if(url.startsWith("mailto"))
           return true;

        for (String item: webFilter) {
            if(url.contains(item)) return true;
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

            if( cursor == null || cursor.getCount() == 0)
                cursor = getHexWorkData();


            if (cursor == null) {
                Log.d(TAG,"Filter cursor Null");
                webFilter.clear();
            } else {

                // Read Filter Data
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {

                    try {
                        JSONArray urlArr = new JSONArray(cursor.getString(2));
                        JSONObject objURL = null;
                        for (int i = 0; i < urlArr.length(); i++) {
                            objURL = new JSONObject(urlArr.getString(i));
                            urlList.add(objURL.getString("url"));
                        }
                    } catch (Exception e) {
                    }
                    cursor.moveToNext();
                }

                // Update saved filter
                webFilter.clear();
                webFilter = urlList;

                cursor.close();
            }
            return null;
        }
    }

}
