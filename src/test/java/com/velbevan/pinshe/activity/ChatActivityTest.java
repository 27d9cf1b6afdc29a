/*
 * Robolectric tests that drive ChatActivity for one conversation against what the app's server and
 * the IM SDK report. Each test logs out of IM before and after, so no IM user carries over between
 * tests. open() signs a phone in, starts the main screen so it logs into IM, and injects one
 * incoming message from the appraiser. It then launches ChatActivity with a ChatInfo extra and
 * returns the chat's MessageLayout. Tests use that layout to count messages and to reach the name
 * view of each row.
 */
package com.velbevan.pinshe.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.velbevan.pinshe.AppHost;
import com.velbevan.pinshe.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The chat with an appraiser, with what ChatObserver finds on the server. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    /**
     * Id from the chat UI kit's own resources, not the app's, for the sender-name TextView inside
     * a message row.
     */
    private static final int NAME = com.tencent.qcloud.tim.uikit.R.id.user_name_tv;
    @Rule
    public final AppHost host = new AppHost();
    private Activity chat;

    @Before
    public void start() throws Exception {
        V2TIMManager.getInstance().logout(null);
    }

    @After
    public void close() {
        V2TIMManager.getInstance().logout(null);
    }

    /** Signs in (the main screen logs into IM), gets the appraiser's message, opens the chat as the message tab does. */
    private MessageLayout open(String phone, String appraiserId, String name, String message) throws Exception {
        host.login(phone);
        host.main(null);
        host.settle(1000);
        // Text starting with "{" is sent as a custom message built from its bytes so the kit
        // renders it as a card, as the third test's JSON does; anything else becomes a plain text
        // message.
        V2TIMManager.getInstance().receiveMessage(appraiserId, name, message.startsWith("{")
                ? V2TIMManager.createCustomMessage(message.getBytes()) : V2TIMManager.createTextMessage(message));
        ChatInfo info = new ChatInfo();
        info.setType(1);
        info.setId(appraiserId);
        info.setChatName(name);
        // ChatActivity reads the conversation from the "chatInfo" extra, so the id set here is the
        // appraiser id the header and rows later pass on.
        chat = host.launch(ChatActivity.class, new Intent(host.app, ChatActivity.class).putExtra("chatInfo", info));
        host.settle(1000);
        // The return value gives the tests the adapter count and the row views in the order the
        // messages arrived.
        return ((ChatLayout) chat.findViewById(R.id.chat_layout)).getMessageLayout();
    }

    @Test
    public void chatShowsSendsAndOpensOrdersAndProfiles() throws Exception {
        // This phone's user has a recent order with ap1, so the chat is open and the countdown
        // shows.
        MessageLayout messages = open("13800138000", "ap1", "李鉴定师", "您好，请补充内标照片");
        assertTrue(host.texts().containsAll(java.util.Arrays.asList("李鉴定师", "您好，请补充内标照片")));
        // Chat open for 48 hours after the latest order with this appraiser: a countdown shows.
        TextView countdown = chat.findViewById(R.id.tv_countdown_time);
        assertEquals(View.VISIBLE, countdown.getVisibility());
        assertTrue(countdown.getText().toString().startsWith("剩余时间："));

        ((EditText) chat.findViewById(com.tencent.qcloud.tim.uikit.R.id.chat_message_input)).setText("好的");
        host.tap("发送");
        // The one received message plus the one just sent make two items.
        assertEquals(2, messages.getAdapter().getItemCount());
        assertTrue(host.texts().contains("好的"));

        // The header's right button opens the orders with this appraiser, keyed by the chat's id.
        Activity orders = host.opened(chat.findViewById(R.id.header_right)::performClick);
        assertEquals("MyAppraisalOrdersActivity", orders.getClass().getSimpleName());
        assertEquals("ap1", orders.getIntent().getStringExtra("appraiserId"));
        // Row 0 is the appraiser's incoming message, so its name opens the appraiser's detail with
        // the price the server holds for ap1.
        Activity appraiser = host.opened(messages.getChildAt(0).findViewById(NAME)::performClick);
        assertEquals("AppraiserDetailActivity", appraiser.getClass().getSimpleName());
        assertEquals("ap1", appraiser.getIntent().getStringExtra("appraiserId"));
        assertEquals(46.0, appraiser.getIntent().getDoubleExtra("price", 0), 0);
        // Row 1 is the user's own message, so its name opens the user's own profile as u1.
        Activity own = host.opened(messages.getChildAt(1).findViewById(NAME)::performClick);
        assertEquals("UserInfoActivity", own.getClass().getSimpleName());
        assertEquals("u1", own.getIntent().getStringExtra("userId"));
    }

    @Test
    public void chatWithNoRecentOrderIsMuted() throws Exception {
        // Another phone whose user has no recent order with ap1: the input is disabled and the
        // countdown is hidden.
        open("13900139000", "ap1", "李鉴定师", "您好");
        assertFalse(chat.findViewById(com.tencent.qcloud.tim.uikit.R.id.chat_message_input).isEnabled());
        assertEquals(View.GONE, chat.findViewById(R.id.tv_countdown_time).getVisibility());
    }

    @Test
    public void supplyPictureCardOpensTheOrderMissingImages() throws Exception {
        // A custom card whose link, once tapped, opens the supplement screen for the order the
        // server reports as missing images.
        open("13800138000", "ap2", "王老师", "{\"businessID\":\"text_link\",\"text\":\"补图\",\"version\":4}");
        host.tap("去传图>>");
        Activity supplement = host.top();
        assertEquals("SupplementActivity", supplement.getClass().getSimpleName());
        assertEquals("JD100002", supplement.getIntent().getStringExtra("orderNum"));
    }
}
