package com.ixvivel.browser.download;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.velbevan.pinshe.util.ZLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads files over HTTP into the app's download folder, one background thread per running
 * download. Status, size and progress are kept in the rows of Downloads.Impl.ALL_DOWNLOADS_CONTENT_URI,
 * which DownloadActivity watches.
 */
public class DownloadManager {
    private static final String TAG = "DownloadManager";
    private static final long PROGRESS_INTERVAL_MS = 500;
    private static final int TIMEOUT_MS = 20000;
    private static DownloadManager sInstance;

    private final Context mContext;
    private final ContentResolver mResolver;
    /** The current thread of each download that has one. */
    private final Map<Long, DownloadThread> mThreads = new HashMap<>();

    private DownloadManager(Context context) {
        mContext = context.getApplicationContext();
        mResolver = mContext.getContentResolver();
    }

    /** One manager per Application (a test run makes a new Application per test). */
    public static synchronized DownloadManager instance(Context context) {
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new DownloadManager(context);
        }
        return sInstance;
    }

    /**
     * Adds a download row and starts it. The three strings are those a WebView's DownloadListener
     * hands over; empty ones are taken from the server's answer. The activity is not needed.
     * Returns the row id, -1 on failure.
     */
    public long startDownload(Activity activity, String url, String userAgent, String contentDisposition, String mimeType) {
        String title = FileNameBuilder.getInstance().buildFileName(url, emptyToNull(contentDisposition),
                emptyToNull(mimeType), null);
        ContentValues values = new ContentValues();
        values.put(Downloads.Impl.COLUMN_URI, url);
        values.put(Downloads.Impl.COLUMN_USER_AGENT, userAgent);
        values.put(Downloads.Impl.COLUMN_TITLE, title);
        values.put(Downloads.Impl.COLUMN_MIME_TYPE, emptyToNull(mimeType));
        values.put(Downloads.Impl.COLUMN_STATUS, Downloads.Impl.STATUS_PENDING);
        values.put(Downloads.Impl.COLUMN_LAST_MODIFICATION, System.currentTimeMillis());
        Uri row = mResolver.insert(Downloads.Impl.ALL_DOWNLOADS_CONTENT_URI, values);
        if (row == null) {
            return -1;
        }
        long id = ContentUris.parseId(row);
        ZLog.i(TAG, "start " + id + " " + url);
        startThread(id, contentDisposition);
        return id;
    }

    /** Stops a pending or running download; it keeps its bytes for continueDownload. */
    public void pauseDownload(long id) {
        DownloadThread thread;
        synchronized (mThreads) {
            thread = mThreads.get(id);
        }
        if (thread != null) {
            thread.halt();
        }
        ContentValues values = new ContentValues();
        values.put(Downloads.Impl.COLUMN_STATUS, Downloads.Impl.STATUS_PAUSED_BY_APP);
        values.put(Downloads.Impl.COLUMN_SPEED, 0);
        // Only a pending or running row: one that has just finished stays finished.
        mResolver.update(rowUri(id), values, Downloads.Impl.COLUMN_STATUS + " IN (?,?)", new String[]{
                String.valueOf(Downloads.Impl.STATUS_PENDING), String.valueOf(Downloads.Impl.STATUS_RUNNING)});
    }

    /** Starts a paused or failed download again from the bytes it has (Range request). */
    public void continueDownload(long id) {
        synchronized (mThreads) {
            DownloadThread thread = mThreads.get(id);
            if (thread != null && !thread.mHalted) {
                return;
            }
        }
        ContentValues values = new ContentValues();
        values.put(Downloads.Impl.COLUMN_STATUS, Downloads.Impl.STATUS_PENDING);
        if (mResolver.update(rowUri(id), values, null, null) > 0) {
            startThread(id, null);
        }
    }

    /** Stops and deletes the given downloads, and their files when deleteFiles is true. */
    public void removeLongIds(boolean deleteFiles, Long[] ids) {
        for (Long id : ids) {
            DownloadThread thread;
            synchronized (mThreads) {
                thread = mThreads.remove(id);
            }
            if (thread != null) {
                thread.halt();
            }
            Uri uri = rowUri(id);
            String path = null;
            Cursor cursor = mResolver.query(uri, new String[]{Downloads.Impl._DATA}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        path = cursor.getString(0);
                    }
                } finally {
                    cursor.close();
                }
            }
            mResolver.delete(uri, null, null);
            if (deleteFiles && path != null) {
                new File(path).delete();
            }
        }
    }

    private void startThread(long id, String contentDisposition) {
        DownloadThread thread = new DownloadThread(id, emptyToNull(contentDisposition));
        synchronized (mThreads) {
            mThreads.put(id, thread);
        }
        thread.start();
    }

    private static Uri rowUri(long id) {
        return ContentUris.withAppendedId(Downloads.Impl.ALL_DOWNLOADS_CONTENT_URI, id);
    }

    private static String emptyToNull(String s) {
        return TextUtils.isEmpty(s) ? null : s;
    }

    private File downloadDir() {
        File dir = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = new File(mContext.getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
        }
        dir.mkdirs();
        return dir;
    }

    /** name, or name-1.ext, name-2.ext... when a file of that name is there already. */
    private File uniqueFile(String name) {
        File dir = downloadDir();
        File file = new File(dir, name);
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, base + "-" + i + ext);
        }
        return file;
    }

    private class DownloadThread extends Thread {
        final long mId;
        final String mContentDisposition;
        volatile boolean mHalted;
        volatile HttpURLConnection mConnection;
        volatile File mFile;
        /** The final status is written. */
        boolean mFinished;

        DownloadThread(long id, String contentDisposition) {
            super("Download-" + id);
            mId = id;
            mContentDisposition = contentDisposition;
        }

        /** Stops the transfer; a read blocked on the network ends when the connection closes. */
        void halt() {
            mHalted = true;
            HttpURLConnection connection = mConnection;
            if (connection != null) {
                connection.disconnect();
            }
        }

        @Override
        public void run() {
            try {
                download();
            } catch (IOException e) {
                ZLog.e(TAG, "download " + mId + " stopped: " + e);
                if (!mHalted) {
                    finish(Downloads.Impl.STATUS_HTTP_DATA_ERROR, -1);
                }
            } finally {
                HttpURLConnection connection = mConnection;
                if (connection != null) {
                    connection.disconnect();
                }
                if (mHalted && !mFinished) {
                    // Paused: the bytes on disk are kept for the Range request of continueDownload.
                    ContentValues paused = new ContentValues();
                    paused.put(Downloads.Impl.COLUMN_STATUS, Downloads.Impl.STATUS_PAUSED_BY_APP);
                    paused.put(Downloads.Impl.COLUMN_SPEED, 0);
                    if (mFile != null) {
                        paused.put(Downloads.Impl.COLUMN_CURRENT_BYTES, mFile.length());
                    }
                    update(paused);
                }
                synchronized (mThreads) {
                    if (mThreads.get(mId) == this) {
                        mThreads.remove(mId);
                    }
                }
            }
        }

        /** Writes the final status unless halted. */
        private void download() throws IOException {
            String url;
            String userAgent;
            String mimeType;
            String path;
            Cursor cursor = mResolver.query(rowUri(mId), null, null, null, null);
            if (cursor == null) {
                return;
            }
            try {
                if (!cursor.moveToFirst()) {
                    return;
                }
                url = cursor.getString(cursor.getColumnIndexOrThrow(Downloads.Impl.COLUMN_URI));
                userAgent = cursor.getString(cursor.getColumnIndexOrThrow(Downloads.Impl.COLUMN_USER_AGENT));
                mimeType = cursor.getString(cursor.getColumnIndexOrThrow(Downloads.Impl.COLUMN_MIME_TYPE));
                path = cursor.getString(cursor.getColumnIndexOrThrow(Downloads.Impl._DATA));
            } finally {
                cursor.close();
            }
            File file = path == null ? null : new File(path);
            mFile = file;
            long current = file != null && file.exists() ? file.length() : 0;
            if (mHalted) {
                return;
            }

            ContentValues running = new ContentValues();
            running.put(Downloads.Impl.COLUMN_STATUS, Downloads.Impl.STATUS_RUNNING);
            running.put(Downloads.Impl.COLUMN_CURRENT_BYTES, current);
            update(running);

            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            mConnection = connection;
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (!TextUtils.isEmpty(userAgent)) {
                connection.setRequestProperty("User-Agent", userAgent);
            }
            if (current > 0) {
                connection.setRequestProperty("Range", "bytes=" + current + "-");
            }
            if (mHalted) {
                return;
            }
            int code = connection.getResponseCode();
            if (mHalted) {
                return;
            }
            boolean append;
            long total;
            if (code == HttpURLConnection.HTTP_PARTIAL && current > 0) {
                append = true;
                total = totalFromContentRange(connection.getHeaderField("Content-Range"));
                if (total < 0 && connection.getContentLength() >= 0) {
                    total = current + connection.getContentLength();
                }
            } else if (code == HttpURLConnection.HTTP_OK) {
                // A server that ignores Range sends the whole file again.
                append = false;
                current = 0;
                total = connection.getContentLength();
            } else {
                finish(Downloads.Impl.isStatusError(code) ? code : Downloads.Impl.STATUS_HTTP_DATA_ERROR, -1);
                return;
            }

            ContentValues values = new ContentValues();
            values.put(Downloads.Impl.COLUMN_TOTAL_BYTES, total);
            if (file == null) {
                // First answer: name the file from the server's headers where the caller gave none.
                String type = connection.getContentType();
                if (type != null) {
                    type = type.split(";")[0].trim();
                }
                if (mimeType == null && !"application/octet-stream".equalsIgnoreCase(type)) {
                    mimeType = emptyToNull(type);
                    values.put(Downloads.Impl.COLUMN_MIME_TYPE, mimeType);
                }
                String disposition = mContentDisposition != null ? mContentDisposition
                        : connection.getHeaderField("Content-Disposition");
                String name = FileNameBuilder.getInstance().buildFileName(url, disposition, mimeType, null);
                file = uniqueFile(name);
                mFile = file;
                values.put(Downloads.Impl.COLUMN_TITLE, file.getName());
                values.put(Downloads.Impl._DATA, file.getAbsolutePath());
            }
            update(values);

            InputStream in = connection.getInputStream();
            FileOutputStream out;
            try {
                out = new FileOutputStream(file, append);
            } catch (IOException e) {
                ZLog.e(TAG, "cannot write " + file + ": " + e);
                finish(Downloads.Impl.STATUS_FILE_ERROR, -1);
                return;
            }
            try {
                byte[] buffer = new byte[8192];
                long lastTime = System.nanoTime() / 1000000;
                long lastBytes = current;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (mHalted) {
                        return;
                    }
                    out.write(buffer, 0, n);
                    current += n;
                    long now = System.nanoTime() / 1000000;
                    if (now - lastTime >= PROGRESS_INTERVAL_MS) {
                        ContentValues progress = new ContentValues();
                        progress.put(Downloads.Impl.COLUMN_CURRENT_BYTES, current);
                        progress.put(Downloads.Impl.COLUMN_SPEED, (current - lastBytes) * 1000 / (now - lastTime));
                        update(progress);
                        lastTime = now;
                        lastBytes = current;
                    }
                }
            } finally {
                out.close();
            }
            if (mHalted) {
                return;
            }
            if (total >= 0 && current < total) {
                // The connection ended before the whole body came.
                finish(Downloads.Impl.STATUS_HTTP_DATA_ERROR, -1);
            } else {
                finish(Downloads.Impl.STATUS_SUCCESS, current);
            }
        }

        private long totalFromContentRange(String contentRange) {
            // "bytes 100-199/200"
            if (contentRange != null) {
                int slash = contentRange.lastIndexOf('/');
                try {
                    return Long.parseLong(contentRange.substring(slash + 1).trim());
                } catch (NumberFormatException e) {
                    return -1;
                }
            }
            return -1;
        }

        /** The final status; on success total and current bytes are the file's size. */
        private void finish(int status, long bytes) {
            mFinished = true;
            ContentValues values = new ContentValues();
            values.put(Downloads.Impl.COLUMN_STATUS, status);
            values.put(Downloads.Impl.COLUMN_SPEED, 0);
            values.put(Downloads.Impl.COLUMN_LAST_MODIFICATION, System.currentTimeMillis());
            if (bytes >= 0) {
                values.put(Downloads.Impl.COLUMN_TOTAL_BYTES, bytes);
                values.put(Downloads.Impl.COLUMN_CURRENT_BYTES, bytes);
            }
            update(values);
        }

        /** Writes only while this is the download's current thread. */
        private void update(ContentValues values) {
            synchronized (mThreads) {
                if (mThreads.get(mId) == this) {
                    mResolver.update(rowUri(mId), values, null, null);
                }
            }
        }
    }
}
