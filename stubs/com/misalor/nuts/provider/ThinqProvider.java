// Stand-in for the host app's content provider (authority <package>.provider.thinq), which the host
// phone app owns and which is not here: it keeps in memory the rows that the plug-in and the host's
// part (the start example, the tests) write, answers queries by what each path and its selection
// arguments name, and notifies observers of each change. Registered by whoever plays the host.
package com.misalor.nuts.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class ThinqProvider extends ContentProvider {
    private final List<ContentValues> mProducts = new ArrayList<>();
    private final List<ContentValues> mNativeCommons = new ArrayList<>();
    private final Map<String, List<ContentValues>> mOthers = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String path = uri.getLastPathSegment();
        List<ContentValues> rows;
        switch (path) {
            case "product":
                rows = select(mProducts, "product_id", arg(args, 0), null, null);
                break;
            case "products":
                rows = select(mProducts, "product_type", arg(args, 0), null, null);
                break;
            case "products_by_alias":
                rows = select(mProducts, "product_alias", arg(args, 0), null, null);
                break;
            case "nativeCommon":
                rows = select(mNativeCommons, "device_id", arg(args, 0), "device_type", arg(args, 1));
                break;
            case "nativeCommons":
                rows = select(mNativeCommons, "device_type", arg(args, 0), null, null);
                break;
            default:
                rows = table(path);
                // the host answers "user" only while someone is signed in
                if (rows.isEmpty() && "user".equals(path)) {
                    return null;
                }
        }
        return cursor(rows);
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        String path = uri.getLastPathSegment();
        if ("product".equals(path)) {
            mProducts.add(product(values));
        } else if ("nativeCommon".equals(path)) {
            mNativeCommons.add(new ContentValues(values));
        } else {
            table(path).add(new ContentValues(values));
        }
        changed(uri);
        return uri;
    }

    /** A product or nativeCommon row is found by the device_id (and device_type) of the values. */
    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] args) {
        String path = uri.getLastPathSegment();
        List<ContentValues> rows;
        if ("product".equals(path)) {
            values = product(values);
            rows = select(mProducts, "product_id", values.getAsString("product_id"), null, null);
        } else if ("nativeCommon".equals(path)) {
            rows = select(mNativeCommons, "device_id", values.getAsString("device_id"),
                    "device_type", values.getAsString("device_type"));
        } else {
            rows = table(path);
        }
        for (ContentValues row : rows) {
            row.putAll(values);
        }
        changed(uri);
        return rows.size();
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] args) {
        String path = uri.getLastPathSegment();
        List<ContentValues> table;
        List<ContentValues> rows;
        if ("product".equals(path)) {
            table = mProducts;
            rows = select(table, "product_id", arg(args, 0), null, null);
        } else if ("nativeCommon".equals(path)) {
            table = mNativeCommons;
            rows = select(table, "device_id", arg(args, 0), "device_type", arg(args, 1));
        } else {
            table = table(path);
            rows = new ArrayList<>(table);
        }
        table.removeAll(rows);
        changed(uri);
        return rows.size();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private List<ContentValues> table(String path) {
        List<ContentValues> rows = mOthers.get(path);
        if (rows == null) {
            rows = new ArrayList<>();
            mOthers.put(path, rows);
        }
        return rows;
    }

    /** The plug-in writes device_* columns; the host keeps and answers them as product_*. */
    private static ContentValues product(ContentValues values) {
        ContentValues row = new ContentValues();
        row.put("product_id", values.getAsString("device_id"));
        row.put("product_type", values.getAsString("device_type"));
        row.put("product_alias", values.getAsString("device_alias"));
        return row;
    }

    private static String arg(String[] args, int index) {
        return args != null && args.length > index ? args[index] : null;
    }

    // A null value matches every row.
    private static List<ContentValues> select(List<ContentValues> rows, String column1, String value1,
                                              String column2, String value2) {
        List<ContentValues> result = new ArrayList<>();
        for (ContentValues row : rows) {
            if ((value1 == null || Objects.equals(value1, row.getAsString(column1)))
                    && (value2 == null || Objects.equals(value2, row.getAsString(column2)))) {
                result.add(row);
            }
        }
        return result;
    }

    private static Cursor cursor(List<ContentValues> rows) {
        Set<String> columns = new LinkedHashSet<>();
        for (ContentValues row : rows) {
            columns.addAll(row.keySet());
        }
        MatrixCursor cursor = new MatrixCursor(columns.toArray(new String[0]));
        for (ContentValues row : rows) {
            Object[] values = new Object[columns.size()];
            int i = 0;
            for (String column : columns) {
                values[i++] = row.get(column);
            }
            cursor.addRow(Arrays.asList(values));
        }
        return cursor;
    }

    private void changed(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }
}
