// Stand-in for TUIKit (com.tencent.qcloud.tim.uikit): holds the chat and conversation extensions that the
// app registers; the message list and the conversation list ask them in order.
package com.tencent.qcloud.tim.uikit.base;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TUIKitListenerManager {
    private static final TUIKitListenerManager instance = new TUIKitListenerManager();

    private final List<TUIChatControllerListener> chatListeners = new CopyOnWriteArrayList<>();
    private final List<TUIConversationControllerListener> conversationListeners = new CopyOnWriteArrayList<>();

    public static TUIKitListenerManager getInstance() {
        return instance;
    }

    public void addChatListener(TUIChatControllerListener listener) {
        chatListeners.add(listener);
    }

    public void addConversationListener(TUIConversationControllerListener listener) {
        conversationListeners.add(listener);
    }

    public List<TUIChatControllerListener> getChatListeners() {
        return chatListeners;
    }

    public List<TUIConversationControllerListener> getConversationListeners() {
        return conversationListeners;
    }
}
