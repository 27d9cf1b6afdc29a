// Stand-in for TUIKit (com.tencent.qcloud.tim.uikit): turns IM messages into MessageInfo, asking the app's
// chat extensions first (a custom message they claim keeps their type).
package com.tencent.qcloud.tim.uikit.modules.message;

import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tim.uikit.base.IBaseInfo;
import com.tencent.qcloud.tim.uikit.base.TUIChatControllerListener;
import com.tencent.qcloud.tim.uikit.base.TUIKitListenerManager;

import java.util.ArrayList;
import java.util.List;

public class MessageInfoUtil {
    public static final String CUSTOM_SUMMARY = "[自定义消息]";

    public static void setMessageInfoCommonAttributes(MessageInfo info, V2TIMMessage msg) {
        info.setTimMessage(msg);
        info.setId(msg.getMsgID());
        info.setFromUser(msg.getSender());
        info.setSelf(msg.isSelf());
        info.setMsgTime(msg.getTimestamp());
    }

    public static MessageInfo createMessageInfo(V2TIMMessage msg) {
        for (TUIChatControllerListener listener : TUIKitListenerManager.getInstance().getChatListeners()) {
            IBaseInfo info = listener.createCommonInfoFromTimMessage(msg);
            if (info instanceof MessageInfo) {
                return (MessageInfo) info;
            }
        }
        MessageInfo info = new MessageInfo();
        setMessageInfoCommonAttributes(info, msg);
        // In this stub every message that is not text becomes a custom message with the fixed
        // summary, where TUIKit builds image, sound, video, file and other types from their
        // elements.
        if (msg.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT) {
            info.setMsgType(MessageInfo.MSG_TYPE_TEXT);
            info.setExtra(msg.getTextElem().getText());
        } else {
            info.setMsgType(MessageInfo.MSG_TYPE_CUSTOM);
            info.setExtra(CUSTOM_SUMMARY);
        }
        return info;
    }

    public static List<MessageInfo> createMessageInfos(List<V2TIMMessage> msgs) {
        List<MessageInfo> infos = new ArrayList<>();
        for (V2TIMMessage msg : msgs) {
            infos.add(createMessageInfo(msg));
        }
        return infos;
    }
}
