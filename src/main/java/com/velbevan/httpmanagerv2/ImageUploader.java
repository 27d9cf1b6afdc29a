/*
 * Uploads local files to ApiConstants.API_BASE as one multipart/form-data POST and reports the
 * outcome through UpDownloadCallback. A startUpload overload builds an AsyncUpDownloadRequest and
 * runs it on the thread pool it shares with NetworkUtil. On a pool thread, doInBackground streams
 * every file into the body and fills a ResponseHolder with the reply. On the main thread,
 * onPostExecute turns that holder's code into one callback. The action and version go out as
 * request headers, and the returned request can be aborted with stopRequest or polled with
 * isFinished.
 */
package com.velbevan.httpmanagerv2;

import android.os.AsyncTask;

import com.velbevan.pinshe.util.ZLog;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.Executor;
import java.util.zip.GZIPInputStream;

public class ImageUploader {

    static final String TAG = "ImageUploader";
    /**
     * Taken from NetworkUtil, so uploads and JSON API calls compete for the same threads and queue
     * slots.
     */
    private static Executor mThreadPoolExecutor = NetworkUtil.mThreadPoolExecutor;

    /**
     * Fixes the action to "uploadFile" and the version to 1; the request has already been handed
     * to the executor when it is returned.
     */
    public static AsyncUpDownloadRequest startUpload(String[] rawContent, UpDownloadCallback callback) {
        AsyncUpDownloadRequest request = null;
        request = new AsyncUpDownloadRequest(ApiConstants.API_BASE, "uploadFile", 1, rawContent, callback);

        request.executeOnExecutor(mThreadPoolExecutor);
        return request;
    }

    /**
     * Unlike NetworkUtil.requestApi, nothing is checked here: an empty action or a version below 1
     * is sent in the headers as given.
     */
    public static AsyncUpDownloadRequest startUpload(String action, int version, String[] rawContent, UpDownloadCallback callback) {
        AsyncUpDownloadRequest request = null;
        request = new AsyncUpDownloadRequest(ApiConstants.API_BASE, action, version, rawContent, callback);

        request.executeOnExecutor(mThreadPoolExecutor);
        return request;
    }

    /**
     * One upload run, executable once as AsyncTask allows; the fields hold the arguments for
     * doInBackground on the pool thread and the callback for onPostExecute on the main thread.
     */
    public static class AsyncUpDownloadRequest extends AsyncTask<Void, Void, ResponseHolder> {
        String[] rawContent;
        String uploadUrl;
        /**
         * Volatile because doInBackground assigns it on a pool thread while stopRequest may read
         * it from another thread; it stays null until openConnection returns.
         */
        volatile HttpURLConnection httpURLConnection;
        UpDownloadCallback callback;
        String headerAction;
        int headerVersion;

