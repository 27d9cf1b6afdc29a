package com.ixvivel.browser.download.downloadprovider;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.ixvivel.browser.download.Downloads;

/**
 * One download row as the list shows it. mFileExtension is worked out by the screen.
 */
public class DownloadInfo {
    public long mId;
    public String mTitle;
    public String mMimeType;
    public String mFileExtension;
    /** Full path of the local file. */
    public String mFileName;
    public int mStatus;
    public long mTotalBytes;
    public long mCurrentBytes;
    public long mLastMod;
    public long mDownloadBytesPerSeconds;

    /**
     * Reads DownloadInfo objects from the current row of a cursor over the download rows.
     */
    public static class Reader {
        private final Cursor mCursor;

        /** The resolver is not needed: the cursor holds every column. */
        public Reader(ContentResolver resolver, Cursor cursor) {
            mCursor = cursor;
        }

        /**
         * A new DownloadInfo from the current row. A non-null title, mime type or file name is
         * used where the row has none yet.
         */
        public DownloadInfo newDownloadInfo(Context context, String title, String mimeType, String fileName) {
            DownloadInfo info = new DownloadInfo();
            updateFromDatabase(info);
            if (info.mTitle == null) {
                info.mTitle = title;
            }
            if (info.mMimeType == null) {
                info.mMimeType = mimeType;
            }
            if (info.mFileName == null) {
                info.mFileName = fileName;
            }
            return info;
        }

        public void updateFromDatabase(DownloadInfo info) {
            info.mId = getLong(Downloads.Impl._ID);
            info.mTitle = getString(Downloads.Impl.COLUMN_TITLE);
            info.mMimeType = getString(Downloads.Impl.COLUMN_MIME_TYPE);
            info.mFileName = getString(Downloads.Impl._DATA);
            info.mStatus = (int) getLong(Downloads.Impl.COLUMN_STATUS);
            info.mTotalBytes = getLong(Downloads.Impl.COLUMN_TOTAL_BYTES);
            info.mCurrentBytes = getLong(Downloads.Impl.COLUMN_CURRENT_BYTES);
            info.mLastMod = getLong(Downloads.Impl.COLUMN_LAST_MODIFICATION);
            info.mDownloadBytesPerSeconds = getLong(Downloads.Impl.COLUMN_SPEED);
        }

        private String getString(String column) {
            return mCursor.getString(mCursor.getColumnIndexOrThrow(column));
        }

        private long getLong(String column) {
            return mCursor.getLong(mCursor.getColumnIndexOrThrow(column));
        }
    }
}
