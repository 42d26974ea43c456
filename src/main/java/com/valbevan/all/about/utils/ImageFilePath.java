/*
 * Resolves a picked image's Uri to a path: content Uris are looked up in MediaStore's data column,
 * file Uris give their path, and any other scheme gives null.
 */
package com.valbevan.all.about.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Turns a picked image's Uri (file or content) into a file path.
 */
public class ImageFilePath {

    public static String getPath(Context context, Uri uri) {
        // The scheme check ignores case; a Uri with no scheme matches neither branch and returns
        // null.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    private static String getDataColumn(Context context, Uri uri) {
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        // A null cursor or an empty result leaves path null; the cursor is closed after reading.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }
}
