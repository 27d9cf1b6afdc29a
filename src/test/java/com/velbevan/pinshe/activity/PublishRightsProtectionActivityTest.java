package com.velbevan.pinshe.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.huantansheng.easyphotos.ui.EasyPhotosActivity;
import com.velbevan.pinshe.AppHost;
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** Publishing a rights-protection post from a completed order (issue 10). */
@RunWith(RobolectricTestRunner.class)
public class PublishRightsProtectionActivityTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        host.login("13800138000");
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** Taps the grid's add button and hands back n pictures as the album does. */
    private void addPictures(Activity screen, int n) throws Exception {
        screen.findViewById(R.id.preview_add_img).performClick();
        host.settle(300);
        Activity album = host.top();
        assertTrue(album instanceof EasyPhotosActivity);
        ArrayList<Photo> photos = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            File f = new File(host.app.getCacheDir(), "rp" + System.nanoTime() + ".png");
            try (FileOutputStream out = new FileOutputStream(f)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            photos.add(new Photo(Uri.fromFile(f), f.getPath()));
        }
        album.finish();
        shadowOf(screen).receiveResult(album.getIntent(), Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(EasyPhotos.RESULT_PHOTOS, photos));
        host.settle(1500);
    }

    private void publish(Activity screen, String title) {
        ((EditText) screen.findViewById(R.id.rights_protection_publish_title)).setText(title);
        ((EditText) screen.findViewById(R.id.rights_protection_publish_message)).setText("渠道购入，鉴定为假");
        screen.findViewById(R.id.rights_protection_publish).performClick();
        host.settle(1500);
    }

    private Activity openFor(String orderNum) {
        return host.launch(PublishRightsProtectionActivity.class, new Intent(host.app, PublishRightsProtectionActivity.class)
                .putExtra("type", "FAKE").putExtra("appraisalOrderNum", orderNum));
    }

    @Test
    public void publishFromTheOrderOpensThePostAndHidesTheOrdersButton() throws Exception {
        Activity detail = host.launch(AppraisalOrderDetailActivity.class,
                new Intent(host.app, AppraisalOrderDetailActivity.class).putExtra("appraisalOrderNum", "JD100004"));
        host.tap("转发");
        Activity screen = host.top();
        assertTrue(screen instanceof PublishRightsProtectionActivity);
        addPictures(screen, 2);
        publish(screen, "专柜外购入的包");
        assertTrue("two photos are too few", host.top() == screen && !screen.isFinishing());
        addPictures(screen, 1);
        publish(screen, "专柜外购入的包");

        assertTrue(host.top() instanceof CommunityDetailActivity);
        assertTrue(host.texts().contains("专柜外购入的包"));
        assertEquals(3, ((android.widget.GridView) host.top().findViewById(R.id.community_detail_publish_images)).getAdapter().getCount());
        shadowOf(detail).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        host.settle(300);
        assertEquals(View.GONE, detail.findViewById(R.id.bottom_button_area).getVisibility());

        Activity again = openFor("JD100004");
        addPictures(again, 3);
        publish(again, "再发一次");
        assertTrue(again.isFinishing());
        assertEquals(3001, shadowOf(again).getResultIntent().getIntExtra("network_code", 0));
    }

    @Test
    public void aBadTokenAsksForReloginAndKeepsTheScreen() throws Exception {
        Activity mine = openFor("JD100003");
        addPictures(mine, 3);
        UserManager.insertUserTokenAndId("stale-token", "u1");
        publish(mine, "我的订单");
        assertTrue(host.texts().contains("登录已失效，请重新登录"));
        assertTrue(!mine.isFinishing());
    }
}
