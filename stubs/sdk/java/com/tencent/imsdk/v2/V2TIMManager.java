// Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): V2TIMManager keeps the logged-in user and
// every C2C conversation (messages and unread count) in memory. sendMessage stores a message of the
// user; receiveMessage is the receiving path by which a message from the other side (an appraiser)
// arrives: it is stored, counted unread and handed to the listeners; kickOffline delivers the
// notice that the account signed in elsewhere.
package com.tencent.imsdk.v2;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class V2TIMManager {
    public static final int ERR_INVALID_PARAMETERS = 6017;
    public static final int ERR_SDK_NOT_LOGGED_IN = 6014;

    private static final V2TIMManager instance = new V2TIMManager();
    private static final V2TIMOfflinePushManager offlinePushManager = new V2TIMOfflinePushManager();

    private String loginUser;
    private long msgSeq;
    private final Map<String, List<V2TIMMessage>> conversations = new LinkedHashMap<>();
    private final Map<String, Integer> unread = new HashMap<>();
    private final List<V2TIMAdvancedMsgListener> msgListeners = new CopyOnWriteArrayList<>();
    private final List<V2TIMConversationListener> conversationListeners = new CopyOnWriteArrayList<>();
    private final List<V2TIMSDKListener> sdkListeners = new CopyOnWriteArrayList<>();

    private V2TIMManager() {
    }

    public static V2TIMManager getInstance() {
        return instance;
    }

    public static V2TIMOfflinePushManager getOfflinePushManager() {
        return offlinePushManager;
    }

    public static V2TIMMessage createTextMessage(String text) {
        return new V2TIMMessage(new V2TIMTextElem(text), null);
    }

    public static V2TIMMessage createCustomMessage(byte[] data) {
        return new V2TIMMessage(null, new V2TIMCustomElem(data));
    }

    /** Logs in with the userSig that the app's server hands out; both must be given. */
    public void login(String userID, String userSig, V2TIMCallback callback) {
        if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(userSig)) {
            callback.onError(ERR_INVALID_PARAMETERS, "userID or userSig is empty");
            return;
        }
        if (!userID.equals(loginUser)) {
            conversations.clear();
            unread.clear();
        }
        loginUser = userID;
        callback.onSuccess();
        notifyConversationChanged();
    }

    public void logout(V2TIMCallback callback) {
        loginUser = null;
        conversations.clear();
        unread.clear();
        if (callback != null) {
            callback.onSuccess();
        }
        notifyConversationChanged();
    }

    public void addIMSDKListener(V2TIMSDKListener listener) {
        if (!sdkListeners.contains(listener)) {
            sdkListeners.add(listener);
        }
    }

    public void removeIMSDKListener(V2TIMSDKListener listener) {
        sdkListeners.remove(listener);
    }

    /**
     * Receiving path for the server's notice that the account signed in on another device: the
     * user is logged out here and the SDK listeners are told. False when nobody is logged in.
     */
    public boolean kickOffline() {
        if (loginUser == null) {
            return false;
        }
        logout(null);
        for (V2TIMSDKListener listener : sdkListeners) {
            listener.onKickedOffline();
        }
        return true;
    }

    public String getLoginUser() {
        return loginUser;
    }

    public void addAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        if (!msgListeners.contains(listener)) {
            msgListeners.add(listener);
        }
    }

    public void removeAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        msgListeners.remove(listener);
    }

    public void addConversationListener(V2TIMConversationListener listener) {
        if (!conversationListeners.contains(listener)) {
            conversationListeners.add(listener);
        }
    }

    public void removeConversationListener(V2TIMConversationListener listener) {
        conversationListeners.remove(listener);
    }

    /** Sends a message of the logged-in user to userID; it is stored in that conversation. */
    public void sendMessage(V2TIMMessage msg, String userID, V2TIMCallback callback) {
        if (loginUser == null) {
            callback.onError(ERR_SDK_NOT_LOGGED_IN, "not logged in");
            return;
        }
        if (TextUtils.isEmpty(userID) || msg == null) {
            callback.onError(ERR_INVALID_PARAMETERS, "no receiver or message");
            return;
        }
        stamp(msg, loginUser, null, userID, true);
        store(userID).add(msg);
        callback.onSuccess();
        notifyConversationChanged();
    }

    /**
     * Receiving path: a message from fromUserID (nickName may be null) arrives for the logged-in
     * user. Returns false when nobody is logged in (the message is dropped, as IM would not
     * deliver it). Called off the main thread, the delivery is posted to it.
     */
    public boolean receiveMessage(final String fromUserID, final String nickName, final V2TIMMessage msg) {
        if (loginUser == null || TextUtils.isEmpty(fromUserID) || msg == null) {
            return false;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> receiveMessage(fromUserID, nickName, msg));
            return true;
        }
        stamp(msg, fromUserID, nickName, fromUserID, false);
        store(fromUserID).add(msg);
        Integer count = unread.get(fromUserID);
        unread.put(fromUserID, count == null ? 1 : count + 1);
        for (V2TIMAdvancedMsgListener listener : msgListeners) {
            listener.onRecvNewMessage(msg);
        }
        notifyConversationChanged();
        return true;
    }

    /** Ids of the conversations, the most recent first. */
    public List<String> getConversationIDs() {
        List<String> ids = new ArrayList<>(conversations.keySet());
        Collections.sort(ids, (a, b) -> Long.compare(lastTime(b), lastTime(a)));
        return ids;
    }

    public List<V2TIMMessage> getMessages(String userID) {
        List<V2TIMMessage> list = conversations.get(userID);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    public int getUnreadCount(String userID) {
        Integer count = unread.get(userID);
        return count == null ? 0 : count;
    }

    public int getTotalUnreadCount() {
        int total = 0;
        for (int count : unread.values()) {
            total += count;
        }
        return total;
    }

    public void markC2CMessageAsRead(String userID) {
        if (unread.remove(userID) != null) {
            notifyConversationChanged();
        }
    }

    public void deleteConversation(String userID) {
        boolean had = conversations.remove(userID) != null;
        if (unread.remove(userID) != null || had) {
            notifyConversationChanged();
        }
    }

    /** Empties a conversation's messages but keeps the conversation. */
    public void clearC2CHistoryMessage(String userID) {
        List<V2TIMMessage> list = conversations.get(userID);
        if (list != null) {
            list.clear();
            unread.remove(userID);
            notifyConversationChanged();
        }
    }

    private void stamp(V2TIMMessage msg, String sender, String nickName, String userID, boolean self) {
        msg.seq = ++msgSeq;
        msg.msgID = "msg-" + msg.seq;
        msg.sender = sender;
        msg.nickName = nickName;
        msg.userID = userID;
        msg.self = self;
        msg.timestamp = System.currentTimeMillis() / 1000;
    }

    private List<V2TIMMessage> store(String userID) {
        List<V2TIMMessage> list = conversations.get(userID);
        if (list == null) {
            list = new ArrayList<>();
            conversations.put(userID, list);
        }
        return list;
    }

    private long lastTime(String userID) {
        List<V2TIMMessage> list = conversations.get(userID);
        return list == null || list.isEmpty() ? 0 : list.get(list.size() - 1).seq;
    }

    private void notifyConversationChanged() {
        for (V2TIMConversationListener listener : conversationListeners) {
            listener.onConversationChanged();
        }
    }
}
