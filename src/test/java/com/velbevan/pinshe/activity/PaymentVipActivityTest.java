/*
 * Opens PaymentVipActivity by intent and buys the 年卡 card. The order is only created once the
 * agreement box is checked. The fake server then records an unpaid pay order, and the user stays
 * non-VIP because WeChat is not installed under Robolectric.
 */
package com.velbevan.pinshe.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.velbevan.pinshe.AppHost;
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.UserManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The VIP page, started by intent: its price items and a purchase, which stays unpaid here. */
@RunWith(RobolectricTestRunner.class)
public class PaymentVipActivityTest {
    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void theChosenCardIsOrderedOnlyAfterTheAgreementAndStaysUnpaidWithoutWeChat() throws Exception {
        host.login("13800138000");
        PaymentVipActivity screen = host.open(PaymentVipActivity.class);
        assertTrue(host.texts().containsAll(java.util.Arrays.asList("会员鉴定享专属折扣", "月卡", "年卡", "198", "微信支付")));

        // Choosing the card is not enough on its own: without the agreement checkbox the open
        // button only shows the agree_select toast, and no pay order reaches the server.
        host.tap("年卡");
        screen.findViewById(R.id.open_vip_btn).performClick();
        host.settle(1500);
        assertEquals(screen.getString(R.string.agree_select), host.toast());
        assertTrue(host.server.api.payOrders.isEmpty());

        // One click on the checkbox ticks it, so the same button now creates exactly one pay
        // order.
        screen.findViewById(R.id.agreement_cb).performClick();
        screen.findViewById(R.id.open_vip_btn).performClick();
        host.settle(1500);
        // The order exists, but paying needs WeChat. The toast reports it missing, the order keeps
        // NOT_PAY with the 198 amount of the chosen card, and getUserIsVip stays false.
        assertEquals(screen.getString(R.string.wechat_uninstall), host.toast());
        assertEquals(1, host.server.api.payOrders.size());
        JsonObject pay = host.server.api.payOrders.values().iterator().next();
        assertEquals(198, pay.get("amount").getAsInt());
        assertEquals("NOT_PAY", pay.get("orderStatus").getAsString());
        assertFalse(UserManager.getUserIsVip());
    }
}
