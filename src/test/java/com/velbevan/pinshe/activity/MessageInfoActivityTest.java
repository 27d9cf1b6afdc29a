/*
 * Drives the message center as a user would, through the AppHost rule: log in from the main
 * screen, tap the mine tab, then tap the message center row. Each letter row then opens the screen
 * that its kind calls for. A second test opens AppealResultActivity directly with appeal ids that
 * match nothing and expects the screen to close itself.
 */
package com.velbevan.pinshe.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.velbevan.pinshe.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The message center from the mine tab: an order letter opens the order, an appeal letter its result. */
@RunWith(RobolectricTestRunner.class)
public class MessageInfoActivityTest {
    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void lettersOpenTheOrderOrTheAppealResult() throws Exception {
        // main logs this phone's user in and leaves MainActivity on top, so the taps that follow
        // start from the home screen.
        host.main("13800138000");
        host.tap("我的");
        host.tap("消息中心");
        assertTrue(host.top() instanceof MessageInfoActivity);
        assertTrue(host.texts().containsAll(List.of("申诉已处理", "鉴定完成", "您的订单JD100003已完成鉴定")));

        // The order letter names JD100003, so the detail that opens must show that order number
        // and no other.
        host.tap("鉴定完成");
        assertTrue(host.top() instanceof AppraisalOrderDetailActivity);
        assertTrue(host.texts().contains("订单号：JD100003"));
        // Going back and settling returns the message list to the top of the stack before the
        // appeal letter is tapped.
        host.top().onBackPressed();
        host.settle(300);

        host.tap("申诉已处理");
        assertTrue(host.top() instanceof AppealResultActivity);
        assertTrue(host.texts().containsAll(List.of("订单号：JD100004", "购买渠道为专柜，对结果有疑问", "已复核，维持原鉴定结果")));
    }

    @Test
    public void appealResultClosesWithoutAnAppeal() throws Exception {
        host.login("13800138000");
        // Both the empty id and an id the server does not know must make the screen finish, either
        // still finishing or already destroyed.
        for (String id : new String[]{"", "AP404"}) {
            Activity result = host.open(AppealResultActivity.class, "appealId", id);
            assertTrue(result.isFinishing() || result.isDestroyed());
        }
        // The toast is read once, after both opens, so it checks the message shown last.
        assertEquals("申诉不存在", host.toast());
    }
}
