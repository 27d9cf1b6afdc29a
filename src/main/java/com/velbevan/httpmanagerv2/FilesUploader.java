/*
 * Uploads several local files in a single multipart/form-data POST, each as a part named "files",
 * on a shared executor, and reports the outcome through a callback. startUpload creates an
 * AsyncUploadRequest, whose constructor sums the file sizes into totalSize. doInBackground opens
 * the connection, writes one part per path in array order followed by a single closing boundary,
 * and reads the reply into a ResponseHolder. onPostExecute turns the holder's code into at most
 * one callback call on the main thread. stopRequest can cancel and disconnect from another thread.
 */
package com.velbevan.httpmanagerv2;

import android.os.AsyncTask;

import com.velbevan.pinshe.util.ZLog;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.zip.GZIPInputStream;

public class FilesUploader {

    final static String TAG = "FilesUploader";

    private static Executor mThreadPoolExecutor = NetworkUtil.mThreadPoolExecutor;

    /**
     * onProcessing is called only once, from the worker thread, with current equal to total after
     * the reply body is read. The other methods run on the main thread, except an onServerError
     * that the constructor may fire on the caller's thread.
     */
    public interface FileUploadCallback {
        void onProcessing(long current, long total);

        void onResponse(String result);

        void onNetworkError();

        void onServerError();
    }

    /**
     * Returns the running task for stopRequest or isFinished. All files go to
     * ApiConstants.API_BASE, with action and version sent as request headers.
     */
    public static AsyncUploadRequest startUpload(String action, int version, String[] filepaths, FileUploadCallback callback) {
        AsyncUploadRequest request = new AsyncUploadRequest(ApiConstants.API_BASE, action, version, filepaths, callback);
        request.executeOnExecutor(mThreadPoolExecutor);
        return request;
    }

    /**
     * Hands the outcome from doInBackground to onPostExecute; result is filled only on success.
     */
    static class ResponseHolder {
        int code;
        static int SUCCESS_RESPONSE = 0;
        static int NETWORK_IO_ERROR = 1;
        static int SERVER_ERROR = 2;
        String result;
    }

    public static class AsyncUploadRequest extends AsyncTask<Void, Void, ResponseHolder> {

        /**
         * One boundary per request, shared by every part; it must match the boundary in the
         * Content-Type header.
         */
        private final String BOUNDARYSTR = "--------" + UUID.randomUUID().toString();
        private final String END = "\r\n";
        private final String LAST = "--";
        /**
         * Volatile because it is assigned on the worker thread and read by stopRequest on another
         * thread.
         */
        volatile HttpURLConnection httpURLConnection;
        FileUploadCallback callback;
        String[] filePaths;
        String targetUrl;
        String headerAction;
        /**
         * The sum of all file lengths, used only for the final progress report. For example, files
         * of 300 and 700 bytes give 1000, reported as onProcessing(1000, 1000).
         */
        long totalSize = 0;
        int headerVersion;

