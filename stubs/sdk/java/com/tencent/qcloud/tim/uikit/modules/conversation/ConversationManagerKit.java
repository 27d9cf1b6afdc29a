// Stand-in for TUIKit (com.tencent.qcloud.tim.uikit): the conversations of the in-memory V2TIMManager as
// ConversationInfo, mark-read / delete / clear, and the unread watchers, told the total on every change.
package com.tencent.qcloud.tim.uikit.modules.conversation;

import com.tencent.imsdk.v2.V2TIMConversationListener;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tim.uikit.base.TUIConversationControllerListener;
import com.tencent.qcloud.tim.uikit.base.TUIKitListenerManager;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConversationManagerKit {

    public interface MessageUnreadWatcher {
        void updateUnread(int count);
    }

    private static final ConversationManagerKit instance = new ConversationManagerKit();

    private final List<MessageUnreadWatcher> unreadWatchers = new CopyOnWriteArrayList<>();

    private ConversationManagerKit() {
        V2TIMManager.getInstance().addConversationListener(new V2TIMConversationListener() {
            @Override
            public void onConversationChanged() {
                int total = getUnreadTotal();
                for (MessageUnreadWatcher watcher : unreadWatchers) {
                    watcher.updateUnread(total);
                }
            }
        });
    }

    public static ConversationManagerKit getInstance() {
        return instance;
    }

    public int getUnreadTotal() {
        return V2TIMManager.getInstance().getTotalUnreadCount();
    }

    /** Adds the watcher (once) and tells it the current total. */
    public void addUnreadWatcher(MessageUnreadWatcher watcher) {
        if (!unreadWatchers.contains(watcher)) {
            unreadWatchers.add(watcher);
        }
        watcher.updateUnread(getUnreadTotal());
    }

    public void removeUnreadWatcher(MessageUnreadWatcher watcher) {
        unreadWatchers.remove(watcher);
    }

    /** The conversations, the most recent first. */
    public List<ConversationInfo> loadConversations() {
        // This stub builds the list synchronously and returns all conversations at once, unlike
        // TUIKit, which loads them in pages and hands them back through a callback.
        List<ConversationInfo> list = new ArrayList<>();
        V2TIMManager im = V2TIMManager.getInstance();
        for (String id : im.getConversationIDs()) {
            List<V2TIMMessage> msgs = im.getMessages(id);
            ConversationInfo info = new ConversationInfo();
            info.setId(id);
            info.setTitle(id);
            for (V2TIMMessage msg : msgs) {
                if (!msg.isSelf()) {
                    info.setTitle(msg.getNickName());
                }
            }
            info.setUnRead(im.getUnreadCount(id));
            if (!msgs.isEmpty()) {
                info.setLastMessage(MessageInfoUtil.createMessageInfo(msgs.get(msgs.size() - 1)));
            }
            list.add(info);
        }
        return list;
    }

    /** Summary of a conversation's last message: an app extension's text first, else the message's own. */
    public static CharSequence getDisplayString(ConversationInfo info) {
        MessageInfo last = info.getLastMessage();
        if (last == null) {
            return "";
        }
        for (TUIConversationControllerListener listener : TUIKitListenerManager.getInstance().getConversationListeners()) {
            CharSequence text = listener.getConversationDisplayString(last);
            if (text != null) {
                return text;
            }
        }
        return last.getExtra() == null ? "" : last.getExtra().toString();
    }

    public void markRead(ConversationInfo info) {
        V2TIMManager.getInstance().markC2CMessageAsRead(info.getId());
    }

    public void deleteConversation(ConversationInfo info) {
        V2TIMManager.getInstance().deleteConversation(info.getId());
    }

    public void clearConversationMessage(ConversationInfo info) {
        V2TIMManager.getInstance().clearC2CHistoryMessage(info.getId());
    }
}
