/*
 * Runs FileDownloader against a LocalHttp server on loopback and checks its cache and error paths.
 * A first download writes the reply to a file whose path comes back through onResponse. A second
 * call for the same URL returns null and answers from that file with no new request. Once the
 * file's modification time is pushed back 31 minutes, the URL is fetched again to the same path. A
 * 404 with no body must end in a failure callback and no path. Each URL carries System.nanoTime()
 * so that a file cached by an earlier run is never reused.
 */
package com.velbevan.httpmanagerv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {
    private LocalHttp http;

    /** Keeps the path handed to onResponse. */
    static class Recorder implements FileDownloader.FileDownloadCallback {
        /**
         * Set from a callback and read by the test's polling loop; volatile so the poll sees the
         * write.
         */
        volatile String path;
        volatile boolean failed;

        @Override
        public void onNetworkError() {
            failed = true;
        }

        @Override
        public void onServerError() {
            failed = true;
        }

        @Override
        public void onResponse(String filepath) {
            path = filepath;
        }
    }

    @Before
    public void setUp() throws Exception {
        http = new LocalHttp();
        http.reply = "portrait-bytes".getBytes(StandardCharsets.UTF_8);
    }

    @After
    public void tearDown() {
        http.stop();
    }

    private String download(String url) throws Exception {
        Recorder cb = new Recorder();
        assertNotNull(FileDownloader.startDownload(url, cb));
        // Waiting on failure too lets a failed download end the wait at once, so the assertion
        // below reports it instead of a timeout.
        LocalHttp.waitFor(() -> cb.path != null || cb.failed);
        assertNotNull(cb.path);
        return cb.path;
    }

    @Test
    public void freshCachedFileIsReusedAndStaleOneFetchedAgain() throws Exception {
        String url = http.url("/portrait-" + System.nanoTime() + ".png");
        String path = download(url);
        assertEquals("portrait-bytes", new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));

        Recorder cached = new Recorder();
        // Null means no download was started; the callback must already have run by the time this
        // call returns, since cached.path is checked without waiting.
        assertNull(FileDownloader.startDownload(url, cached));
        assertEquals(path, cached.path);
        assertEquals(1, http.received.size());

        new File(path).setLastModified(System.currentTimeMillis() - 31 * 60 * 1000L);
        assertEquals(path, download(url));
        assertEquals(2, http.received.size());
    }

    @Test
    public void missingFileWithoutBodyIsServerError() throws Exception {
        http.status = 404;
        http.reply = new byte[0];
        Recorder cb = new Recorder();
        FileDownloader.startDownload(http.url("/gone-" + System.nanoTime() + ".png"), cb);
        LocalHttp.waitFor(() -> cb.failed || cb.path != null);
        assertTrue(cb.failed);
        assertNull(cb.path);
    }
}
