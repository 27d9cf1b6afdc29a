/*
 * Opens MainActivity's message tab through AppHost and drives the conversation list by delivering
 * text messages from appraisers through V2TIMManager. It checks that an incoming message shows its
 * sender and text and lights the tab's red dot, and that opening the chat clears the dot. It also
 * checks that being kicked offline shows a toast and reloads the list, that the two header rows
 * open their screens, and that the long-press menu marks a conversation read or deletes it. The IM
 * session is logged out before and after each test so conversations do not carry between tests.
 */
package com.velbevan.pinshe.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.velbevan.pinshe.AppHost;
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The message tab: conversations with appraisers over the IM stand-in, and the unread dot. */
@RunWith(RobolectricTestRunner.class)
public class PageMessageFragmentTest {
    @Rule
    public final AppHost host = new AppHost();
    /**
     * Both are set by open(); the list's rows are the two header rows followed by the
     * conversations.
     */
    private MainActivity main;
    private RecyclerView list;

    @Before
    public void start() throws Exception {
        V2TIMManager.getInstance().logout(null);
        // Set before any screen opens, so it is in force when open() builds MainActivity.
        host.shownPagesOnly = true;
    }

    @After
    public void close() {
        V2TIMManager.getInstance().logout(null);
    }

    private void open() {
        main = host.main(null);
        host.settle(1000);
        main.findViewById(R.id.ll_message).performClick();
        host.settle(500);
        // The list's id comes from the UIKit's own R class, not the app's.
        list = main.findViewById(com.tencent.qcloud.tim.uikit.R.id.conversation_list);
    }

    private void receive(String appraiserId, String name, String text) {
        assertTrue(V2TIMManager.getInstance().receiveMessage(appraiserId, name, V2TIMManager.createTextMessage(text)));
        // Settling lets the list and the dot pick up the message before the caller checks them.
        host.settle(200);
    }

    private Activity opened(int row) {
        // The row is looked up by adapter position, so it must be bound; an unbound row has no
        // view holder and the lookup returns null.
        return host.opened(list.findViewHolderForAdapterPosition(row).itemView::performClick);
    }

    @Test
    public void messageOpensChatAndReadingClearsTheDot() throws Exception {
        host.login("13800138000");
        open();
        View dot = main.findViewById(R.id.img_red_circular_msg);
        // The dot is hidden before any message arrives.
        assertEquals(View.GONE, dot.getVisibility());
        receive("ap1", "李鉴定师", "您好，请补充内标照片");
        assertEquals(View.VISIBLE, dot.getVisibility());
        assertTrue(host.texts().containsAll(java.util.Arrays.asList("李鉴定师", "您好，请补充内标照片")));

        host.tap("李鉴定师");
        Activity chat = host.top();
        assertEquals("ChatActivity", chat.getClass().getSimpleName());
        assertEquals("ap1", ((ChatInfo) chat.getIntent().getSerializableExtra("chatInfo")).getId());
        // Opening the chat reads the message, which hides the dot again.
        assertEquals(View.GONE, dot.getVisibility());

        // Signed in on another device: told so, and the list is reloaded without the chats.
        assertTrue(V2TIMManager.getInstance().kickOffline());
        host.settle(200);
        assertEquals("您的账号已在其他设备登录", host.toast());
        // Only the two header rows remain after the kick.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void headerRowsOpenTheirScreens() throws Exception {
        open();
        // Row 0, logged out, asks for login with chat_message as from; after login the same row
        // opens MessageInfoActivity.
        Activity login = opened(0);
        assertEquals("LoginActivity", login.getClass().getSimpleName());
        assertEquals("chat_message", login.getIntent().getStringExtra("from"));
        Activity categories = opened(1);
        assertEquals("ProductCategoryActivity", categories.getClass().getSimpleName());
        assertEquals("message", categories.getIntent().getStringExtra("type"));
        host.login("13800138000");
        assertEquals("MessageInfoActivity", opened(0).getClass().getSimpleName());
    }

    @Test
    public void longPressMarksReadOrDeletes() throws Exception {
        host.login("13800138000");
        open();
        receive("ap1", "李鉴定师", "第一条");
        // ap2 arrives last, so it is listed first after the two header rows.
        receive("ap2", "王老师", "第二条");
        // Rows: message centre, banner, then 王老师 (newest) and 李鉴定师.
        popup(2, 0);
        // Action 0 marks the conversation read: ap2's unread count drops to 0 while ap1 keeps its
        // 1.
        assertEquals(0, V2TIMManager.getInstance().getUnreadCount("ap2"));
        assertEquals(1, V2TIMManager.getInstance().getUnreadCount("ap1"));
        // Action 1 on row 3 removes the ap1 conversation, leaving the two header rows and one
        // conversation.
        popup(3, 1);
        assertEquals(3, list.getAdapter().getItemCount());
        assertTrue(host.texts().contains("王老师") && !host.texts().contains("李鉴定师"));
        // Action 2 on ap2's row leaves its stored message list empty.
        popup(2, 2);
        assertEquals(0, V2TIMManager.getInstance().getMessages("ap2").size());
        // The header rows take no long-press.
        list.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        // getLatestPopupWindow still returns the last menu opened by popup(), so this holds only
        // if that menu was dismissed and no new one opened.
        assertTrue(!shadowOf(host.app).getLatestPopupWindow().isShowing());
    }

    private void popup(int row, int action) {
        // Long-presses a row, then picks item number action from the latest popup's list, passing
        // it as both position and id.
        list.findViewHolderForAdapterPosition(row).itemView.performLongClick();
        ListView menu = shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_menu_list);
        menu.performItemClick(null, action, action);
        host.settle(200);
    }
}
