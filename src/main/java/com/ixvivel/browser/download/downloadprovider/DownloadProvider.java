package com.ixvivel.browser.download.downloadprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.ixvivel.browser.download.Downloads;

/**
 * The download rows (SQLite). content://AUTHORITY/all_downloads lists them all,
 * .../all_downloads/ID is one row. Every change notifies the observers of the changed uri.
 */
public class DownloadProvider extends ContentProvider {
    private static final String DB_NAME = "downloads.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "downloads";

    private static final int ALL = 1;
    private static final int ONE = 2;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(Downloads.AUTHORITY, "all_downloads", ALL);
        MATCHER.addURI(Downloads.AUTHORITY, "all_downloads/#", ONE);
    }

    private SQLiteOpenHelper mHelper;

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " ("
                    + Downloads.Impl._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + Downloads.Impl.COLUMN_URI + " TEXT, "
                    + Downloads.Impl.COLUMN_USER_AGENT + " TEXT, "
                    + Downloads.Impl.COLUMN_TITLE + " TEXT, "
                    + Downloads.Impl.COLUMN_MIME_TYPE + " TEXT, "
                    + Downloads.Impl._DATA + " TEXT, "
                    + Downloads.Impl.COLUMN_STATUS + " INTEGER, "
                    + Downloads.Impl.COLUMN_TOTAL_BYTES + " INTEGER DEFAULT -1, "
                    + Downloads.Impl.COLUMN_CURRENT_BYTES + " INTEGER DEFAULT 0, "
                    + Downloads.Impl.COLUMN_SPEED + " INTEGER DEFAULT 0, "
                    + Downloads.Impl.COLUMN_LAST_MODIFICATION + " INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        mHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Where where = new Where(uri, selection, selectionArgs);
        Cursor cursor = mHelper.getReadableDatabase().query(TABLE, projection, where.selection, where.args,
                null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (MATCHER.match(uri) != ALL) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        long id = mHelper.getWritableDatabase().insert(TABLE, null, values);
        if (id < 0) {
            return null;
        }
        Uri row = ContentUris.withAppendedId(Downloads.Impl.ALL_DOWNLOADS_CONTENT_URI, id);
        getContext().getContentResolver().notifyChange(row, null);
        return row;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Where where = new Where(uri, selection, selectionArgs);
        int count = mHelper.getWritableDatabase().update(TABLE, values, where.selection, where.args);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Where where = new Where(uri, selection, selectionArgs);
        int count = mHelper.getWritableDatabase().delete(TABLE, where.selection, where.args);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    /** The caller's selection, narrowed to the row's id for an item uri. */
    private static class Where {
        String selection;
        String[] args;

        Where(Uri uri, String selection, String[] selectionArgs) {
            int match = MATCHER.match(uri);
            if (match == ALL) {
                this.selection = selection;
                this.args = selectionArgs;
            } else if (match == ONE) {
                this.selection = Downloads.Impl._ID + "=?"
                        + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
                int extra = selectionArgs == null ? 0 : selectionArgs.length;
                this.args = new String[1 + extra];
                this.args[0] = String.valueOf(ContentUris.parseId(uri));
                for (int i = 0; i < extra; i++) {
                    this.args[1 + i] = selectionArgs[i];
                }
            } else {
                throw new IllegalArgumentException("Unknown uri " + uri);
            }
        }
    }
}
