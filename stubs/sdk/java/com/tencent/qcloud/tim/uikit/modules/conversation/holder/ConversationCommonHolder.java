// Stand-in for TUIKit (com.tencent.qcloud.tim.uikit): a conversation row: title, last message summary,
// time and unread count.
package com.tencent.qcloud.tim.uikit.modules.conversation.holder;

import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationManagerKit;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;

public class ConversationCommonHolder extends ConversationBaseHolder {
    private final TextView title;
    private final TextView summary;
    private final TextView time;
    private final TextView unread;

    public ConversationCommonHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.conversation_name);
        summary = itemView.findViewById(R.id.conversation_summary);
        time = itemView.findViewById(R.id.conversation_time);
        unread = itemView.findViewById(R.id.conversation_unread);
    }

    @Override
    public void layoutViews(ConversationInfo conversation, int position) {
        title.setText(conversation.getTitle());
        summary.setText(ConversationManagerKit.getDisplayString(conversation));
        time.setText(conversation.getLastMessage() == null ? ""
                : DateFormat.format("MM-dd HH:mm", conversation.getLastMessage().getMsgTime() * 1000));
        unread.setVisibility(conversation.getUnRead() > 0 ? View.VISIBLE : View.GONE);
        // The whole count is shown, so 150 unread reads "150"; TUIKit's own conversation row shows
        // "99+" for any count above 99.
        unread.setText(String.valueOf(conversation.getUnRead()));
    }
}
