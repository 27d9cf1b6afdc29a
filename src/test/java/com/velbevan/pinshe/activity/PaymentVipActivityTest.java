package com.velbevan.pinshe.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.velbevan.pinshe.AppHost;
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The VIP page, started by intent: its price items and a purchase, which stays unpaid here. */
@RunWith(RobolectricTestRunner.class)
public class PaymentVipActivityTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void theChosenCardIsOrderedOnlyAfterTheAgreementAndStaysUnpaidWithoutWeChat() throws Exception {
        host.login("13800138000");
        PaymentVipActivity screen = host.launch(PaymentVipActivity.class, new Intent(host.app, PaymentVipActivity.class));
        assertTrue(host.texts().containsAll(java.util.Arrays.asList("会员鉴定享专属折扣", "月卡", "年卡", "198", "微信支付")));

        host.tap("年卡");
        screen.findViewById(R.id.open_vip_btn).performClick();
        host.settle(1500);
        assertEquals(screen.getString(R.string.agree_select), ShadowToast.getTextOfLatestToast());
        assertTrue(host.server.api.payOrders.isEmpty());

        screen.findViewById(R.id.agreement_cb).performClick();
        screen.findViewById(R.id.open_vip_btn).performClick();
        host.settle(1500);
        assertEquals(screen.getString(R.string.wechat_uninstall), ShadowToast.getTextOfLatestToast());
        assertEquals(1, host.server.api.payOrders.size());
        JsonObject pay = host.server.api.payOrders.values().iterator().next();
        assertEquals(198, pay.get("amount").getAsInt());
        assertEquals("NOT_PAY", pay.get("orderStatus").getAsString());
        assertFalse(UserManager.getUserIsVip());
    }
}
