/*
 * Covers SettingActivity and the screens it opens. Rows open WebviewActivity on URLs from the
 * synced config, and the account rows appear only when logged in. Logout clears the user,
 * broadcasts once and leaves IM. Account deletion makes the server reject the old token, and About
 * offers a newer build and starts its download. setUp fetches the config and keeps it as JSON,
 * both to compare URLs and to change it for the update test.
 */
package com.velbevan.pinshe.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixvivel.browser.download.DownloadActivity;
import com.ixvivel.browser.download.Downloads;
import com.tencent.imsdk.v2.V2TIMManager;
import com.velbevan.pinshe.AppHost;
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.UserManager;
import com.velbevan.pinshe.WebviewActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;

/** Settings and the screens it opens: the config's pages, About, logout, account deletion. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    @Rule
    public final AppHost host = new AppHost();
    private JSONObject config;

    @Before
    public void setUp() throws Exception {
        // The config sync is asynchronous, and the settle lets it store the JSON that
        // getConfigInfo returns.
        UserManager.syncConfigInfoAgain();
        host.settle(500);
        config = new JSONObject(UserManager.getConfigInfo(host.app));
    }

    /** Taps a row; returns the URL of the page it opened, then goes back. */
    private String open(String row) {
        // Checks that the opened page is a WebviewActivity titled with the row text. The page is
        // finished before its URL is returned, so the settings screen is on top for the next row.
        host.tap(row);
        Activity page = host.top();
        assertTrue(page instanceof WebviewActivity);
        assertTrue(host.texts().contains(row));
        page.finish();
        host.settle(300);
        return page.getIntent().getStringExtra(WebviewActivity.KEY_URL);
    }

    @Test
    public void rowsOpenTheConfigsPagesAndAbout() throws Exception {
        host.login("13800138000");
        host.open(SettingActivity.class);
        assertEquals(config.getString("protocolUrlUser"), open("用户协议"));
        assertEquals(config.getString("protocolUrlPrivate"), open("隐私政策"));
        String feedback = open("意见反馈");
        // The feedback URL is the config template with "%1$s" filled in. Everything after the
        // first "=" is JSON carrying the logged-in userId, u1.
        assertTrue(feedback.startsWith(config.getString("urlFeedback").replace("%1$s", "")));
        assertEquals("u1", new JSONObject(feedback.substring(feedback.indexOf("=") + 1)).getString("userId"));
        host.tap("关于我们");
        assertTrue(host.top() instanceof AboutActivity);
    }

    @Test
    public void loggedOutTheAccountRowsAreHidden() {
        // Without a login, neither the logout row nor the delete-account row is shown.
        host.open(SettingActivity.class);
        assertFalse(host.texts().contains("退出登录"));
        assertFalse(host.texts().contains("注销账号"));
    }

    @Test
    public void logoutClearsTheUserBroadcastsAndLeavesIm() throws Exception {
        // Logging in through the main screen also logs u1 into IM after a settle.
        MainActivity main = host.main("13800138000");
        host.settle(1000);
        assertEquals("u1", V2TIMManager.getInstance().getLoginUser());
        int[] loggedOut = {0};
        // The receiver counts broadcasts on the logout action, so the test can assert exactly one.
        LocalBroadcastManager.getInstance(host.app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loggedOut[0]++;
            }
        }, new IntentFilter("com.velbevan.pinse.loginout"));
        // A stored link channel must be reset to "" by logout.
        UserManager.putLinkChannel(host.app, "wx");
        host.open(SettingActivity.class);
        host.tap("退出登录");
        assertTrue(host.texts().contains("确定要退出吗？"));
        host.tap("确定");
        assertFalse(UserManager.isUserLogin());
        assertEquals("", UserManager.getLinkChannel(host.app));
        assertEquals(1, loggedOut[0]);
        assertNull(V2TIMManager.getInstance().getLoginUser());
        // After logout the settings screen closes and the earlier MainActivity is on top again.
        assertEquals(main, host.top());
    }

    /** The server's answer code to findUserBaseInfo with this token. */
    private String userInfoWith(String token) throws Exception {
        // Calls the fake server directly with only a token and returns message.code from its JSON
        // answer.
        return host.call("findUserBaseInfo", "{\"baseInfo\":{\"token\":\"" + token + "\"}}").getAsJsonObject("message").get("code").getAsString();
    }

    @Test
    public void confirmingDeletionClearsTheUserAndTheServerForgetsTheToken() throws Exception {
        host.login("13900139000");
        String token = UserManager.getUserToken();
        // The server answers "1" for the live token before deletion and "1002" for the same token
        // after it.
        assertEquals("1", userInfoWith(token));
        host.open(QuitUserActivity.class);
        // Deletion takes two taps of "确认注销": the first opens the warning dialog and the second
        // confirms.
        host.tap("确认注销");
        assertTrue(host.texts().contains("确定要注销账号吗？注销后无法恢复。"));
        host.tap("确认注销");
        assertFalse(UserManager.isUserLogin());
        assertEquals("", UserManager.getUserId());
        assertFalse(host.top() instanceof QuitUserActivity);
        assertEquals("1002", userInfoWith(token));
    }

    @Test
    public void aboutOffersANewerBuildAndStartsItsDownload() throws Exception {
        // The stored config now announces an update with versionCode 13 and a download URL on the
        // fake mall server. About compares it with the installed build, shown as "Version
        // 1.10.0", and shows the update badge.
        String apk = host.server.mallBase() + "files/app.apk";
        config.put("androidUpdateConfig", new JSONObject().put("normalUpdate", true).put("versionCode", 13)
                .put("updateContent", "修复问题").put("downloadUrl", apk));
        UserManager.insertConfigInfo(host.app, config.toString());
        // Write-storage permission is granted first, because starting the download needs it.
        shadowOf(host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AboutActivity a = host.open(AboutActivity.class);
        assertTrue(host.texts().contains("Version  1.10.0"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.need_update_iv).getVisibility());

        host.tap("检查更新");
        assertTrue(host.texts().contains("修复问题"));
        host.tap(host.app.getString(R.string.update_dialog_ensurebtn_text));
        assertTrue(host.top() instanceof DownloadActivity);
        // The confirmed update starts DownloadActivity, and the first row in the download provider
        // holds the APK URL.
        try (Cursor c = host.app.getContentResolver().query(Downloads.Impl.ALL_DOWNLOADS_CONTENT_URI,
                new String[]{Downloads.Impl.COLUMN_URI}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(apk, c.getString(0));
        }
    }
}
