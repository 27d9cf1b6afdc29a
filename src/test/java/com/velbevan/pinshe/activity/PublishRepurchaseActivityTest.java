/*
 * Covers the buy-back application screen with the same helpers as the maintenance test. Checks run
 * in order: expected price input filtering, then the quality choice, then the parts choice. A
 * submit with every field filled is listed before the user's existing Dorian application. A form
 * opened without a category, or sent with a rejected token, is not sent.
 */
package com.velbevan.pinshe.activity;

import static com.velbevan.pinshe.activity.PublishMaintainActivityTest.addCell;
import static com.velbevan.pinshe.activity.PublishMaintainActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.velbevan.pinshe.AppHost;
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.UserManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The buy-back application, started by intent, and the list of the user's applications. */
@RunWith(RobolectricTestRunner.class)
public class PublishRepurchaseActivityTest {
    @Rule
    public final AppHost host = new AppHost();

    @Before
    public void setUp() throws Exception {
        PublishMaintainActivityTest.syncCategories(host);
    }

    private Activity open() {
        // This category id shows "商品类别：腕表" on the form.
        return host.open(PublishRepurchaseActivity.class, "category", "1175459196837089306");
    }

    @Test
    public void anApplicationWithPriceQualityAndPartsIsSentAndListed() throws Exception {
        host.login("13800138000");
        Activity screen = open();
        assertTrue(host.texts().contains("商品类别：腕表"));
        type(screen, R.id.repurchase_application_brand, "Emeric");
        type(screen, R.id.repurchase_application_type, "计时表");
        // The price field keeps at most two decimals, so "12.345" stays "12.34". A leading point
        // gets a zero, so ".5" becomes "0.5".
        type(screen, R.id.repurchase_application_expected_price, "12.345");
        assertEquals("12.34", ((TextView) screen.findViewById(R.id.repurchase_application_expected_price)).getText().toString());
        type(screen, R.id.repurchase_application_expected_price, ".5");
        assertEquals("0.5", ((TextView) screen.findViewById(R.id.repurchase_application_expected_price)).getText().toString());
        type(screen, R.id.repurchase_application_describe, "表盘完好");
        host.pickPhotos(addCell(screen, R.id.repurchase_application_pictures), 3);
        host.tap("提交申请");
        // Brand, type, price, description and three photos are filled, so the first missing item
        // is the quality.
        assertEquals(screen.getString(R.string.repurchase_application_quality_null), host.toast());
        host.tap("95新");
        host.tap("全新");
        host.tap("提交申请");
        assertEquals(screen.getString(R.string.repurchase_application_parts_null), host.toast());
        // With quality chosen, parts are checked next, and tapping "发票" and "保卡" lets the submit
        // through to "提交成功".
        host.tap("发票");
        host.tap("保卡");
        host.tap("提交申请");
        assertTrue(host.texts().contains("提交成功"));
        host.tap("确定");
        assertTrue(host.top() instanceof MainActivity);

        host.open(MyRepurchaseOrdersActivity.class);
        String list = host.texts().toString();
        // The Emeric application sits after the first text and before the existing Dorian one, so
        // the new one is listed first.
        assertTrue(list, list.indexOf("Emeric") > 0 && list.indexOf("Emeric") < list.indexOf("Dorian"));
    }

    @Test
    public void withoutACategoryTheFormOpensButIsNotSent() {
        host.login("13800138000");
        // Opened with no category extra, the form still shows, but submit stops at the title hint
        // toast.
        Activity screen = host.open(PublishRepurchaseActivity.class);
        host.tap("提交申请");
        assertEquals(screen.getString(R.string.rights_protection_publish_title_hint), host.toast());
    }

    @Test
    public void aBadTokenAsksToLogInAgain() throws Exception {
        // Every field valid with a token the server rejects, so the only failure left is the
        // relogin dialog.
        UserManager.insertUserTokenAndId("not-a-token", "u1");
        Activity screen = open();
        type(screen, R.id.repurchase_application_brand, "Emeric");
        type(screen, R.id.repurchase_application_type, "计时表");
        type(screen, R.id.repurchase_application_expected_price, "800");
        type(screen, R.id.repurchase_application_describe, "表盘完好");
        host.pickPhotos(addCell(screen, R.id.repurchase_application_pictures), 3);
        host.tap("9成新");
        host.tap("无配件");
        host.tap("提交申请");
        assertTrue(host.texts().contains("重新登录"));
    }
}
