package com.velbevan.pinshe.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.huantansheng.easyphotos.ui.EasyPhotosActivity;
import com.velbevan.pinshe.AppHost;
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.UserDatasManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Issue 7: an appraisal from the category and brand pickers through publishing and paying, the
 * coupons, the invite page and sending a returned order again.
 */
@RunWith(RobolectricTestRunner.class)
public class PublishFlowTest {
    AppHost host;

    @Before
    public void open() throws Exception {
        host = new AppHost();
        // The app's prefs holder is static: a new test starts from a new device.
        Field prefs = UserDatasManager.class.getDeclaredField("mSharedPref");
        prefs.setAccessible(true);
        prefs.set(null, null);
    }

    @After
    public void close() {
        host.close();
    }

    /** n pictures on the device, as the album picker hands them back. */
    ArrayList<Photo> pictures(int n) throws Exception {
        ArrayList<Photo> photos = new ArrayList<>();
        for (int i = 1; i <= n; i++) {
            File f = new File(host.app.getCacheDir(), "pic" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(f)) {
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            photos.add(new Photo(Uri.fromFile(f), f.getPath()));
        }
        return photos;
    }

    /** The album picker on top hands the pictures back to the caller as it does on "完成". */
    void choose(Activity caller, int n) throws Exception {
        host.settle(300);
        Activity picker = host.top();
        assertTrue(picker instanceof EasyPhotosActivity);
        picker.finish();
        shadowOf(caller).receiveResult(picker.getIntent(), Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(EasyPhotos.RESULT_PHOTOS, pictures(n)));
        host.settle(1500);
    }

    /** The publish page made again from its saved state, as after the process was away; its texts. */
    List<String> remade(Intent intent, Bundle state) {
        ActivityController<PublishActivity> page = Robolectric.buildActivity(PublishActivity.class, intent).setup(state);
        host.stack.add(page);
        host.settle(1500);
        return host.texts();
    }

    @Test
    public void publishFromTheHomePageWithTheCouponNothingDue() throws Exception {
        host.login("13800138000");
        host.launch(MainActivity.class, new Intent(host.app, MainActivity.class));
        host.tap("发布鉴定");
        host.tap("箱包");
        host.tap("Aurel");
        PublishActivity publish = (PublishActivity) host.top();
        assertTrue(host.texts().containsAll(Arrays.asList("正面", "走线", "防尘袋", "票据", "¥ 46", "-¥100", "3张可用")));
        host.tap("确定");
        assertEquals("请选择或填写来源", ShadowToast.getTextOfLatestToast());
        host.tap("微信");
        host.tap("确定");
        assertEquals("提交成功，感谢反馈", ShadowToast.getTextOfLatestToast());

        publish.findViewById(R.id.preview_add_img).performClick();
        choose(publish, 4);
        host.tap("提交");
        assertEquals("请至少上传5张图片", ShadowToast.getTextOfLatestToast());
        publish.findViewById(R.id.preview_add_img).performClick();
        choose(publish, 1);
        host.tap("-¥100");
        assertTrue(host.texts().contains("¥ 0"));
        ((EditText) publish.findViewById(R.id.jianding_publish_shangpin_source)).setText("专柜");
        host.tap("提交");
        host.tap("确认支付");
        host.tap("查看详情");
        assertTrue(host.top() instanceof AppraisalOrderDetailActivity);
        JsonObject pay = host.server.api.payOrders.values().iterator().next();
        assertEquals(0, pay.get("amount").getAsDouble(), 0);
        assertTrue(host.texts().contains("订单号：" + pay.get("appraisalOrderNum").getAsString()));
    }

    @Test
    public void payGoesNowhereUntilTheOrderIsPaid() throws Exception {
        host.login("13800138000");
        host.launch(MainActivity.class, new Intent(host.app, MainActivity.class));
        host.launch(CategoryActivity.class, new Intent(host.app, CategoryActivity.class));
        host.tap("表");
        host.tap("Elara");
        PublishActivity publish = (PublishActivity) host.top();
        host.tap("微信");
        host.tap("确定");
        publish.findViewById(R.id.preview_add_img).performClick();
        choose(publish, 5);
        host.tap("提交");
        host.tap("确认支付");
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());

        // The pay order waits unpaid: a page made again (as after the process was away) checks it silently.
        String tradeNo = publish.mPayOrderNum;
        assertEquals("NOT_PAY", host.server.api.payOrders.get(tradeNo).get("orderStatus").getAsString());
        Bundle state = new Bundle();
        host.stack.get(host.stack.size() - 1).saveInstanceState(state);
        assertFalse(remade(publish.getIntent(), state).contains("查看详情"));
        host.server.api.payOrders.get(tradeNo).addProperty("orderStatus", "SUCCESS");
        assertTrue(remade(publish.getIntent(), state).contains("提交成功"));
        host.tap("查看详情");
        assertTrue(host.top() instanceof AppraisalOrderDetailActivity);
        assertTrue(host.texts().contains("等待鉴定中"));
    }