        /**
         * A null array makes path.length throw inside the try, so onServerError fires and
         * filePaths is still assigned null, which makes doInBackground return null. Missing files
         * just add 0 to totalSize.
         */
        public AsyncUploadRequest(String target, String action, int version, String[] path, FileUploadCallback mCallback) {
            try {
                for (int i = 0; i < path.length; i++) {
                    File localFile = new File(path[i]);
                    totalSize += localFile.length();
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (mCallback != null) {
                    mCallback.onServerError();
                }
            }
            filePaths = path;
            targetUrl = target;
            callback = mCallback;
            headerAction = action;
            headerVersion = version;
        }

        /**
         * Cancels with interruption and disconnects, so a blocked write or read fails. After
         * cancel, onPostExecute is not called, so no result callback follows.
         */
        public void stopRequest() {
            cancel(true);
            if (httpURLConnection != null) {
                try {
                    httpURLConnection.disconnect();
                } catch (Exception localException) {
                    localException.printStackTrace();
                }
            }
        }

        @Override
        protected ResponseHolder doInBackground(Void... voids) {
            // Null only after the constructor failed on a null array and has already reported
            // onServerError.
            if (filePaths == null) {
                return null;
            }
            ResponseHolder holder = new ResponseHolder();
            // Declared outside the try so that the finally block can close it on every path.
            DataOutputStream stream = null;
            try {
                URL url = new URL(targetUrl);
                httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestProperty("action", headerAction);
                httpURLConnection.setRequestProperty("version", String.valueOf(headerVersion));
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setUseCaches(false);
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setRequestProperty("Charset", "UTF-8");
                httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
                httpURLConnection.setRequestProperty("Content-Type",
                        "multipart/form-data;boundary=" + BOUNDARYSTR);
                stream = new DataOutputStream(httpURLConnection.getOutputStream());
                // Parts are written in array order, and an empty array sends only the closing
                // boundary. A file that cannot be opened throws FileNotFoundException, which
                // aborts the whole request as a network error after any earlier parts have already
                // been sent.
                for (int i = 0; i < filePaths.length; i++) {
                    File localFile = new File(filePaths[i]);
                    String name = localFile.getName();
                    StringBuffer sb = new StringBuffer();
                    sb.append(LAST + BOUNDARYSTR + END);
                    //参数key值
                    sb.append("Content-Disposition:form-data; " +
                            " name=files; " +
                            "filename=\"" + name + "\"" + END +
                            END);
                    // The part header is UTF-8 encoded, so non-ASCII file names are sent in UTF-8.
                    stream.write(sb.toString().getBytes("utf-8"));
                    FileInputStream in = new FileInputStream(localFile);
                    try {
                        // 每次读写1KB数据
                        byte[] bytes = new byte[1024];
                        int count = 0;
                        while ((count = in.read(bytes)) != -1) {
                            stream.write(bytes, 0, count);
                        }
                        // The CRLF ends this part's data, so the next boundary starts on its own
                        // line.
                        stream.write(END.getBytes());
                    } finally {
                        // Closes each file before the next one is opened, even if a write fails.
                        in.close();
                    }
                }
                //请求的数据最后分隔线，这两行表示发送分隔线。
                byte[] end_data = (LAST + BOUNDARYSTR + LAST + END).getBytes();
                stream.write(end_data);
                stream.flush();
                // The body has been flushed while the stream stays open; getResponseCode completes
                // the request and waits for the status line.
                int responseCode = httpURLConnection.getResponseCode();
                ZLog.e("devlog", responseCode + "");
                // Only status 200 is success; everything else, including other 2xx codes, is
                // reported as a server error.
                if (responseCode == 200) {
                    // The header is trimmed and compared in lower case, so any casing of gzip
                    // selects decompression.
                    if (httpURLConnection.getContentEncoding() != null
                            && httpURLConnection.getContentEncoding().toLowerCase().trim().equals("gzip")) {
                        try {
                            InputStream inputStream = httpURLConnection.getInputStream();
                            GZIPInputStream gzipinputStream = new GZIPInputStream(inputStream);
                            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                            byte[] data = new byte[1024];
                            int count = 0;
                            while ((count = gzipinputStream.read(data)) != -1) {
                                outStream.write(data, 0, count);
                            }
                            holder.result = new String(outStream.toByteArray(), "UTF-8");
                            holder.code = ResponseHolder.SUCCESS_RESPONSE;
                            //补齐进度，通知进度完成
                            if (callback != null) {
                                // The only progress report; the write loop sends no per-chunk
                                // progress.
                                callback.onProcessing(totalSize, totalSize);
                            }
                            try {
                                outStream.close();
                                gzipinputStream.close();
                                inputStream.close();
                            } catch (Exception e) {
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            holder.code = ResponseHolder.NETWORK_IO_ERROR;
                        }
                    } else {
                        try {
                            InputStream inputStream = httpURLConnection.getInputStream();
                            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                            byte[] data = new byte[1024];
                            int count = 0;
                            while ((count = inputStream.read(data)) != -1) {
                                outStream.write(data, 0, count);
                            }
                            holder.result = new String(outStream.toByteArray(), "UTF-8");
                            holder.code = ResponseHolder.SUCCESS_RESPONSE;
                            //补齐进度，通知进度完成
                            if (callback != null) {
                                callback.onProcessing(totalSize, totalSize);
                            }
                            try {
                                outStream.close();
                                inputStream.close();
                            } catch (Exception e) {
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            holder.code = ResponseHolder.NETWORK_IO_ERROR;
                        }
                    }
                } else {
                    // 读取服务器错误信息
                    if (responseCode >= 400) {
                        InputStream inputStream = httpURLConnection.getErrorStream();
                        byte[] data = new byte[128];
                        if (inputStream != null) inputStream.read(data);
                        try {
                            inputStream.close();
                        } catch (Exception e) {
                        }
                    }
                    holder.code = ResponseHolder.SERVER_ERROR;
                    ZLog.e("dl", "ApiConstants:服务器遇到404、500等异常");
                }
            } catch (MalformedURLException e) {
                holder.code = ResponseHolder.NETWORK_IO_ERROR;
                e.printStackTrace();
            } catch (IOException e) {
                holder.code = ResponseHolder.NETWORK_IO_ERROR;
                e.printStackTrace();
            } finally {
                // Closes the request stream whether the upload succeeded or threw.
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Disconnects after the finally block; stopRequest may also have disconnected this
            // connection already.
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
            return holder;
        }

        @Override
        protected void onPostExecute(ResponseHolder result) {
            if (result == null) {
                return;
            }
            // Exceptions thrown from callback code are caught and logged, so they do not propagate
            // on the main thread.
            try {
                if (result.code == ResponseHolder.NETWORK_IO_ERROR) {
                    if (callback != null) {
                        callback.onNetworkError();
                    }
                } else if (result.code == ResponseHolder.SERVER_ERROR) {
                    if (callback != null) {
                        callback.onServerError();
                    }
                } else {
                    if (result.code == ResponseHolder.SUCCESS_RESPONSE && callback != null) {
                        callback.onResponse(result.result);
                    }
                }
            } catch (Exception e) {
                ZLog.e(e.toString());
                ZLog.e(TAG, "error in " + TAG + " class");
            }
        }

        /**
         * True only after onPostExecute or onCancelled has run; a pending or running task returns
         * false.
         */
        public boolean isFinished() {
            return this.getStatus() == Status.FINISHED;
        }
    }

}
