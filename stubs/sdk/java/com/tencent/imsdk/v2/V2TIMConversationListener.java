// Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): told when a conversation's messages or unread count change.
package com.tencent.imsdk.v2;

public abstract class V2TIMConversationListener {
    public void onConversationChanged() {
    }
}
