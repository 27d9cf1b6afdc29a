// Stand-in for TUIKit (com.tencent.qcloud.tim.uikit): the conversation screen: a title bar
// (id conversation_title) over the conversation list.
package com.tencent.qcloud.tim.uikit.modules.conversation;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;

public class ConversationLayout extends LinearLayout {
    private ConversationListLayout conversationList;

    public ConversationLayout(Context context) {
        this(context, null);
    }

    public ConversationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** Builds the title bar and the list (again, when called again) and loads the conversations. */
    public void initDefault() {
        removeAllViews();
        TitleBarLayout titleBar = new TitleBarLayout(getContext());
        titleBar.setId(R.id.conversation_title);
        addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        conversationList = new ConversationListLayout(getContext());
        conversationList.setId(R.id.conversation_list);
        addView(conversationList, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        conversationList.loadConversation(0);
    }

    public ConversationListLayout getConversationList() {
        return conversationList;
    }

    /** Deletes the conversation (position is the caller's row index; the conversation decides). */
    public void deleteConversation(int position, ConversationInfo conversation) {
        ConversationManagerKit.getInstance().deleteConversation(conversation);
        conversationList.loadConversation(0);
    }

    /** Empties the conversation's messages; the conversation stays listed. */
    public void clearConversationMessage(int position, ConversationInfo conversation) {
        ConversationManagerKit.getInstance().clearConversationMessage(conversation);
        conversationList.loadConversation(0);
    }
}
