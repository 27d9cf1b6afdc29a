/*
 * Feeds custom messages from one appraiser into the IM store through V2TIMManager, then opens a
 * ChatLayout for that conversation in a bare activity and inspects what the chat draws. Each test
 * starts from a fresh TUIKit login with no appraisal order set, and ends by detaching the chat.
 * One case shows a supply-picture message drawn as a card whose tap, with no order set, only shows
 * a toast. The other shows that other text draws no card, while the conversation list still shows
 * the supply-picture summary and counts the message unread.
 */
package com.velbevan.pinshe.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationManagerKit;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;
import com.velbevan.pinshe.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The supply-picture message that an appraiser sends is claimed by the SupplyPicChatController that
 * MyApplication registers with TUIKit, and drawn in the chat through SupplyPicTIMUIController.
 */
@RunWith(RobolectricTestRunner.class)
public class SupplyPicMessageTest {
    /**
     * The sender of each received message and the id of the opened chat, so the chat shows the
     * conversation the messages went to.
     */
    private static final String APPRAISER = "appraiser-7";

    private ChatLayout chat;

    @Before
    public void login() {
        // Logging out first drops any session left by an earlier test before logging in as user-1.
        V2TIMManager.getInstance().logout(null);
        TUIKit.login("user-1", "sig-1", new IUIKitCallBack() {
            @Override
            public void onSuccess(Object data) {
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                // A failed login fails the test at once rather than leaving later asserts to fail
                // less clearly.
                throw new AssertionError(errMsg);
            }
        });
        // Clearing the static order makes the card's tap take its no-order path in every test.
        SupplyPicTIMUIController.setAppraisalOrder(null);
    }

    /** Detaching the chat stops it listening to the IM store, which outlives each test. */
    @After
    public void closeChat() {
        // Only a chat that was opened and attached is removed; a test that never opened one leaves
        // the field null.
        if (chat != null && chat.getParent() != null) {
            ((ViewGroup) chat.getParent()).removeView(chat);
        }
    }

    private void receive(String json) {
        // receiveMessage returns whether the store took the message, so a refused delivery fails
        // here.
        assertTrue(V2TIMManager.getInstance().receiveMessage(APPRAISER, "鉴定师",
                V2TIMManager.createCustomMessage(json.getBytes())));
    }

    private MessageLayout openChat() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        chat = new ChatLayout(activity);
        chat.initDefault();
        ChatInfo info = new ChatInfo();
        info.setType(1);
        info.setId(APPRAISER);
        info.setChatName("鉴定师");
        chat.setChatInfo(info);
        activity.setContentView(chat);
        // A fixed 1080 by 1920 measure and layout makes the message list bind its rows, so
        // findViewById can reach the drawn card.
        chat.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        chat.layout(0, 0, 1080, 1920);
        return chat.getMessageLayout();
    }

    @Test
    public void supplyPicMessageIsDrawnAsCard() {
        // This business id, text and version together make up the message drawn as the supply
        // card.
        receive("{\"businessID\":\"text_link\",\"text\":\"补图\",\"version\":4}");

        MessageLayout messages = openChat();

        TextView title = messages.findViewById(R.id.tv_title);
        assertNotNull(title);
        // The title and forward label come from the controller, not from the message text, which
        // differs.
        assertEquals("请按要求补充图片细节", title.getText().toString());
        assertEquals("去传图>>", ((TextView) messages.findViewById(R.id.tv_forward)).getText().toString());
        // Opening the chat marks the appraiser's message read.
        assertEquals(0, ConversationManagerKit.getInstance().getUnreadTotal());

        // With no order waiting for pictures, a tap only says the pictures are done.
        ((View) title.getParent()).performClick();
        // Idling the main looper runs whatever the click posted before the latest toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已完成补图", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherTextDrawsNoCardButKeepsSummary() {
        receive("{\"businessID\":\"text_link\",\"text\":\"其他\"}");

        List<ConversationInfo> conversations = ConversationManagerKit.getInstance().loadConversations();
        // One conversation, the appraiser's; its summary is the supply-picture text even though
        // the message text differs.
        assertEquals(1, conversations.size());
        assertEquals("请按要求补充细节图片",
                ConversationManagerKit.getDisplayString(conversations.get(0)).toString());
        assertEquals(1, ConversationManagerKit.getInstance().getUnreadTotal());

        MessageLayout messages = openChat();
        // The chat holds one row for the message but no card, so the tv_title lookup finds
        // nothing.
        assertEquals(1, messages.getChildCount());
        assertNull(messages.findViewById(R.id.tv_title));
    }
}
