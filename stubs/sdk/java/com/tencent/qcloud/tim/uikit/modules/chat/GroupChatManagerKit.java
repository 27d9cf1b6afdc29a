// Stand-in for TUIKit (com.tencent.qcloud.tim.uikit): the group chat manager; the app only makes sure it
// exists (the stand-in keeps group chats like C2C ones).
package com.tencent.qcloud.tim.uikit.modules.chat;

import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatManagerKit;

public class GroupChatManagerKit extends ChatManagerKit {
    private static final GroupChatManagerKit instance = new GroupChatManagerKit();

    public static GroupChatManagerKit getInstance() {
        return instance;
    }
}
