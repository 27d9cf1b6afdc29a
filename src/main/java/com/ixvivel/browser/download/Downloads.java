package com.ixvivel.browser.download;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Contract of the download rows kept by DownloadProvider.
 */
public final class Downloads {
    public static final String AUTHORITY = "com.velbevan.pinshe.uniqueflag.downloads";

    private Downloads() {
    }

    public static final class Impl implements BaseColumns {
        public static final Uri ALL_DOWNLOADS_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/all_downloads");

        public static final String COLUMN_URI = "uri";
        public static final String COLUMN_USER_AGENT = "useragent";
        /** Shown name of the file. */
        public static final String COLUMN_TITLE = "title";
        public static final String COLUMN_MIME_TYPE = "mimetype";
        /** Full path of the local file. */
        public static final String _DATA = "_data";
        public static final String COLUMN_STATUS = "status";
        /** -1 while the size is unknown. */
        public static final String COLUMN_TOTAL_BYTES = "total_bytes";
        public static final String COLUMN_CURRENT_BYTES = "current_bytes";
        public static final String COLUMN_SPEED = "speed";
        public static final String COLUMN_LAST_MODIFICATION = "lastmod";

        public static final int STATUS_PENDING = 190;
        public static final int STATUS_RUNNING = 192;
        public static final int STATUS_PAUSED_BY_APP = 193;
        public static final int STATUS_SUCCESS = 200;
        /** The connection failed or broke off. */
        public static final int STATUS_HTTP_DATA_ERROR = 495;
        /** The file could not be written. */
        public static final int STATUS_FILE_ERROR = 492;

        private Impl() {
        }

        /** Errors are 400-599; HTTP error codes are stored as they come. */
        public static boolean isStatusError(int status) {
            return status >= 400 && status < 600;
        }
    }
}