        /**
         * cancel(true) interrupts the worker and makes AsyncTask run onCancelled instead of
         * onPostExecute, so no callback fires; disconnect is needed as well because an interrupt
         * alone does not break off socket I/O that is blocked.
         */
        public void stopRequest() {
            this.cancel(true);
            if (httpURLConnection != null) {
                try {
                    httpURLConnection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public AsyncUpDownloadRequest(String uploadUrl, String action, int version, String rawContent[], UpDownloadCallback callback) {
            this.rawContent = rawContent;
            this.uploadUrl = uploadUrl;
            this.callback = callback;
            this.headerAction = action;
            this.headerVersion = version;
        }

        @Override
        protected ResponseHolder doInBackground(Void... params) {
            ResponseHolder result = new ResponseHolder();
            // The body's delimiters are PREFIX + BOUNDARY and, at the end, PREFIX + BOUNDARY +
            // PREFIX, built from the same string sent after boundary= in Content-Type, so these
            // must stay in step.
            String BOUNDARY = "WebKitFormBoundary" + "7MA4YWxkTrZu0gW"; // 边界标识
            String PREFIX = "--", LINE_END = "\r\n";
            String CONTENT_TYPE = "multipart/form-data"; // 内容类型
            try {
                URL url = new URL(uploadUrl);
                httpURLConnection = (HttpURLConnection) url.openConnection();
                //设置action
                httpURLConnection.setRequestProperty("action", headerAction);
                httpURLConnection.setRequestProperty("version", String.valueOf(headerVersion));
                // 允许输入流
                httpURLConnection.setDoInput(true);
                // 允许输出流
                httpURLConnection.setDoOutput(true);
                // 不允许使用缓存
                httpURLConnection.setUseCaches(false);
                // 请求方式
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
                httpURLConnection.setRequestProperty("Charset", "UTF-8");
                // 设置内容类型和边界
                httpURLConnection.setRequestProperty("Content-Type",
                        CONTENT_TYPE + ";boundary=" + BOUNDARY);
                DataOutputStream dos = new DataOutputStream(
                        httpURLConnection.getOutputStream());
                // For paths "/sdcard/a.jpg" and "b.png" the body is "--" + BOUNDARY, CRLF, a
                // Content-Disposition line naming "a.jpg", a blank line, the bytes of a.jpg, CRLF,
                // then the same for "b.png", then the closing delimiter; every part uses the field
                // name file, and an empty array sends only the closing delimiter.
                for (int i = 0; i < rawContent.length; i++) {
                    String fullName = rawContent[i];
                    // The filename is the part after the last "/", so "/sdcard/a.jpg" is sent as
                    // "a.jpg"; a path with no "/" is sent whole.
                    String name = fullName.substring(fullName.lastIndexOf("/") + 1);
                    StringBuffer sb = new StringBuffer();
                    sb.append(PREFIX);
                    sb.append(BOUNDARY);
                    sb.append(LINE_END);
                    sb
                            .append("Content-Disposition: form-data; name=file; filename=\""
                                    + name + "\"" + LINE_END);
                    sb.append(LINE_END);
                    dos.writeBytes(sb.toString());
                    // A missing or unreadable file throws FileNotFoundException, an IOException,
                    // so the whole upload ends as NETWORK_IO_ERROR with the earlier parts already
                    // written to the stream.
                    FileInputStream is = new FileInputStream(fullName);
                    try {
                        byte[] bytes = new byte[1024];
                        int len = 0;
                        // The CRLF written after the data is required before the next delimiter
                        // line.
                        while ((len = is.read(bytes)) != -1) {
                            dos.write(bytes, 0, len);
                        }
                        dos.writeBytes(LINE_END);
                    } finally {
                        is.close();
                    }

                }
                // 请求结束标志
                dos.writeBytes(PREFIX + BOUNDARY + PREFIX + LINE_END);
                dos.flush();

                int responseCode = httpURLConnection.getResponseCode();
                ZLog.e("jordan", "" + responseCode);

                // Only 200 counts as success; any other code, including other 2xx and 3xx, goes to
                // the else branch and is reported as SERVER_ERROR.
                if (responseCode == 200) {
                    // The header is lowercased and trimmed first, so "GZIP" or " gzip " also take
                    // the decompressing path; a missing header takes the plain path.
                    if (httpURLConnection.getContentEncoding() != null && httpURLConnection.getContentEncoding().toLowerCase().trim().equals("gzip")) {
                        try {
                            InputStream inputStream = httpURLConnection.getInputStream();
                            GZIPInputStream gzipInputStream = new GZIPInputStream(inputStream);
                            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                            byte[] buffer = new byte[1024];
                            int readByte = -1;
                            while ((readByte = gzipInputStream.read(buffer)) != -1) {
                                outputStream.write(buffer, 0, readByte);
                            }
                            // The whole reply is collected before decoding, so a UTF-8 character
                            // split across two 1024-byte reads still decodes correctly.
                            result.result = new String(outputStream.toByteArray(), "UTF-8");
                            result.code = ResponseHolder.SUCCESS_RESPONSE;
                            try {
                                outputStream.close();
                                gzipInputStream.close();
                                inputStream.close();
                            } catch (Exception e) {
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            result.code = ResponseHolder.NETWORK_IO_ERROR;
                        }
                    } else {
                        try {
                            InputStream inputStream = httpURLConnection.getInputStream();
                            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                            byte[] buffer = new byte[1024];
                            int readByte = -1;
                            while ((readByte = inputStream.read(buffer)) != -1) {
                                outputStream.write(buffer, 0, readByte);
                            }
                            result.result = new String(outputStream.toByteArray(), "UTF-8");
                            result.code = ResponseHolder.SUCCESS_RESPONSE;
                            try {
                                outputStream.close();
                                inputStream.close();
                            } catch (Exception e) {
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            result.code = ResponseHolder.NETWORK_IO_ERROR;
                        }
                    }

                } else {
                    // For 4xx and 5xx the error stream is read once into a 128-byte buffer and
                    // closed, and its contents never reach the callback; codes below 400 go
                    // straight to SERVER_ERROR.
                    if (responseCode >= 400) {
                        InputStream is = httpURLConnection.getErrorStream();
                        // 服务器可能不返回错误内容
                        if (is != null) {
                            byte res[] = new byte[128];
                            is.read(res);
                            try {
                                is.close();
                            } catch (Exception e) {

                            }
                        }

                    }
                    result.code = ResponseHolder.SERVER_ERROR;
                    ZLog.e("jd", "ApiConstants:" + "服务器遇到404、500等异常");

                }
                return result;
            } catch (MalformedURLException e) {
                result.code = ResponseHolder.NETWORK_IO_ERROR;
                e.printStackTrace();
                return result;
            } catch (IOException e) {
                result.code = ResponseHolder.NETWORK_IO_ERROR;
                e.printStackTrace();
                return result;
            } finally {
                // Runs on every exit, including the error returns, after the value to return has
                // been fixed.
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            }
        }


        /**
         * Runs on the main thread only if the task was not cancelled. With a null callback the
         * result is dropped, and any exception thrown by a callback is caught and logged here
         * instead of reaching the main thread.
         */
        @Override
        protected void onPostExecute(ResponseHolder result) {

            try {
                if (result.code == ResponseHolder.NETWORK_IO_ERROR) {
                    if (callback != null)
                        callback.onNetworkError();
                } else if (result.code == ResponseHolder.SERVER_ERROR) {
                    if (callback != null) {
                        callback.onServerError();
                    }
                } else if (result.code == ResponseHolder.SUCCESS_RESPONSE) {

                    if (callback != null) {
                        callback.onResponse(result.result);
                    }
                }
            } catch (Exception e) {
                ZLog.e(e.toString());
                ZLog.e(TAG, "error in " + TAG + " class");
            }

        }

        /**
         * Becomes true only after onPostExecute or onCancelled has run, not as soon as the
         * background work ends.
         */
        public boolean isFinished() {
            return getStatus() == Status.FINISHED;
        }
    }

    public interface UpDownloadCallback {
        void onNetworkError();

        void onServerError();

        void onResponse(String result);
    }

    /**
     * code starts at 0, which equals SUCCESS_RESPONSE, so every branch of doInBackground sets it
     * explicitly; result stays null unless the request succeeded.
     */
    static class ResponseHolder {
        static int NETWORK_IO_ERROR = 1;
        static int SERVER_ERROR = 2;
        static int SUCCESS_RESPONSE = 0;
        int code;
        String result;
    }

}
