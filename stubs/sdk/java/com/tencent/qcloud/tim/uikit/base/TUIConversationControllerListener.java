// Stand-in for TUIKit (com.tencent.qcloud.tim.uikit): an app extension giving the conversation list's
// summary of a last message (null leaves it to the default).
package com.tencent.qcloud.tim.uikit.base;

public interface TUIConversationControllerListener {
    CharSequence getConversationDisplayString(IBaseInfo info);
}
