/*
 * Covers the maintenance application screen, opened by intent with the bags category id, and its
 * place at the top of the user's list. Validation is checked in order: brand, the shaken fields,
 * at least three photos, a repair item, then the server's token check. The static helpers are
 * shared with the repurchase test: the category sync, the grid's add cell and setting a text
 * field.
 */
package com.velbevan.pinshe.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velbevan.pinshe.AppHost;
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.UserManager;
import com.velbevan.pinshe.UserSettingsManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The maintenance application, started by intent, and the list of the user's applications. */
@RunWith(RobolectricTestRunner.class)
public class PublishMaintainActivityTest {
    /**
     * The category id for bags, as the server's category data names it. The screen shows "商品类别：箱包"
     * for it.
     */
    static final String BAGS = "1175459196837089303";
    @Rule
    public final AppHost host = new AppHost();

    @Before
    public void setUp() throws Exception {
        syncCategories(host);
    }

    /** Lets the app store the server's categories, as its start does. */
    static void syncCategories(AppHost host) {
        // The sync runs in the background, so the test waits until the stored category info holds
        // BAGS before any screen reads it.
        UserSettingsManager.syncCategoryInfoAgain();
        host.waitFor(() -> UserSettingsManager.getCategoryInfo(host.app).contains(BAGS));
    }

    /** The add button in the grid's last cell. */
    static View addCell(Activity screen, int grid) {
        RecyclerView cells = screen.findViewById(grid);
        // The add button is in the grid's last visible child, so this needs the grid already laid
        // out, with the add cell on screen.
        return cells.getChildAt(cells.getChildCount() - 1).findViewById(R.id.preview_add_img);
    }

    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /**
     * Opening without a login is allowed. The token is only checked by the server at submit.
     */
    private Activity open() {
        return host.open(PublishMaintainActivity.class, "category", BAGS);
    }

    @Test
    public void anApplicationIsSentAndListedInMyMaintenanceOrders() throws Exception {
        host.login("13800138000");
        Activity screen = open();
        assertTrue(host.texts().contains("商品类别：箱包"));
        type(screen, R.id.apply_maintain_brand, "Belmont");
        type(screen, R.id.apply_maintain_type, "链条包");
        type(screen, R.id.apply_maintain_describe, "五金掉色");
        // "4/200" is the counter for the four-character description, against a 200-character
        // limit.
        assertTrue(host.texts().contains("4/200"));
        host.pickPhotos(addCell(screen, R.id.apply_maintain_pictures), 3);
        host.tap("五金维修");
        host.tap("改色");
        host.tap("提交申请");
        assertTrue(host.texts().contains(screen.getString(R.string.dialog_maintain_message)));
        host.tap("确定");
        assertTrue(host.top() instanceof MainActivity);

        host.open(MyMaintainOrdersActivity.class);
        String list = host.texts().toString();
        // The new Belmont application must appear after the first text and before the existing
        // Aurel one, so the list puts the newest first.
        assertTrue(list, list.indexOf("Belmont") > 0 && list.indexOf("Belmont") < list.indexOf("Aurel"));
    }

    @Test
    public void missingFieldsShakeAndABadTokenAsksToLogInAgain() throws Exception {
        // A token the server rejects, with a user id set, so the form opens as if logged in.
        UserManager.insertUserTokenAndId("not-a-token", "u1");
        Activity screen = open();
        // With every field empty, the brand field shakes, which is seen as an animation set on it,
        // and its hint is toasted first.
        screen.findViewById(R.id.apply_maintain_submit).performClick();
        assertNotNull(screen.findViewById(R.id.apply_maintain_brand).getAnimation());
        assertEquals(screen.getString(R.string.repurchase_application_brand_hint), host.toast());

        type(screen, R.id.apply_maintain_brand, "Belmont");
        type(screen, R.id.apply_maintain_type, "链条包");
        // A description of only spaces counts as empty and shakes that field.
        type(screen, R.id.apply_maintain_describe, "  ");
        screen.findViewById(R.id.apply_maintain_submit).performClick();
        assertNotNull(screen.findViewById(R.id.apply_maintain_describe).getAnimation());

        type(screen, R.id.apply_maintain_describe, "五金掉色");
        // Two photos give the three-photo minimum toast, and a third passes. The missing repair
        // item is checked after the photos.
        host.pickPhotos(addCell(screen, R.id.apply_maintain_pictures), 2);
        host.tap("提交申请");
        assertEquals("请至少上传3张图片", host.toast());
        host.pickPhotos(addCell(screen, R.id.apply_maintain_pictures), 1);
        host.tap("提交申请");
        assertEquals("请选择维修项目", host.toast());

        host.tap("清洗保养");
        host.tap("提交申请");
        // With everything valid, the server's answer to the bad token shows a "重新登录" dialog, which
        // opens LoginActivity.
        assertTrue(host.texts().contains("重新登录"));
        host.tap("重新登录");
        assertTrue(host.top() instanceof LoginActivity);
    }
}
