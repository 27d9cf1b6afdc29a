/*
 * Robolectric tests for what MainActivity does on startup. setUp logs out of IM so each test
 * starts with no IM user, and launch() opens the main screen and settles for 1000 ms. Startup
 * stores the category data and shows a dot on the mine tab for a signed-in user. Signing in from
 * the main screen returns to it and logs into IM. An update is offered from the second entry on,
 * with a forced update that cannot be dismissed. The phone-state permission is requested only
 * while it is not granted.
 */
package com.velbevan.pinshe.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.view.View;

import com.tencent.imsdk.v2.V2TIMManager;
import com.velbevan.pinshe.AppHost;
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.UserManager;
import com.velbevan.pinshe.UserSettingsManager;
import com.velbevan.pinshe.util.GlobalUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The main screen's startup: sync, IM login after sign-in, update prompt, permission round. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public final AppHost host = new AppHost();

    @Before
    public void setUp() throws Exception {
        V2TIMManager.getInstance().logout(null);
    }

    private MainActivity launch() {
        MainActivity a = host.main(null);
        host.settle(1000);
        return a;
    }

    @Test
    public void startupStoresCategoriesAndShowsTheNewLetterDot() throws Exception {
        host.login("13800138000");
        MainActivity a = launch();
        JSONObject categories = new JSONObject(UserSettingsManager.getCategoryInfo(host.app));
        // The stored category JSON must carry a positive version and at least one category.
        assertTrue(categories.getInt("version") > 0);
        assertTrue(categories.getJSONArray("categories").length() > 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_mine).findViewById(R.id.img_red_circular).getVisibility());
    }

    @Test
    public void signingInFromTheMainScreenLogsIntoIm() throws Exception {
        MainActivity a = launch();
        // With no sign-in, startup leaves IM without a user.
        assertNull(V2TIMManager.getInstance().getLoginUser());
        GlobalUtil.openLoginActivity(a);
        host.settle(300);
        LoginActivity login = (LoginActivity) host.top();
        // Reuses LoginActivityTest's helpers to sign in through the real screen, so the code
        // printed by the server is used.
        LoginActivityTest.enterCode(host, login, LoginActivityTest.requestCode(host, login, "13800138000"));
        host.settle(1000);
        // After sign-in the same main instance is back on top, and IM now reports u1.
        assertSame(a, host.top());
        assertEquals("u1", V2TIMManager.getInstance().getLoginUser());
    }

    private void storeUpdateConfig(boolean forced) throws Exception {
        // Starts from the stored config and overwrites only the version and update fields, so the
        // other config values stay in place.
        JSONObject config = new JSONObject(UserManager.getConfigInfo(host.app));
        config.put("latestVersion", 1);
        config.put("androidUpdateConfig", new JSONObject().put("normalUpdate", !forced).put("forcedUpdate", forced)
                .put("versionCode", 13).put("updateContent", "新版本上线").put("downloadUrl", host.server.mallBase() + "files/app.apk"));
        UserManager.insertConfigInfo(host.app, config.toString());
    }

    @Test
    public void fromTheSecondEntryAnUpdateIsOfferedForcedOnesStay() throws Exception {
        // Records one earlier entry, so this launch counts as the second, from which the update is
        // offered.
        UserManager.addGoinMainActivityTimes(host.app);
        storeUpdateConfig(false);
        MainActivity a = launch();
        Dialog normal = ShadowDialog.getLatestDialog();
        assertTrue(host.texts().contains("新版本上线"));
        // A normal update's cancel button closes the dialog.
        normal.findViewById(R.id.dialog_common_cancel).performClick();
        assertFalse(normal.isShowing());

        // The first main screen is finished so the forced config is read by a fresh launch.
        a.finish();
        storeUpdateConfig(true);
        launch();
        Dialog forced = ShadowDialog.getLatestDialog();
        forced.findViewById(R.id.dialog_common_cancel).performClick();
        // Neither cancel nor back closes a forced update; the dialog stays and a toast explains
        // why.
        forced.onBackPressed();
        assertTrue(forced.isShowing());
        assertEquals(host.app.getString(R.string.update_dialog_cancel_click_tip), host.toast());
    }

    @Test
    public void thePhoneStatePermissionIsAskedOnceAndStartupGoesOn() {
        MainActivity a = launch();
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, asked.requestedPermissions);
        // Denying the request still leaves the main screen on top, so startup does not depend on
        // the permission.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        host.settle(300);
        assertSame(a, host.top());

        // Once the permission is granted, a fresh launch makes no request at all.
        shadowOf(host.app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        a.finish();
        MainActivity again = launch();
        assertNull(shadowOf(again).getLastRequestedPermission());
        assertSame(again, host.top());
    }
}
