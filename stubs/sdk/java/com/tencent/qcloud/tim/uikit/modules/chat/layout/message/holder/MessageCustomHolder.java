// Stand-in for TUIKit (com.tencent.qcloud.tim.uikit): a message row (layout message_adapter_item_content):
// the author's name, tapping it is a user-icon click, and a content area that the message's view is
// added to; the user's own messages sit on the right.
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

public class MessageCustomHolder extends MessageBaseHolder implements ICustomMessageViewGroup {
    private final TextView userName;
    private final FrameLayout content;

    public MessageCustomHolder(View itemView) {
        super(itemView);
        userName = itemView.findViewById(R.id.user_name_tv);
        content = itemView.findViewById(R.id.msg_content_fl);
    }

    @Override
    public void layoutViews(final MessageInfo msg, final int position) {
        content.removeAllViews();
        String name = msg.getTimMessage() != null ? msg.getTimMessage().getNickName() : msg.getFromUser();
        userName.setText(name);
        if (itemView instanceof LinearLayout) {
            ((LinearLayout) itemView).setGravity(msg.isSelf() ? Gravity.END : Gravity.START);
        }
        userName.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onUserIconClick(v, position, msg);
            }
        });
        content.setOnLongClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onMessageLongClick(v, position, msg);
            }
            return true;
        });
    }

    @Override
    public void addMessageContentView(View view) {
        if (view.getParent() == null) {
            content.addView(view);
        }
    }
}
