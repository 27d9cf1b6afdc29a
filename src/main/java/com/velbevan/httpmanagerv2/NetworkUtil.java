/*
 * Posts a JSON string to ApiConstants.API_BASE and hands the UTF-8 reply to an HttpCallback.
 * requestApi checks its arguments and then runs an AsyncHttpRequest on mThreadPoolExecutor, a pool
 * that ImageUploader also uses. doInBackground fills a ResponseHolder on a pool thread, and
 * onPostExecute turns its code into one callback on the main thread. The action and version travel
 * as request headers, and the returned request can be stopped with stopRequest.
 */
package com.velbevan.httpmanagerv2;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.velbevan.pinshe.util.ZLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

public class NetworkUtil {

    private static int corePoolSize = 20;
    private static int maximumPoolSize = 50;
    private static int keepAliveTime = 10;
    private static BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(
            maximumPoolSize);
    /**
     * Each of the first 20 tasks gets its own thread and the next 50 wait in the queue; only then
     * are extra threads started, up to 50. A task that arrives with 50 threads busy and 50 queued
     * is rejected by the default handler, which throws RejectedExecutionException out of
     * executeOnExecutor. Threads above the core 20 exit after 10 idle seconds.
     */
    public static Executor mThreadPoolExecutor = new ThreadPoolExecutor(corePoolSize,
            maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, workQueue);


    /**
     * May return null, as described below, so a caller has to check before calling stopRequest or
     * isFinished.
     */
    public static AsyncHttpRequest requestApi(String action, int version, String rawContent, HttpCallback callback) {
        return requestApi(ApiConstants.API_BASE, action, version, rawContent, callback);
    }


    private static AsyncHttpRequest requestApi(String url, String action, int version, String rawContent, HttpCallback callback) {
        AsyncHttpRequest request = null;
        // Returns null without contacting the server or calling the callback when the version is
        // below 1 or the action is null or empty; for example, version 0 yields null.
        if (version < 1 || TextUtils.isEmpty(action)) {
            return request;
        }
        // A null or empty JSON body also yields null with no callback.
        if (TextUtils.isEmpty(rawContent)) {
            return request;
        }
        request = new AsyncHttpRequest(url, action, version, rawContent, callback);
        request.executeOnExecutor(mThreadPoolExecutor);
        return request;
    }


    public static class AsyncHttpRequest extends AsyncTask<Void, Void, ResponseHolder> {
        String rawContent;
        String url;
        /**
         * Volatile since it is set on the pool thread and read by stopRequest from another thread.
         */
        volatile HttpURLConnection connect;
        HttpCallback callback;
        String headerAction;
        int headerVersion;

        /**
         * cancel(true) means onPostExecute never runs, and disconnect breaks off socket I/O that
         * an interrupt cannot stop.
         */
        public void stopRequest() {
            this.cancel(true);
            if (connect != null) {
                try {
                    connect.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public AsyncHttpRequest(String url, String action, int version,
                                String rawContent, HttpCallback callback) {
            this.url = url;
            this.rawContent = rawContent;
            this.callback = callback;
            this.headerAction = action;
            this.headerVersion = version;
        }

        @Override
        protected ResponseHolder doInBackground(Void... params) {
            ResponseHolder result = new ResponseHolder();
            try {
                URL connectUrl = new URL(url);

                connect = (HttpURLConnection) connectUrl
                        .openConnection();
                // A static setting: it changes the default that HttpURLConnection objects created
                // after this call start with, for the whole process.
                HttpURLConnection.setFollowRedirects(false);// 设置不自动重定向
                connect.addRequestProperty("action", headerAction);
                connect.addRequestProperty("version", Integer
                        .toString(headerVersion));
                // Because gzip is asked for explicitly, the reply may arrive compressed, which the
                // 200 branch detects through Content-Encoding.
                connect.addRequestProperty("Accept-Encoding", "gzip");
                connect.addRequestProperty("Accept", "*/*");
                connect.addRequestProperty("Content-Type", "application/json;charset=UTF-8");
                // Both limits are 30 seconds; when one expires, a SocketTimeoutException, which is
                // an IOException, ends the request as NETWORK_IO_ERROR.
                connect.setReadTimeout(30000);
                connect.setConnectTimeout(30000);
                connect.setUseCaches(false);
                connect.setDefaultUseCaches(false);
                connect.setDoOutput(true);
                connect.setDoInput(true);
                connect.setRequestMethod("POST");
                // Must follow all header and method settings because getOutputStream opens the
                // connection; the connect() call after it is then ignored, since the connection is
                // already open.
                writeToOutputStream(connect, rawContent);
                connect.connect();

                int responseCode = connect.getResponseCode();
                ZLog.e("jordan", "" + responseCode);
                // Only 200 counts as success; codes such as 204 or 3xx are reported as
                // SERVER_ERROR.
                if (responseCode == 200) {
                    // Lowercased and trimmed, so "GZIP" matches; the full reply is buffered before
                    // UTF-8 decoding, so multi-byte characters split across reads decode
                    // correctly.
                    if (connect.getContentEncoding() != null && connect.getContentEncoding().toLowerCase().trim().equals("gzip")) {
                        try {
                            InputStream inputStream = connect.getInputStream();
                            GZIPInputStream gzipInputStream = new GZIPInputStream(inputStream);
                            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                            byte[] buffer = new byte[1024];
                            int readByte = -1;
                            while ((readByte = gzipInputStream.read(buffer)) != -1) {
                                outputStream.write(buffer, 0, readByte);
                            }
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
                            InputStream inputStream = connect.getInputStream();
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
                    // For 4xx and 5xx replies, at most 128 bytes of the error body are read before
                    // the stream is closed, and the text is not passed on.
                    if (responseCode >= 400) {
                        InputStream is = connect.getErrorStream();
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
                // Runs on every exit, after the return value has been fixed.
                if (connect != null) {
                    connect.disconnect();
                }
            }

        }

        /**
         * Encodes as UTF-8 to match the charset in Content-Type, then closes the stream, which
         * ends the request body before getResponseCode reads the reply.
         */
        private void writeToOutputStream(HttpURLConnection connection, String data) throws IOException {
            OutputStream outputStream = connection.getOutputStream();
            byte[] send = data.getBytes("UTF-8");
            outputStream.write(send);
            outputStream.flush();
            outputStream.close();
        }


        /**
         * Delivery on the main thread, skipped after cancellation. Only a NullPointerException
         * from the callback is caught; any other exception propagates.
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
                        callback.onApiResponse(result.result);
                    }
                }
            } catch (NullPointerException e) {
                ZLog.e(e.toString());
                ZLog.e("jd",
                        "ApiConstants request callback operate on a destroyed Activity");
            }

        }

        /**
         * True only after onPostExecute or onCancelled has run.
         */
        public boolean isFinished() {
            return getStatus() == Status.FINISHED;
        }
    }

    public interface HttpCallback {
        void onNetworkError();

        void onServerError();

        void onApiResponse(String result);
    }

    /**
     * code starts at 0, equal to SUCCESS_RESPONSE, so doInBackground sets it on every path; result
     * is non-null only on success.
     */
    static class ResponseHolder {
        static int NETWORK_IO_ERROR = 1;
        static int SERVER_ERROR = 2;
        static int SUCCESS_RESPONSE = 0;
        int code;
        String result;
    }

}
