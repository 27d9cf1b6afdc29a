/*
 * Walks an appraisal order from the home page's category and brand pickers through PublishActivity
 * to payment and the order detail. Further tests cover local brand search, resending a returned
 * order, coupons and the invite page. The helpers log a user in and reach the publish page,
 * rebuild that page from saved state, and sign up three users invited by u2. Payment state is read
 * from and changed in host.server.api.payOrders, the fake server's pay orders, which the app polls
 * again when the page is rebuilt.
 */
package com.velbevan.pinshe.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.velbevan.pinshe.AppHost;
import com.velbevan.pinshe.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

/**
 * An appraisal from the category and brand pickers through publishing and paying, the coupons,
 * the invite page and sending a returned order again.
 */
@RunWith(RobolectricTestRunner.class)
public class PublishFlowTest {
    @Rule
    public final AppHost host = new AppHost();

    /** The publish page for Aurel bags, reached from the home page with this phone's user logged in. */
    PublishActivity aurel(String phone) {
        // The user must be logged in first, because logged-out category tiles lead to
        // LoginActivity instead.
        host.main(phone);
        host.tap("发布鉴定");
        host.tap("箱包");
        host.tap("Aurel");
        return (PublishActivity) host.top();
    }

    /** The publish page made again from its saved state, as after the process was away; its texts. */
    List<String> remade(Intent intent, Bundle state) {
        // setup(state) creates the page from the saved Bundle, as Android does after the process
        // is killed. It is pushed onto host.stack so that host.texts() and host.tap() act on it,
        // and the settle gives its pay-order check time to run.
        ActivityController<PublishActivity> page = Robolectric.buildActivity(PublishActivity.class, intent).setup(state);
        host.stack.add(page);
        host.settle(1500);
        return host.texts();
    }

    /** Three new users sign up with u2's invite, which completes u2's invite round. */
    void threeFriendsSignUpInvitedByU2() {
        for (String phone : new String[]{"13700000001", "13700000002", "13700000003"}) {
            // The second argument is extra JSON added to the sign-up body. Naming u2 as the
            // inviter is what counts each sign-up toward u2's round of three.
            host.signUp(phone, ",\"inviteUserId\":\"u2\"");
        }
    }

