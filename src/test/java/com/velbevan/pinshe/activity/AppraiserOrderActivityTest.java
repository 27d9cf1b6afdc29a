/*
 * Builds an order for a single appraiser by tapping "appraise now" on the appraiser's page, then a
 * category, then a brand, and checks the order page and checkout. pay clicks the pay view and
 * settles, and the test then reads the toast, the top screen, or the pay orders the server
 * recorded. Paying is refused without the agreement, sends a signed-out user to login, and leaves
 * a NOT_PAY order when WeChat is missing. A coupon that covers the whole fee makes the order
 * SUCCESS and opens the supplement screen at once.
 */
package com.velbevan.pinshe.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.velbevan.pinshe.AppHost;
import com.velbevan.pinshe.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** An order with one appraiser: its categories, the brand picker in appraiser mode, checkout. */
@RunWith(RobolectricTestRunner.class)
public class AppraiserOrderActivityTest {
    @Rule
    public final AppHost host = new AppHost();

    /** From the appraiser's detail ("appraise now"), as the list and the chat open it. */
    private void appraiseNow(String appraiserId, double price) {
        host.launch(AppraiserDetailActivity.class, new Intent(host.app, AppraiserDetailActivity.class)
                .putExtra("appraiserId", appraiserId).putExtra("price", price));
        host.settle(1000);
        host.tap("立即鉴定");
    }

    /**
     * The settle lets the server's reply arrive before the caller checks the result.
     */
    private void pay(Activity order) {
        order.findViewById(R.id.tv_pay).performClick();
        host.settle(2000);
    }

    @Test
    public void payingLeavesTheOrderUnpaidWithoutWeChat() throws Exception {
        appraiseNow("ap2", 66);
        host.tap("腕表");
        host.tap("Dorian");
        Activity order = host.top();
        assertEquals("AppraiserOrderActivity", order.getClass().getSimpleName());
        assertTrue(host.texts().containsAll(Arrays.asList("腕表在线鉴定咨询", "Dorian", "王老师", "¥66.0")));

        pay(order);
        // The agreement box is checked before anything is sent.
        assertEquals("请先同意识上在线鉴定服务协议", host.toast());
        // performClick toggles the box, so it is clicked once in each test.
        order.findViewById(R.id.cb_agreement).performClick();
        // Signed out: the server refuses the order and the login screen opens.
        pay(order);
        assertEquals("LoginActivity", host.top().getClass().getSimpleName());
        // The login screen is given a from extra that names the order page.
        assertEquals("AppraiserOrderActivity", host.top().getIntent().getStringExtra("from"));
        host.top().finish();
        // The refused attempt records no pay order on the server.
        assertTrue(host.server.api.payOrders.isEmpty());

        host.login("13900139000");
        pay(order);
        assertEquals("未安装微信", host.toast());
        // Exactly one order exists, so iterating values gives that one.
        assertEquals(1, host.server.api.payOrders.size());
        JsonObject payOrder = host.server.api.payOrders.values().iterator().next();
        assertEquals("NOT_PAY", payOrder.get("orderStatus").getAsString());
        // The amount is the price passed to the appraiser's page, 66.
        assertEquals(66.0, payOrder.get("amount").getAsDouble(), 0);
        // The order page stays on top so the user can pay again.
        assertEquals(order, host.top());
    }

    @Test
    public void couponCoveringTheFeeGoesStraightToSupplement() throws Exception {
        host.login("13800138000");
        appraiseNow("ap1", 46);
        // ap1 offers only three categories, listed after the picker's title.
        assertEquals(Arrays.asList("选择类目", "箱包", "配饰", "围巾"), host.texts());
        host.tap("箱包");
        host.tap("Aurel");
        Activity order = host.top();
        // The coupon brings the fee of 46 down to ¥0.
        assertTrue(host.texts().contains("¥0"));
        order.findViewById(R.id.cb_agreement).performClick();
        pay(order);
        assertEquals("SupplementActivity", host.top().getClass().getSimpleName());
        JsonObject payOrder = host.server.api.payOrders.values().iterator().next();
        assertEquals("SUCCESS", payOrder.get("orderStatus").getAsString());
        // The supplement screen receives the new order number as its orderNum extra.
        assertEquals(payOrder.get("appraisalOrderNum").getAsString(), host.top().getIntent().getStringExtra("orderNum"));
    }
}
