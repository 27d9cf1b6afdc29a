/*
 * Subclass of ConversationListLayout that adds no behaviour. Its three constructors pass the
 * context, attributes and default style straight to the superclass, so it can be created in code
 * or inflated from XML.
 */
package com.velbevan.pinshe.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationListLayout;

public class ChatRecyclerView extends ConversationListLayout {

    public ChatRecyclerView(Context context) {
        super(context);
    }

    public ChatRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
