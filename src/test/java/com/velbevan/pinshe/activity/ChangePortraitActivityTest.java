/*
 * Covers changing the portrait from the edit-profile screen, through either the gallery or the
 * camera, then cropping and upload. choose walks main, the mine tab, edit profile and change
 * portrait, then clicks a button in the latest popup. grant and answer play the system side: grant
 * approves the last permission request, and answer checks the intent started for a result and
 * returns data to it. NATIVE graphics mode lets Bitmap.compress write real PNG bytes, so the valid
 * picture decodes and the bad one does not.
 */
package com.velbevan.pinshe.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.PopupWindow;

import com.velbevan.pinshe.AppHost;
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.UserManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/** Changing one's portrait: the system's gallery or camera, cropping, upload. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChangePortraitActivityTest {
    @Rule
    public final AppHost host = new AppHost();

    @Before
    public void setUp() throws Exception {
        host.login("13800138000");
    }

    /** Opens the portrait screen from the mine tab's edit-profile screen and picks a popup button. */
    private ChangePortraitActivity choose(int button) {
        // Each step from the main screen is followed by a settle, so the next findViewById runs on
        // the screen it opened.
        host.main(null);
        host.tap("我的");
        for (int id : new int[]{R.id.edit_profile, R.id.change_portrait_tv}) {
            host.top().findViewById(id).performClick();
            host.settle(1500);
        }
        ChangePortraitActivity screen = (ChangePortraitActivity) host.top();
        screen.findViewById(R.id.change_portrait_btn).performClick();
        host.settle(300);
        // The popup is found as the latest PopupWindow that the application shows.
        PopupWindow popup = shadowOf(host.app).getLatestPopupWindow();
        popup.getContentView().findViewById(button).performClick();
        host.settle(300);
        return screen;
    }

    private void grant(Activity screen) {
        // The most recent request is granted both on the shadow application and through the
        // activity's own result callback.
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        shadowOf(host.app).grantPermissions(request.requestedPermissions);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        host.settle(300);
    }

    private void answer(Activity screen, String expectedAction, Intent result) {
        // getNextStartedActivityForResult returns the next started intent, and its text is checked
        // for the expected action before a RESULT_OK result is delivered.
        Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertTrue(asked.toString().contains(expectedAction));
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, result);
        host.settle(500);
    }

    private File image(String name, boolean valid) throws Exception {
        File f = new File(host.app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            if (valid) {
                // A 300 by 300 PNG is the good picture, and plain text is the bad one.
                Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            } else {
                out.write("not an image".getBytes());
            }
        }
        return f;
    }

    private void cropAndUpload() {
        assertTrue(host.top() instanceof ClipImageActivity);
        host.top().findViewById(R.id.bt_ok).performClick();
        host.settle(3000);
    }

    @Test
    public void galleryImageIsCroppedUploadedAndStoredAndABadOneRefused() throws Exception {
        ChangePortraitActivity screen = choose(R.id.btn_photo);
        String before = UserManager.getPortrait();
        grant(screen);
        // Only the first pass grants; the second choose does not, because the permission stays
        // granted on the application.
        answer(screen, "android.intent.action.CHOOSER", new Intent().setData(Uri.fromFile(image("bad.png", false))));
        assertEquals("文件格式不对", host.toast());
        // A file that is not an image stops at the toast and opens no cropper.
        assertFalse(host.top() instanceof ClipImageActivity);

        screen = choose(R.id.btn_photo);
        answer(screen, "android.intent.action.CHOOSER", new Intent().setData(Uri.fromFile(image("pick.png", true))));
        cropAndUpload();
        String after = UserManager.getPortrait();
        assertNotEquals(before, after);
        // The new portrait URL starts at the server's base without its /do path, so it came from
        // this upload.
        assertTrue(after, after.startsWith(host.server.apiBase().replace("/do", "")));
    }

    @Test
    public void cameraAsksStorageThenCameraAndItsBitmapIsUploaded() throws Exception {
        ChangePortraitActivity screen = choose(R.id.btn_camera);
        String before = UserManager.getPortrait();
        // Storage is asked for first and the camera second; each is checked as the latest request
        // before it is granted.
        for (String permission : new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}) {
            assertEquals(permission, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
            grant(screen);
        }
        answer(screen, "android.media.action.IMAGE_CAPTURE",
                new Intent().putExtra("data", Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888)));
        cropAndUpload();
        assertNotEquals(before, UserManager.getPortrait());
    }
}
