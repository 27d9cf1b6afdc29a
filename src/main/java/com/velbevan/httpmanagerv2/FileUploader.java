/*
 * Uploads one local file to the API base address as a multipart/form-data POST on a shared
 * executor, and reports the outcome through a callback. startUpload builds an AsyncUploadRequest,
 * whose constructor measures the file. doInBackground opens the connection, sets the headers,
 * streams the body through writeFileToServer, and reads the reply (gunzipping it when the server
 * says gzip) into a ResponseHolder. onPostExecute then maps the holder's code to at most one
 * callback method on the main thread. stopRequest may run on another thread to cancel the task and
 * drop the connection, which is why the connection field is volatile.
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

public class FileUploader {

    final static String TAG = "FileUploader";

    /**
     * Uploads run on this shared pool instead of AsyncTask's default executor.
     */
    private static Executor mThreadPoolExecutor = NetworkUtil.mThreadPoolExecutor;

    /**
     * onProcessing runs on the worker thread, during the write and once more with current equal to
     * total after a successful read. The other three methods run on the main thread from
     * onPostExecute, except that the constructor may call onServerError directly on the caller's
     * thread.
     */
    public interface FileUploadCallback {
        void onProcessing(long current, long total);

        void onResponse(String result);

        void onNetworkError();

        void onServerError();
    }

    /**
     * Starts the upload at once and returns the running task, so the caller can stop it or poll
     * isFinished. The target is always ApiConstants.API_BASE, and action and version are sent as
     * request headers.
     */
    public static AsyncUploadRequest startUpload(String action, int version, String filepath, FileUploadCallback callback) {
        AsyncUploadRequest request = new AsyncUploadRequest(ApiConstants.API_BASE, action, version, filepath, callback);
        request.executeOnExecutor(mThreadPoolExecutor);
        return request;
    }

    /**
     * Carries the outcome from the worker thread to onPostExecute; code takes one of the three
     * constants below, and result is set only on success.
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
         * A fresh random boundary for each request makes it unlikely to appear inside the file
         * bytes. It must match the boundary declared in the Content-Type header and is prefixed
         * with LAST in the body.
         */
        private final String BOUNDARYSTR = "--------" + UUID.randomUUID().toString();
        private final String END = "\r\n";
        private final String LAST = "--";
        /**
         * Volatile because doInBackground assigns it on the worker thread while stopRequest reads
         * it from the caller's thread.
         */
        volatile HttpURLConnection httpURLConnection;
        FileUploadCallback callback;
        File localFile;
        String targetUrl;
        String headerAction;
        long totalSize;
        int headerVersion;
        /**
         * Set by writeFileToServer when the body could not be fully written; doInBackground checks
         * it and turns that case into an IOException.
         */
        boolean writeFailed;

        /**
         * A null path makes new File throw, which reports onServerError immediately and leaves
         * localFile null, so doInBackground later returns null and onPostExecute stays silent. A
         * missing file only yields length 0 here; it fails later, when the FileInputStream is
         * opened.
         */
        public AsyncUploadRequest(String target, String action, int version, String path, FileUploadCallback mCallback) {
            try {
                localFile = new File(path);
                totalSize = localFile.length();
            } catch (Exception e) {
                e.printStackTrace();
                if (mCallback != null) {
                    mCallback.onServerError();
                }
            }
            targetUrl = target;
            callback = mCallback;
            headerAction = action;
            headerVersion = version;
        }

        /**
         * Cancels the task with interruption and disconnects, so a blocking write or read on the
         * worker thread fails. After cancel, AsyncTask calls onCancelled instead of onPostExecute,
         * so no result callback fires.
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

        /**
         * Writes one multipart part: the boundary line, a Content-Disposition header with field
         * name "file" and the file's name, a blank line, the raw bytes, a CRLF, then the closing
         * boundary. Any exception only sets writeFailed, and both streams are closed afterwards
         * either way.
         */
        void writeFileToServer(DataOutputStream stream, FileInputStream in) {
            try {
                StringBuffer sb = new StringBuffer();
                sb.append(LAST + BOUNDARYSTR + END);
                //参数key值
                sb.append("Content-Disposition:form-data; " +
                        " name=file; " +
                        "filename=\"" + localFile.getName() + "\""
                        + END + END);
                // Encoded as UTF-8, so non-ASCII file names are sent in UTF-8.
                stream.write(sb.toString().getBytes("utf-8"));
                long length = localFile.length();
                // 每次读写512字节数据，并且累加起来
                long total = 0;
                byte[] bytes = new byte[512];
                int count = 0;
                // Example: a 1200-byte file is read in chunks of 512, 512 and 176, and progress
                // reports 512/1200 and then 1024/1200. The last chunk (total == length) is not
                // reported, which leaves the full report to doInBackground after the response is
                // read.
                while ((count = in.read(bytes)) != -1) {
                    stream.write(bytes, 0, count);
                    total += count;
                    if (callback != null && total < length) {
                        callback.onProcessing(total, length);
                    }
                }
                stream.write(END.getBytes());
                //请求的数据最后分隔线，这两行表示发送分隔线。
                byte[] end_data = (LAST + BOUNDARYSTR + LAST + END).getBytes();
                stream.write(end_data);
                stream.flush();
            } catch (Exception e) {
                e.printStackTrace();
                writeFailed = true;
            }
            try {
                // Closing the connection's output stream here finishes the request body before
                // getResponseCode is called.
                stream.close();
                in.close();
            } catch (Exception e) {
            }
        }

        @Override
        protected ResponseHolder doInBackground(Void... voids) {
            if (localFile == null) {
                return null;
            }
            ResponseHolder holder = new ResponseHolder();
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
                // The FileInputStream is opened before writeFileToServer runs. If the file cannot
                // be opened, FileNotFoundException (an IOException) skips the upload and is
                // reported as a network error below.
                writeFileToServer(new DataOutputStream(httpURLConnection.getOutputStream()), new FileInputStream(localFile));
                if (writeFailed) {
                    throw new IOException("upload body incomplete");
                }
                int responseCode = httpURLConnection.getResponseCode();
                ZLog.e("devlog", responseCode + "");
                // Only 200 counts as success; any other status, including other 2xx codes, becomes
                // SERVER_ERROR.
                if (responseCode == 200) {
                    // The header is trimmed and lower-cased before comparing, so " GZIP " also
                    // selects the decompressing branch.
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
                                // Fills the progress to 100%, since the write loop never reports
                                // total == length.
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
            }
            // Runs after every handled outcome; stopRequest may also disconnect this same
            // connection from another thread.
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
            return holder;
        }

        @Override
        protected void onPostExecute(ResponseHolder result) {
            // Null only when localFile was never set, in which case the constructor has already
            // sent onServerError.
            if (result == null) {
                return;
            }
            // Exceptions thrown from callback code are caught and logged here, so they do not
            // propagate on the main thread.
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
