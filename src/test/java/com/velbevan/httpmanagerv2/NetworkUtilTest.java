/*
 * Tests NetworkUtil.requestApi, which posts a body to ApiConstants.API_BASE with action and
 * version headers and reports through one of three callbacks. Invalid arguments make it return
 * null, with no request and no callback. A 200 reply reaches onApiResponse as text, gzip-decoded
 * when the response carries Content-Encoding gzip. An HTTP 500 ends in onServerError, and a port
 * with no listener ends in onNetworkError. Each test swaps the static base URL to a fresh
 * LocalHttp and puts the earlier value back afterwards.
 */
package com.velbevan.httpmanagerv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilTest {
    private LocalHttp http;
    private final String savedBase = ApiConstants.API_BASE;

    /** Records which callback came, with the reply text. */
    static class Recorder implements NetworkUtil.HttpCallback {
        /**
         * Holds "network", "server" or "ok" depending on which callback ran, or null before any;
         * volatile so the polling test thread sees the write.
         */
        volatile String outcome;
        volatile String result;

        @Override
        public void onNetworkError() {
            outcome = "network";
        }

        @Override
        public void onServerError() {
            outcome = "server";
        }

        @Override
        public void onApiResponse(String result) {
            this.result = result;
            outcome = "ok";
        }
    }

    @Before
    public void setUp() throws Exception {
        http = new LocalHttp();
        ApiConstants.API_BASE = http.url("/do");
    }

    @After
    public void tearDown() {
        http.stop();
        ApiConstants.API_BASE = savedBase;
    }

    @Test
    public void refusesEmptyActionOrBodyAndSendsNothing() throws Exception {
        Recorder cb = new Recorder();
        // An empty or null action, an empty body and a version of 0 are each refused before
        // anything is sent.
        assertNull(NetworkUtil.requestApi("", 1, "{\"a\":1}", cb));
        assertNull(NetworkUtil.requestApi(null, 1, "{\"a\":1}", cb));
        assertNull(NetworkUtil.requestApi("appConfig", 1, "", cb));
        assertNull(NetworkUtil.requestApi("appConfig", 0, "{\"a\":1}", cb));
        // No reply is awaited here, so a short pause gives any request that did start time to
        // reach the server before the checks.
        Thread.sleep(200);
        assertTrue(http.received.isEmpty());
        assertNull(cb.outcome);
    }

    @Test
    public void successHandsOverTheBodyPlainOrGzipped() throws Exception {
        http.reply = "{\"message\":{\"code\":1}}".getBytes(StandardCharsets.UTF_8);
        Recorder plain = new Recorder();
        NetworkUtil.requestApi("appConfig", 1, "{\"body\":{}}", plain);
        LocalHttp.waitFor(() -> plain.outcome != null);
        assertEquals("ok", plain.outcome);
        assertEquals("{\"message\":{\"code\":1}}", plain.result);
        assertEquals("appConfig", http.received.get(0).action);
        assertEquals("1", http.received.get(0).version);
        assertEquals("{\"body\":{}}", http.received.get(0).body);

        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
            // The non-ASCII text checks that the decoded bytes are read back as UTF-8.
            gz.write("{\"data\":\"压缩\"}".getBytes(StandardCharsets.UTF_8));
        }
        http.reply = zipped.toByteArray();
        http.contentEncoding = "gzip";
        Recorder gzip = new Recorder();
        NetworkUtil.requestApi("appConfig", 1, "{\"body\":{}}", gzip);
        LocalHttp.waitFor(() -> gzip.outcome != null);
        assertEquals("{\"data\":\"压缩\"}", gzip.result);
    }

    @Test
    public void httpErrorIsServerError() throws Exception {
        http.status = 500;
        http.reply = "oops".getBytes(StandardCharsets.UTF_8);
        Recorder cb = new Recorder();
        NetworkUtil.requestApi("appConfig", 1, "{}", cb);
        LocalHttp.waitFor(() -> cb.outcome != null);
        assertEquals("server", cb.outcome);
    }

    @Test
    public void unreachableServerIsNetworkError() throws Exception {
        // closedUrl hands out a port that was just released, so the connection is refused and no
        // HTTP status ever arrives.
        ApiConstants.API_BASE = LocalHttp.closedUrl();
        Recorder cb = new Recorder();
        NetworkUtil.requestApi("appConfig", 1, "{}", cb);
        LocalHttp.waitFor(() -> cb.outcome != null);
        assertEquals("network", cb.outcome);
    }
}