    @Test
    public void publishFromTheHomePageWithTheCouponNothingDue() throws Exception {
        PublishActivity publish = aurel("13800138000");
        // The default price ¥ 46 and the preselected -¥100 coupon show before anything is chosen,
        // with 3 coupons usable.
        assertTrue(host.texts().containsAll(Arrays.asList("正面", "走线", "防尘袋", "票据", "¥ 46", "-¥100", "3张可用")));
        // The source dialog needs a choice or typed text. "确定" on its own only toasts, and it
        // closes after "微信" is picked.
        host.tap("确定");
        assertEquals("请选择或填写来源", host.toast());
        host.tap("微信");
        host.tap("确定");
        assertEquals("提交成功，感谢反馈", host.toast());

        // Four photos fail the five-image minimum, and one more reaches five.
        host.pickPhotos(publish.findViewById(R.id.preview_add_img), 4);
        host.tap("提交");
        assertEquals("请至少上传5张图片", host.toast());
        host.pickPhotos(publish.findViewById(R.id.preview_add_img), 1);
        // The ¥100 coupon exceeds the ¥46 price, so the amount due is clamped to ¥ 0 and not shown
        // as negative. The pay order then records amount 0.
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

    /**
     * Publishing goes up to "确认支付". Without WeChat the pay order stays NOT_PAY, and mPayOrderNum
     * keys it on the fake server.
     */
    @Test
    public void payGoesNowhereUntilTheOrderIsPaid() throws Exception {
        host.main("13800138000");
        host.open(CategoryActivity.class);
        host.tap("表");
        host.tap("Elara");
        PublishActivity publish = (PublishActivity) host.top();
        host.tap("微信");
        host.tap("确定");
        host.pickPhotos(publish.findViewById(R.id.preview_add_img), 5);
        host.tap("提交");
        host.tap("确认支付");
        assertEquals("未安装微信", host.toast());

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
        // Logged out, a brand tile sends the user to LoginActivity.
        host.open(CategoryActivity.class);
        host.tap("包");
        assertTrue(host.top() instanceof LoginActivity);
        host.main("13800138000");
        host.open(CategoryActivity.class);
        host.tap("包");
        assertTrue(host.texts().containsAll(Arrays.asList("热门推荐", "Aurel", "Belmont", "Castello")));
        host.tap("搜索品牌");
        EditText key = host.top().findViewById(R.id.search_key_edt);
        // Matching is local and ignores case: "EL" finds Castello but not Dorian. "zz" shows the
        // no-result string, an empty key clears the list, and "dor" finds Dorian, whose tap opens
        // PublishActivity with that brand's slots.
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
        host.main("13800138000");
        // A returned order's "重新提交" reuses its images, so the publish page shows no ¥ 46 price and
        // one submit leads to "提交成功" without photos or payment.
        host.open(AppraisalOrderDetailActivity.class, "appraisalOrderNum", "JD100005");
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
        aurel("13800138000");
        host.tap("3张可用");
        Activity coupons = host.top();
        assertTrue(host.texts().containsAll(Arrays.asList("¥100.0", "已过期", "已使用", "¥20.0")));
        // Tapping the ¥15.0 coupon leaves the coupon screen open, so it is not taken for this
        // price. The ¥20.0 coupon is taken and brings ¥46 down to ¥ 26.
        host.tap("¥15.0");
        assertEquals(coupons, host.top());
        host.tap("¥20.0");
        assertTrue(host.texts().containsAll(Arrays.asList("-¥20", "¥ 26")));

        // A different user, 13900139000, then opens the coupon list. Its invite entry shows the
        // invite page, with 3 invites for a 20 reward still waiting.
        host.login("13900139000");
        host.open(MyCouponsActivity.class);
        host.tap("邀请好友助力");
        assertTrue(host.texts().containsAll(Arrays.asList("邀请返利", "3", "20", "待邀请", "邀请好友")));
    }

    @Test
    public void invitedFriendsEarnTheCouponThatThePublishPageTakes() throws Exception {
        // Before any invites this user has no usable coupon on the publish page. Inviting needs
        // WeChat, so the invite page is finished by hand.
        aurel("13900139000");
        assertFalse(host.texts().contains("1张可用"));
        host.tap("邀请");
        host.tap("邀请好友");
        assertEquals("未安装微信", host.toast());
        host.top().finish();
        // After three invited sign-ups the invite page lists the three new users and offers
        // "重新开启". "去鉴定" returns to publishing, where the earned ¥20 coupon now applies.
        threeFriendsSignUpInvitedByU2();
        host.tap("邀请");
        assertTrue(host.texts().containsAll(Arrays.asList("用户0001", "用户0002", "用户0003", "重新开启")));
        host.tap("去鉴定");
        assertTrue(host.texts().containsAll(Arrays.asList("-¥20", "1张可用")));
    }

    @Test
    public void fromTheCouponsTheInvitedUsersGoToAppraisalOpensTheCategoriesOverTheOneMainScreen() {
        // After the invite round completes, "去鉴定" from the coupons path must leave exactly two
        // screens, MainActivity under CategoryActivity, so no second main screen is pushed.
        host.main("13900139000");
        host.open(MyCouponsActivity.class);
        host.tap("邀请好友助力");
        host.tap("邀请好友");
        threeFriendsSignUpInvitedByU2();
        host.top().finish();
        host.settle(300);
        host.tap("邀请好友助力");
        host.tap("去鉴定");
        assertEquals(2, host.stack.size());
        assertTrue(host.stack.get(0).get() instanceof MainActivity);
        assertTrue(host.top() instanceof CategoryActivity);
    }
}