    @Test
    public void brandSearchMatchesLocallyAndLoggedOutTilesAskToLogIn() throws Exception {
        host.launch(CategoryActivity.class, new Intent(host.app, CategoryActivity.class));
        host.tap("包");
        assertTrue(host.top() instanceof LoginActivity);
        host.login("13800138000");
        host.launch(MainActivity.class, new Intent(host.app, MainActivity.class));
        host.launch(CategoryActivity.class, new Intent(host.app, CategoryActivity.class));
        host.tap("包");
        assertTrue(host.texts().containsAll(Arrays.asList("热门推荐", "Aurel", "Belmont", "Castello")));
        host.tap("搜索品牌");
        EditText key = host.top().findViewById(R.id.search_key_edt);
        key.setText("EL");
        host.settle(500);
        assertTrue(host.texts().contains("Castello"));
        assertFalse(host.texts().contains("Dorian"));
        key.setText("zz");
        host.settle(500);
        assertTrue(host.texts().contains(host.app.getString(R.string.select_brand_search_null)));
        key.setText("");
        host.settle(500);
        assertFalse(host.texts().contains("Castello"));
        key.setText("dor");
        host.settle(500);
        host.tap("Dorian");
        assertTrue(host.top() instanceof PublishActivity);
        assertTrue(host.texts().containsAll(Arrays.asList("Dorian", "正面", "票据")));
    }

    @Test
    public void aReturnedOrderIsSentAgainWithItsImages() throws Exception {
        host.login("13800138000");
        host.launch(MainActivity.class, new Intent(host.app, MainActivity.class));
        host.launch(AppraisalOrderDetailActivity.class, new Intent(host.app, AppraisalOrderDetailActivity.class)
                .putExtra("appraisalOrderNum", "JD100005"));
        host.tap("重新提交");
        PublishActivity publish = (PublishActivity) host.top();
        assertFalse(host.texts().contains("¥ 46"));
        host.tap("提交");
        assertTrue(host.texts().contains("提交成功"));
        host.tap("查看详情");
        assertTrue(host.texts().contains("等待鉴定中"));
    }

    @Test
    public void couponsArePickedForThePriceAndListedWithTheInvite() throws Exception {
        host.login("13800138000");
        host.launch(MainActivity.class, new Intent(host.app, MainActivity.class));
        host.tap("发布鉴定");
        host.tap("箱包");
        host.tap("Aurel");
        PublishActivity publish = (PublishActivity) host.top();
        host.tap("3张可用");
        Activity coupons = host.top();
        assertTrue(host.texts().containsAll(Arrays.asList("¥100.0", "已过期", "已使用", "¥20.0")));
        host.tap("¥15.0");
        assertEquals(coupons, host.top());
        host.tap("¥20.0");
        shadowOf(publish).receiveResult(coupons.getIntent(), shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
        host.settle(500);
        assertTrue(host.texts().containsAll(Arrays.asList("-¥20", "¥ 26")));

        host.login("13900139000");
        host.launch(MyCouponsActivity.class, new Intent(host.app, MyCouponsActivity.class));
        host.tap("邀请好友助力");
        assertTrue(host.texts().containsAll(Arrays.asList("邀请返利", "3", "20", "待邀请", "邀请好友")));
    }

    /** A friend signs up on another phone through the invitation (server calls as that app makes them). */
    void friendSignsUp(String phone, String inviter) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true, "UTF-8"));
        try {
            post("sendVerificationCode", "{\"phone\":\"" + phone + "\"}");
        } finally {
            System.setOut(out);
        }
        Matcher m = Pattern.compile(phone + ": (\\d+)").matcher(buf.toString("UTF-8"));
        assertTrue(m.find());
        post("loginOrReg", "{\"phone\":\"" + phone + "\",\"verificationCode\":\"" + m.group(1)
                + "\",\"inviteUserId\":\"" + inviter + "\"}");
    }

    void post(String action, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(host.server.apiBase()).openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("action", action);
        c.setDoOutput(true);
        c.getOutputStream().write(("{\"body\":" + body + "}").getBytes("UTF-8"));
        c.getInputStream().close();
    }

    @Test
    public void invitedFriendsEarnTheCouponThatThePublishPageTakes() throws Exception {
        host.login("13900139000");
        host.launch(MainActivity.class, new Intent(host.app, MainActivity.class));
        host.tap("发布鉴定");
        host.tap("箱包");
        host.tap("Aurel");
        PublishActivity publish = (PublishActivity) host.top();
        assertFalse(host.texts().contains("1张可用"));
        host.tap("邀请");
        host.tap("邀请好友");
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        host.top().finish();
        for (String phone : new String[]{"13700000001", "13700000002", "13700000003"}) {
            friendSignsUp(phone, "u2");
        }
        host.tap("邀请");
        Activity invite = host.top();
        assertTrue(host.texts().containsAll(Arrays.asList("用户0001", "用户0002", "用户0003", "重新开启")));
        host.tap("去鉴定");
        shadowOf(publish).receiveResult(invite.getIntent(), shadowOf(invite).getResultCode(), shadowOf(invite).getResultIntent());
        host.settle(1000);
        assertTrue(host.texts().containsAll(Arrays.asList("-¥20", "1张可用")));
    }
}
