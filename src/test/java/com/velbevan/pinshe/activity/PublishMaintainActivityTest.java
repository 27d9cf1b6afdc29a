package com.velbevan.pinshe.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.huantansheng.easyphotos.ui.EasyPhotosActivity;
import com.velbevan.pinshe.AppHost;
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.UserManager;
import com.velbevan.pinshe.UserSettingsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** The maintenance application, started by intent, and the list of the user's applications. */
@RunWith(RobolectricTestRunner.class)
public class PublishMaintainActivityTest {
    static final String BAGS = "1175459196837089303";
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        syncCategories(host);
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** Lets the app store the server's categories, as its start does. */
    static void syncCategories(AppHost host) {
        UserSettingsManager.syncCategoryInfoAgain();
        for (int i = 0; i < 50 && !UserSettingsManager.getCategoryInfo(host.app).contains(BAGS); i++) {
            host.settle(100);
        }
    }

    /** Taps the grid's add cell, and the user picks n new photos in the album it opens. */
    static void pickPhotos(AppHost host, Activity screen, int grid, int n) throws Exception {
        RecyclerView cells = screen.findViewById(grid);
        cells.getChildAt(cells.getChildCount() - 1).findViewById(R.id.preview_add_img).performClick();
        host.settle(200);
        Activity album = host.top();
        assertTrue(album instanceof EasyPhotosActivity);
        ArrayList<Photo> photos = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            File f = File.createTempFile("photo", ".jpg", screen.getCacheDir());
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(("photo " + f.getName()).getBytes("UTF-8"));
            }
            photos.add(new Photo(Uri.fromFile(f), f.getPath()));
        }
        album.finish();
        shadowOf(screen).receiveResult(album.getIntent(), Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(EasyPhotos.RESULT_PHOTOS, photos));
        host.settle(1500);
    }

    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    private Activity open() {
        return host.launch(PublishMaintainActivity.class,
                new Intent(host.app, PublishMaintainActivity.class).putExtra("category", BAGS));
    }

    @Test
    public void anApplicationIsSentAndListedInMyMaintenanceOrders() throws Exception {
        host.login("13800138000");
        Activity screen = open();
        assertTrue(host.texts().contains("商品类别：箱包"));
        type(screen, R.id.apply_maintain_brand, "Belmont");
        type(screen, R.id.apply_maintain_type, "链条包");
        type(screen, R.id.apply_maintain_describe, "五金掉色");
        assertTrue(host.texts().contains("4/200"));
        pickPhotos(host, screen, R.id.apply_maintain_pictures, 3);
        host.tap("五金维修");
        host.tap("改色");
        host.tap("提交申请");
        assertTrue(host.texts().contains(screen.getString(R.string.dialog_maintain_message)));
        host.tap("确定");
        assertTrue(host.top() instanceof MainActivity);

        host.launch(MyMaintainOrdersActivity.class, new Intent(host.app, MyMaintainOrdersActivity.class));
        String list = host.texts().toString();
        assertTrue(list, list.indexOf("Belmont") > 0 && list.indexOf("Belmont") < list.indexOf("Aurel"));
    }

    @Test
    public void missingFieldsShakeAndABadTokenAsksToLogInAgain() throws Exception {
        UserManager.insertUserTokenAndId("not-a-token", "u1");
        Activity screen = open();
        screen.findViewById(R.id.apply_maintain_submit).performClick();
        assertNotNull(screen.findViewById(R.id.apply_maintain_brand).getAnimation());
        assertEquals(screen.getString(R.string.repurchase_application_brand_hint), ShadowToast.getTextOfLatestToast());

        type(screen, R.id.apply_maintain_brand, "Belmont");
        type(screen, R.id.apply_maintain_type, "链条包");
        type(screen, R.id.apply_maintain_describe, "  ");
        screen.findViewById(R.id.apply_maintain_submit).performClick();
        assertNotNull(screen.findViewById(R.id.apply_maintain_describe).getAnimation());

        type(screen, R.id.apply_maintain_describe, "五金掉色");
        pickPhotos(host, screen, R.id.apply_maintain_pictures, 2);
        host.tap("提交申请");
        assertEquals("请至少上传3张图片", ShadowToast.getTextOfLatestToast());
        pickPhotos(host, screen, R.id.apply_maintain_pictures, 1);
        host.tap("提交申请");
        assertEquals("请选择维修项目", ShadowToast.getTextOfLatestToast());

        host.tap("清洗保养");
        host.tap("提交申请");
        assertTrue(host.texts().contains("重新登录"));
        host.tap("重新登录");
        assertTrue(host.top() instanceof LoginActivity);
    }
}
