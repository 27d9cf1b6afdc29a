/*
 * Runs DownloadManager against a real HTTP server on loopback and a DownloadProvider registered in
 * Robolectric, then reads rows back through the ContentResolver. One test downloads the same URL
 * twice and removes one row. The other pauses a download midway while the server holds back the
 * second half, then checks that resuming requests only the missing bytes with a Range header.
 */
package com.ixvivel.browser.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Environment;

import com.ixvivel.browser.download.downloadprovider.DownloadProvider;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** Downloads from a local HTTP server into the app's download folder. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    private static final int SIZE = 64 * 1024;
    private static final int HALF = SIZE / 2;
    /**
     * Filled with (byte)(i * 31), a pattern that shifts with position (i = 9 gives 279, stored as
     * 23), so bytes written at the wrong offset fail the array comparison.
     */
    private final byte[] body = new byte[SIZE];
    /** /slow.bin sends half its body, then waits for this. */
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * Written on a server thread and read on the test thread, hence volatile.
     */
    private volatile String rangeSeen;
    private HttpServer server;
    private Context context;
    private ContentResolver resolver;
    private DownloadManager manager;

    @Before
    public void setUp() throws IOException {
        for (int i = 0; i < SIZE; i++) {
            body[i] = (byte) (i * 31);
        }
        // Port 0 lets the system pick a free port, which url() reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        // A cached pool gives each exchange its own thread, so a /slow.bin handler blocked on the
        // latch cannot hold up the resume request.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        // Registers the provider under the Downloads authority, so the resolver and the manager
        // reach it.
        Robolectric.setupContentProvider(DownloadProvider.class, Downloads.AUTHORITY);
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
        manager = DownloadManager.instance(context);
    }

    @After
    public void tearDown() {
        // Releasing the latch lets a handler still blocked in /slow.bin finish before the server
        // stops with no grace period.
        release.countDown();
        server.stop(0);
    }

    private void serve(HttpExchange ex) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        try {
            if (range != null) {
                rangeSeen = range;
                // Only the open-ended form "bytes=N-" is parsed. "bytes=32768-" gives from =
                // 32768, a 206 with Content-Range "bytes 32768-65535/65536", and the remaining
                // 32768 bytes.
                int from = Integer.parseInt(range.substring("bytes=".length(), range.indexOf('-')));
                ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (SIZE - 1) + "/" + SIZE);
                ex.sendResponseHeaders(206, SIZE - from);
                ex.getResponseBody().write(body, from, SIZE - from);
            } else {
                ex.sendResponseHeaders(200, SIZE);
                OutputStream out = ex.getResponseBody();
                if (ex.getRequestURI().getPath().equals("/slow.bin")) {
                    out.write(body, 0, HALF);
                    // Flushing pushes the first half to the client before the wait, so it can
                    // reach the file on disk.
                    out.flush();
                    release.await(10, TimeUnit.SECONDS);
                    out.write(body, HALF, SIZE - HALF);
                } else {
                    out.write(body);
                }
            }
        } catch (InterruptedException | IOException e) {
            // the client went away (pause)
        } finally {
            ex.close();
        }
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * Returns the row's columns, or null once the row is gone; the cursor is closed on every path.
     */
    private ContentValues row(long id) {
        Cursor c = resolver.query(ContentUris.withAppendedId(Downloads.Impl.ALL_DOWNLOADS_CONTENT_URI, id),
                null, null, null, null);
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            ContentValues values = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(c, values);
            return values;
        } finally {
            c.close();
        }
    }

    private ContentValues waitForStatus(long id, int status) throws InterruptedException {
        // Polls up to 500 times at 20 ms, about 10 seconds, and fails with the last row seen.
        for (int i = 0; i < 500; i++) {
            ContentValues v = row(id);
            if (v != null && v.getAsInteger(Downloads.Impl.COLUMN_STATUS) == status) {
                return v;
            }
            Thread.sleep(20);
        }
        fail("status " + status + " not reached: " + row(id));
        return null;
    }

    private void assertComplete(ContentValues v, String name) throws IOException {
        // A finished row has both byte counts at SIZE, a _DATA path in the app's Downloads folder
        // under the expected name, and the same bytes as the body.
        assertEquals(SIZE, (long) v.getAsLong(Downloads.Impl.COLUMN_TOTAL_BYTES));
        assertEquals(SIZE, (long) v.getAsLong(Downloads.Impl.COLUMN_CURRENT_BYTES));
        File file = new File(v.getAsString(Downloads.Impl._DATA));
        assertEquals(new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), name), file);
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void downloadsIntoFolderAndRemoveDeletesOnlyTheChosenRow() throws Exception {
        long first = manager.startDownload(null, url("/file.bin"), "", "", "");
        ContentValues v1 = waitForStatus(first, 200);
        long second = manager.startDownload(null, url("/file.bin"), "", "", "");
        ContentValues v2 = waitForStatus(second, 200);
        assertComplete(v1, "file.bin");
        // The second download of the same URL gets a "-1" suffix instead of overwriting the first
        // file.
        assertComplete(v2, "file-1.bin");

        // Only the first id is removed, taking its row and file; the second row stays complete
        // with its file.
        manager.removeLongIds(true, new Long[]{first});
        assertNull(row(first));
        assertFalse(new File(v1.getAsString(Downloads.Impl._DATA)).exists());
        assertEquals(200, (int) row(second).getAsInteger(Downloads.Impl.COLUMN_STATUS));
        assertTrue(new File(v2.getAsString(Downloads.Impl._DATA)).exists());
    }

    @Test
    public void pauseThenResumeCompletesWithRangeRequest() throws Exception {
        long id = manager.startDownload(null, url("/slow.bin"), "", "", "");
        // wait until the first half is on disk
        File file = null;
        for (int i = 0; i < 500 && (file == null || file.length() < HALF); i++) {
            Thread.sleep(20);
            ContentValues v = row(id);
            String path = v == null ? null : v.getAsString(Downloads.Impl._DATA);
            file = path == null ? null : new File(path);
        }
        assertEquals(HALF, file.length());

        // Pausing before releasing the latch keeps the second half from arriving through the first
        // request.
        manager.pauseDownload(id);
        release.countDown();
        waitForStatus(id, 193);
        manager.continueDownload(id);

        assertComplete(waitForStatus(id, 200), "slow.bin");
        // The resumed request starting at byte 32768, together with the full-body comparison
        // above, shows the file was appended to rather than restarted.
        assertEquals("bytes=" + HALF + "-", rangeSeen);
    }
}
