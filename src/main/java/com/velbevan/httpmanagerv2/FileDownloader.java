/*
 * Downloads a file by URL into an app cache folder and hands its local path to a callback, reusing
 * a cached copy for up to thirty minutes. startDownload checks the cache and either calls the
 * callback at once or starts an AsyncFileDownloadRequest on the executor it shares with
 * NetworkUtil. That task streams the body to a file named by the MD5 of the URL and records the
 * outcome in a ResponseHolder. onPostExecute then maps that outcome to one of the three callback
 * methods.
 */
package com.velbevan.httpmanagerv2;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.velbevan.pinshe.MyApplication;
import com.velbevan.pinshe.util.Md5Util;
import com.velbevan.pinshe.util.ZLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.Executor;

public class FileDownloader {
    private static String DEFAULT_CACHE_DIR = "filedownloaded";
    final static String TAG = FileDownloader.class.getSimpleName();
    /**
     * Resolved once, at class load, from the application instance, so MyApplication must be set up
     * before this class is first used. startDownload creates the folder itself when it is missing.
     */
    private static File mRootDirectory = new File(MyApplication.getInstance().getCacheDir(), DEFAULT_CACHE_DIR);
    /**
     * Cache lifetime in milliseconds: 1000 * 60 * 30 = 1,800,000, which is 30 minutes.
     */
    private static Long mExpiredTime = 1000L * 60 * 30;
    private static Executor mThreadPoolExecutor = NetworkUtil.mThreadPoolExecutor;

    public interface FileDownloadCallback {
        void onNetworkError();

        void onServerError();

        void onResponse(String filepath);
    }

    public static class AsyncFileDownloadRequest extends AsyncTask<Void, Void, ResponseHolder> {
        String fileUrl;
        FileDownloadCallback callback;
        volatile HttpURLConnection connect;

