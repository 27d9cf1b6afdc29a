/*
 * Robolectric tests that drive the app through the AppHost rule. An update offer in the stored
 * config leads into DownloadActivity, and a browser link asks for storage permission before
 * downloading. List rows pause, resume and are deleted in edit mode, and a row with no known size
 * shows an empty bar. Downloads land in the app's external Downloads folder and are compared with
 * the copies under /serverdata/files on the test classpath.
 */
package com.ixvivel.browser.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.text.format.DateFormat;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.velbevan.pinshe.AppHost;
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.UserManager;
import com.velbevan.pinshe.WebviewActivity;
import com.velbevan.pinshe.util.GlobalUtil;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

/** Downloads from the start: the update dialog, a link in the in-app browser, and the list. */
@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {
    private static final String APK = "pinshe-update.apk";
    @Rule
    public final AppHost host = new AppHost();

    private File downloaded(String name) {
        return new File(host.app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), name);
    }

    /**
     * Returns the exact bytes the test server hands out for name, so downloads can be compared
     * byte for byte.
     */
    private static byte[] served(String name) throws Exception {
        try (InputStream in = DownloadActivityTest.class.getResourceAsStream("/serverdata/files/" + name)) {
            return in.readAllBytes();
        }
    }

    /**
     * Returns the list's laid-out child at position, so it only reaches rows that are on screen.
     */
    private View row(int position) {
        return ((ListView) host.top().findViewById(R.id.download_list)).getChildAt(position);
    }

    @Test
    public void updateDialogDownloadsTheServedPackageAndTheListOpensSharesAndLocatesIt() throws Exception {
        // Granted up front so no permission request interrupts the update download; the second
        // test covers the request.
        shadowOf(host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        host.main(null);
        host.settle(1000);
        // The first launch is taken off the stack and driven through pause, stop and destroy, so
        // the next launch starts fresh and reads the config changed below.
        host.stack.remove(0).pause().stop().destroy();
        // an update offer as appConfig announces one (the seed's is off); the second entry shows it
        JSONObject config = new JSONObject(UserManager.getConfigInfo(host.app));
        config.getJSONObject("androidUpdateConfig").put("normalUpdate", true);
        UserManager.insertConfigInfo(host.app, config.toString());
        host.main(null);
        assertTrue(host.texts().toString(), host.texts().contains("新版本：修复了一些问题，体验更流畅。"));
        host.tap("立即更新");
        assertTrue(host.top() instanceof DownloadActivity);
        // Polls until a row shows the file name and its 192-byte size, meaning the download
        // finished and the list refreshed.
        host.waitFor(() -> host.texts().contains(APK) && host.texts().contains("192 B"));
        String today = DateFormat.format("yyyy/MM/dd", System.currentTimeMillis()).toString();
        // Some row text must begin with today's date in yyyy/MM/dd form.
        assertTrue(host.texts().stream().anyMatch(t -> t.startsWith(today)));
        assertArrayEquals(served(APK), Files.readAllBytes(downloaded(APK).toPath()));

        // a tap hands the file to the installer through the FileProvider
        row(0).performClick();
        Intent open = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, open.getAction());
        assertEquals("application/vnd.android.package-archive", open.getType());
        Uri uri = open.getData();
        // The data is a content URI under the app's provider authority, not a file path.
        assertEquals("com.velbevan.pinshe.uniqueflag.zhuanfan.provider", uri.getAuthority());
        // Querying that URI returns the display name and the 192-byte size, proving it resolves to
        // the downloaded file.
        try (Cursor c = host.app.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(APK, c.getString(c.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
            assertEquals(192, c.getLong(c.getColumnIndexOrThrow(OpenableColumns.SIZE)));
        }

        // long-press: share, then show the path
        assertTrue(row(0).performLongClick());
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(menu).clickOnItem(0);
        Intent share = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser wraps a send intent whose stream is the same provider URI as the install
        // intent.
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
        row(0).performLongClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        host.settle(300);
        // The path check runs after the UI settles, since the text appears only after the menu
        // choice is handled.
        assertTrue(host.texts().toString(), host.texts().contains(downloaded(APK).getAbsolutePath()));
    }

    @Test
    public void aLinkInTheBrowserWaitsForTheStoragePermission() throws Exception {
        String url = host.server.mallBase() + "files/" + APK;
        GlobalUtil.openPageWebview(host.app, host.server.mallBase() + "pages/help.html", "帮助");
        host.settle(500);
        WebviewActivity page = (WebviewActivity) host.top();
        WebView web = page.findViewById(R.id.page_webview);
        // Simulates the WebView reporting a 192-byte download with an empty user agent, content
        // disposition and MIME type.
        shadowOf(web).getDownloadListener().onDownloadStart(url, "", "", "", 192);
        String[] asked = shadowOf(page).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        int code = shadowOf(page).getLastRequestedPermission().requestCode;

        // refused: nothing is downloaded
        page.onRequestPermissionsResult(code, asked, new int[]{PackageManager.PERMISSION_DENIED});
        host.settle(500);
        assertTrue(host.top() == page);

        shadowOf(host.app).grantPermissions(asked);
        // Granting both in the shadow and through the callback releases the held download, which
        // opens the list and writes all 192 bytes.
        page.onRequestPermissionsResult(code, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        host.settle(500);
        assertTrue(host.top() instanceof DownloadActivity);
        host.waitFor(() -> downloaded(APK).length() == 192 && host.texts().contains("192 B"));
    }

    @Test
    public void runningRowsPauseAndResumeAndEditModeDeletesTheChosenRows() throws Exception {
        DownloadManager manager = DownloadManager.instance(host.app);
        // A real download of report.png runs beside the row inserted below.
        manager.startDownload(null, host.server.mallBase() + "files/report.png", "", "", "");
        // a download that is under way, half done
        ContentValues running = new ContentValues();
        running.put(Downloads.Impl.COLUMN_URI, host.server.mallBase() + "files/" + APK);
        running.put(Downloads.Impl.COLUMN_TITLE, APK);
        running.put(Downloads.Impl.COLUMN_STATUS, Downloads.Impl.STATUS_RUNNING);
        running.put(Downloads.Impl.COLUMN_CURRENT_BYTES, 96);
        running.put(Downloads.Impl.COLUMN_TOTAL_BYTES, 192);
        running.put(Downloads.Impl.COLUMN_SPEED, 2050);
        // Inserting straight into the provider creates the row with no transfer behind it; the
        // later resume starts a real one.
        host.app.getContentResolver().insert(Downloads.Impl.ALL_DOWNLOADS_CONTENT_URI, running);
        GlobalUtil.openDownloadActivity(host.app);
        host.settle(500);
        host.waitFor(() -> host.texts().contains("report.png"));
        // 2050 B/s shows as "2.05 kB/s", so speeds use 1000-byte units, and 96 of 192 bytes gives
        // progress 50.
        assertTrue(host.texts().toString(), host.texts().contains("2.05 kB/s"));
        assertTrue(host.texts().contains("96 B/192 B"));
        assertEquals(50, ((ProgressBar) row(0).findViewById(R.id.download_progress)).getProgress());

        // Row 0 is the inserted APK row. Its operation button first pauses it, then resumes it,
        // and the resume downloads the whole 192-byte file.
        row(0).findViewById(R.id.download_operation).performClick();
        host.waitFor(() -> host.texts().contains("已暂停"));
        row(0).findViewById(R.id.download_operation).performClick();
        host.waitFor(() -> downloaded(APK).length() == 192 && host.texts().contains("192 B"));

        // edit mode: deleting with nothing chosen keeps both; then the chosen row goes with its file
        host.tap("编辑");
        host.top().findViewById(R.id.download_list_delete).performClick();
        host.settle(300);
        assertEquals(2, ((ListView) host.top().findViewById(R.id.download_list)).getCount());
        row(0).performClick();
        // In edit mode a tap selects the row, and the header counts one chosen row.
        assertTrue(host.texts().contains("已选择1项"));
        host.top().findViewById(R.id.download_list_delete).performClick();
        host.waitFor(() -> ((ListView) host.top().findViewById(R.id.download_list)).getCount() == 1);
        assertFalse(downloaded(APK).exists());
        // The other row and its file are untouched by the delete.
        assertTrue(host.texts().contains("report.png"));
        assertTrue(downloaded("report.png").exists());
    }

    @Test
    public void aRowWhoseSizeIsNotKnownYetShowsNoProgress() {
        ContentValues paused = new ContentValues();
        paused.put(Downloads.Impl.COLUMN_URI, host.server.mallBase() + "files/" + APK);
        paused.put(Downloads.Impl.COLUMN_TITLE, APK);
        paused.put(Downloads.Impl.COLUMN_STATUS, Downloads.Impl.STATUS_PAUSED_BY_APP);
        // A total of 0 means the size is not known yet, and the bar must then stay at 0.
        paused.put(Downloads.Impl.COLUMN_TOTAL_BYTES, 0);
        host.app.getContentResolver().insert(Downloads.Impl.ALL_DOWNLOADS_CONTENT_URI, paused);
        GlobalUtil.openDownloadActivity(host.app);
        host.waitFor(() -> host.texts().contains(APK));
        assertEquals(0, ((ProgressBar) row(0).findViewById(R.id.download_progress)).getProgress());
    }
}
