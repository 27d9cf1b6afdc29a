// Stand-in for TUIKit (com.tencent.qcloud.tim.uikit): base of the conversation list's rows (the project's
// ConversationMsgHolder and ConversationBannerHolder extend it).
package com.tencent.qcloud.tim.uikit.modules.conversation.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;

public abstract class ConversationBaseHolder extends RecyclerView.ViewHolder {

    public ConversationBaseHolder(View itemView) {
        super(itemView);
    }

    public abstract void layoutViews(ConversationInfo conversation, int position);
}