        /**
         * cancel(true) interrupts the worker thread, but a blocking socket read may ignore
         * interruption, so the connection is also closed. Because the task is cancelled, AsyncTask
         * calls onCancelled instead of onPostExecute, and the callback is not invoked.
         */
        public void stopRequest() {
            cancel(true);
            if (connect != null) {
                try {
                    connect.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public AsyncFileDownloadRequest(String fileUrl, FileDownloadCallback callback) {
            this.fileUrl = fileUrl;
            this.callback = callback;
        }

        @Override
        protected ResponseHolder doInBackground(Void... params) {
            ResponseHolder responseHolder = new ResponseHolder();
            try {
                URL url = new URL(fileUrl);
                connect = (HttpURLConnection) url.openConnection();
                HttpURLConnection.setFollowRedirects(false);
                // Read timeout is 10 s and connect timeout is 15 s. When either expires, an
                // IOException is raised, which the outer catch reports as NETWORK_IO_ERROR.
                connect.setReadTimeout(1000 * 10);
                connect.setConnectTimeout(1000 * 15);
                connect.setUseCaches(false);
                connect.setDefaultUseCaches(false);
                connect.setDoOutput(false);
                connect.setDoInput(true);
                connect.setRequestMethod("GET");
                connect.connect();
                int response = connect.getResponseCode();
                ZLog.i(TAG, "download file http response:" + response);
                // Only 200 counts as success. Other 2xx and 3xx codes fall to the last branch and
                // are reported as SERVER_ERROR.
                if (200 == response) {
                    InputStream inputStream = null;
                    File cacheFile = null;
                    FileOutputStream outputStream = null;
                    try {
                        ZLog.i(TAG, "start download :" + fileUrl);
                        inputStream = connect.getInputStream();
                        // Uses the same MD5-of-URL naming as startDownload, so a later call finds
                        // this file. Any existing file with that name is overwritten.
                        cacheFile = new File(mRootDirectory, Md5Util.MD5Encode(fileUrl, "utf-8"));
                        outputStream = new FileOutputStream(cacheFile);
                        byte[] byteBuffer = new byte[512];
                        // Copies in 512-byte chunks until read returns -1 at the end of the
                        // stream.
                        for (int i = inputStream.read(byteBuffer); i != -1; i = inputStream.read(byteBuffer)) {
                            outputStream.write(byteBuffer, 0, i);
                        }
                        // Set only after the whole body has been written, so a failure partway
                        // through the copy never reports success.
                        responseHolder.result = cacheFile.getAbsolutePath();
                        responseHolder.code = ResponseHolder.SUCCESS_RESPONSE;
                        try {
                            outputStream.close();
                            inputStream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        responseHolder.code = ResponseHolder.NETWORK_IO_ERROR;
                        try {
                            if (outputStream != null) outputStream.close();
                        } catch (Exception ignored) {
                        }
                        try {
                            if (inputStream != null) inputStream.close();
                        } catch (Exception ignored) {
                        }
                        // Removes the partial file so that a later startDownload cannot serve a
                        // truncated copy as a fresh cache hit.
                        if (cacheFile != null && cacheFile.exists() && !cacheFile.delete()) {
                            ZLog.e(TAG, "failed to delete incomplete file " + cacheFile.getAbsolutePath());
                        }
                    }
                } else if (response >= 400) {
                    final InputStream errorStream = connect.getErrorStream();
                    if (errorStream != null) errorStream.read(new byte[128]);
                    try {
                        errorStream.close();
                    } catch (Exception ignored) {

                    }
                    responseHolder.code = ResponseHolder.SERVER_ERROR;
                    ZLog.e(TAG, "服务器遇到404、500等异常,异常code:" + response);
                } else {
                    responseHolder.code = ResponseHolder.SERVER_ERROR;
                    ZLog.e(TAG, "服务器遇到404、500等异常,异常code:" + response);
                }

            } catch (MalformedURLException e) {
                responseHolder.code = ResponseHolder.NETWORK_IO_ERROR;
                e.printStackTrace();
            } catch (IOException e) {
                responseHolder.code = ResponseHolder.NETWORK_IO_ERROR;
                e.printStackTrace();
            }
            if (connect != null) {
                connect.disconnect();
            }
            return responseHolder;
        }


        @Override
        protected void onPostExecute(ResponseHolder responseHolder) {
            try {
                if (responseHolder.code == ResponseHolder.NETWORK_IO_ERROR) {
                    if (callback != null) {
                        callback.onNetworkError();
                    }
                } else if (responseHolder.code == ResponseHolder.SERVER_ERROR) {
                    if (callback != null) {
                        callback.onServerError();
                    }
                } else if (responseHolder.code == ResponseHolder.SUCCESS_RESPONSE) {
                    if (callback != null) {
                        callback.onResponse(responseHolder.result);
                    }
                }
            } catch (Exception e) {
                ZLog.e(e.toString());
                ZLog.e(TAG, "error in " + TAG + " class");
            }
        }

        /**
         * Turns true only after AsyncTask has delivered onPostExecute or onCancelled.
         */
        public boolean isFinished() {
            return getStatus() == Status.FINISHED;

        }
    }

    static class ResponseHolder {
        String result;
        /**
         * Defaults to 0, which equals SUCCESS_RESPONSE, so every failing branch in doInBackground
         * must set code explicitly. result stays null unless the download succeeded.
         */
        int code;
        static int NETWORK_IO_ERROR = 1;
        static int SERVER_ERROR = 2;
        static int SUCCESS_RESPONSE = 0;
    }

    /**
     * @param url      下载文件的url
     * @param callback 本地文件存在的话会直接调用callback的 onResponse 方法
     * @return 本地文件存在的话会返回null 通过网络下载文件则会返回请求client
     */
    public static AsyncFileDownloadRequest startDownload(String url, FileDownloadCallback callback) {
        //if the file url is empty, return null and do nothing
        if (TextUtils.isEmpty(url)) return null;
        // mkdir creates only the last folder level, which is enough here because the app cache
        // directory already exists. If the folder can neither be found nor created, the method
        // returns null and never calls the callback.
        if (mRootDirectory.exists() || mRootDirectory.mkdir()) {
            File file = new File(mRootDirectory, Md5Util.MD5Encode(url, "utf-8"));
            if (file.exists()) {
                long duration = System.currentTimeMillis();
                long lastModified = file.lastModified();
                // Empty or stale files are deleted and fetched again. For example, a file last
                // modified 40 minutes ago gives 2,400,000 ms, above the 1,800,000 ms limit, so it
                // is downloaded anew, while a file 10 minutes old is reused.
                if (file.length() == 0 || duration - lastModified > mExpiredTime) {
                    if (!file.delete()) {
                        ZLog.e(TAG, "failed to delete download needed file " + file.getAbsolutePath());
                    }
                } else {
                    ZLog.i(TAG, "cache file exist and not expired,using cached file " + file.getAbsolutePath());
                    // The cached path is delivered synchronously on the caller's thread, before
                    // this method returns null.
                    callback.onResponse(file.getAbsolutePath());
                    //file exist in cache folder
                    return null;
                }
            }
            AsyncFileDownloadRequest asyncFileDownloadRequest = new AsyncFileDownloadRequest(url, callback);
            // Runs on the executor shared with NetworkUtil rather than on AsyncTask's default one.
            // The returned task lets the caller stop the download or poll isFinished.
            asyncFileDownloadRequest.executeOnExecutor(mThreadPoolExecutor);
            return asyncFileDownloadRequest;

        } else {
            ZLog.e(TAG, "failed to create download needed directory " + mRootDirectory.getAbsolutePath());
            return null;
        }
    }


}
