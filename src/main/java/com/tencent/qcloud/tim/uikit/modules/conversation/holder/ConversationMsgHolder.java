/*
 * Row holder for the message entry of the conversation list. It ignores the passed
 * ConversationInfo and only wires a click handler. On click, SpUtil decides the route: a logged-in
 * user opens the message screen, and the stored NEWEST_NEED_SHOW flag is cleared and the red dot
 * hidden. Anyone else is sent to the login screen, tagged with where they came from.
 */
package com.tencent.qcloud.tim.uikit.modules.conversation.holder;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;
import com.tencent.qcloud.tim.uikit.utils.Constants;
import com.tencent.qcloud.tim.uikit.utils.SpUtil;

public class ConversationMsgHolder extends ConversationBaseHolder {

    public final TextView tvLastMsg;
    public final ImageView ivRedCircle;

    public ConversationMsgHolder(View itemView) {
        super(itemView);

        tvLastMsg = itemView.findViewById(R.id.conversation_last_msg);
        ivRedCircle = itemView.findViewById(R.id.img_red_circular);
    }

    @Override
    public void layoutViews(ConversationInfo msg, int position) {

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login means a non-empty token in the separate "NormalSetting" preferences, not
                // in the SpUtil file.
                if(SpUtil.getInstace().isLogin()){
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction("com.velbevan.pinshe.activity.MessageInfoActivity.message");
                    itemView.getContext().startActivity(intent);
                    // Persisting false records the marker as seen beyond this view, while hiding
                    // ivRedCircle only changes the row on screen.
                    SpUtil.getInstace().save(Constants.NEWEST_NEED_SHOW,false);
                    ivRedCircle.setVisibility(View.GONE);
                }else{
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction("com.velbevan.pinshe.activity.LoginActivity");
                    intent.putExtra("from", "chat_message");
                    TUIKit.getAppContext().startActivity(intent);
                }
            }
        });
    }
}
