package com.hexnode.mdm;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the MDM agent's content provider, another app that can't be had here.
 * It keeps the rows inserted into its tables brs (column 0: the settings JSON object)
 * and cte (column 2: a JSON array of {"url": ...} entries) and serves them back from query.
 */
public class HexContentProvider extends ContentProvider {

    private static final Map<String, String[]> COLUMNS = Map.of(
            "brs", new String[] {"settings"},
            "cte", new String[] {"_id", "name", "urls"});

    private final Map<String, List<Object[]>> tables = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = uri.getLastPathSegment();
        String[] columns = COLUMNS.get(table);
        Object[] row = new Object[columns.length];
        for (int i = 0; i < columns.length; i++) {
            row[i] = values.get(columns[i]);
        }
        List<Object[]> rows = tables.computeIfAbsent(table, t -> new ArrayList<>());
        rows.add(row);
        return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        String table = uri.getLastPathSegment();
        MatrixCursor cursor = new MatrixCursor(COLUMNS.get(table));
        for (Object[] row : tables.getOrDefault(table, List.of())) {
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
