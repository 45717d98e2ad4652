/*
 * Serves bookmarks from a SQLite table through the ContentProvider calls. Query, insert, update
 * and delete all go to the one bookmarks table whatever the URI, and pass the selection and values
 * straight through. The database opens through DatabaseHelper on first use.
 */
package com.velvatra.controlbyvoice.android.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Bookmarked paths, one row each in the bookmarks table (_id, name, path).
 */
public class BookmarkProvider extends ContentProvider {

    public static final Uri CONTENT_URI =
            Uri.parse("content://com.velvatra.controlbyvoice.android.provider.bookmarks/bookmarks");

    private static final String TABLE = "bookmarks";

    private DatabaseHelper helper;

    @Override
    public boolean onCreate() {
        // Only builds the helper; the database file is created or opened on the first
        // getReadableDatabase or getWritableDatabase call.
        helper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        return helper.getReadableDatabase()
                .query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // One fixed directory type for every URI.
        return "vnd.android.cursor.dir/vnd.velvatra.bookmark";
    }

    /**
     * Returns null when the row could not be inserted.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert(TABLE, null, values);
        // SQLiteDatabase.insert gives -1 on failure; otherwise the new _id is appended, so id 5
        // gives CONTENT_URI/5.
        return id == -1 ? null : ContentUris.withAppendedId(CONTENT_URI, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            // Version 1 of bookmarks.db; onCreate runs only when the file does not yet exist.
            super(context, "bookmarks.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // AUTOINCREMENT keeps row ids from being reused after deletes.
            db.execSQL("CREATE TABLE " + TABLE
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, path TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
