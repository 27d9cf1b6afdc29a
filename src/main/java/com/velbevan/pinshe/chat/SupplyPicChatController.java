/*
 * Hooks a custom supply-picture chat message into the chat UI kit. createCommonInfoFromTimMessage
 * turns a matching custom IM message into a SupplyPicMessageInfo tagged with MSG_TYPE_SUPPLY_PIC,
 * and createCommonViewHolder builds a holder for that type. bindCommonViewHolder hands the pair to
 * CustomMessageDraw, which parses the payload again and delegates drawing to
 * SupplyPicTIMUIController. SupplyPicConversationController shows the summary stored in the info's
 * extra field in the conversation list.
 */
package com.velbevan.pinshe.chat;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.util.ZLog;
import com.tencent.imsdk.v2.V2TIMCustomElem;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IBaseAction;
import com.tencent.qcloud.tim.uikit.base.IBaseInfo;
import com.tencent.qcloud.tim.uikit.base.IBaseViewHolder;
import com.tencent.qcloud.tim.uikit.base.TUIChatControllerListener;
import com.tencent.qcloud.tim.uikit.base.TUIConversationControllerListener;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.ICustomMessageViewGroup;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.IOnCustomMessageDrawListener;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.MessageBaseHolder;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.MessageCustomHolder;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;

import java.util.List;

public class SupplyPicChatController implements TUIChatControllerListener {
    private static final String TAG = "SupplyPicChatController";

    static class SupplyPicMessageInfo extends MessageInfo {
        /**
         * Message type code that links the info created here to the view holder in
         * createCommonViewHolder; both must use the same value.
         */
        public static final int MSG_TYPE_SUPPLY_PIC = 100006;
    }

    static class SupplyPicViewHolder extends MessageCustomHolder {

        public SupplyPicViewHolder(View itemView) {
            super(itemView);
        }

    }

    @Override
    public IBaseInfo createCommonInfoFromTimMessage(V2TIMMessage message) {
        if (message.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) {
            V2TIMCustomElem customElem = message.getCustomElem();
            SupplyPicMessage data = null;
            // A custom element without data cannot be parsed, so null is returned, the same result
            // as for any non-matching message.
            if (customElem == null || customElem.getData() == null) {
                return null;
            }
            try {
                Gson gson = new Gson();
                data = gson.fromJson(new String(customElem.getData()), SupplyPicMessage.class);
            } catch (Exception e) {
                ZLog.i(TAG, "invalid json: " + new String(customElem.getData()) + " " + e.getMessage());
            }

            // Only businessID is checked here, not version; the version filter is applied later in
            // CustomMessageDraw, so a message can get an info and then draw nothing.
            if (data != null && TextUtils.equals(data.businessID, "text_link")) {
                SupplyPicMessageInfo info = new SupplyPicMessageInfo();
                info.setMsgType(SupplyPicMessageInfo.MSG_TYPE_SUPPLY_PIC);
                MessageInfoUtil.setMessageInfoCommonAttributes(info, message);
                // 自定义消息的摘要存放在 extra 字段中，会话列表从这里取出当做会话展示消息
                if (TUIKit.getAppContext() != null) {
                    info.setExtra("请按要求补充细节图片");

                }
                return info;
            }
        }
        return null;
    }

    @Override
    public IBaseViewHolder createCommonViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case SupplyPicMessageInfo.MSG_TYPE_SUPPLY_PIC:
                // Without a parent there is nothing to inflate into, so no holder is made.
                if (parent == null) {
                    return null;
                }
                Context context = TUIKit.getAppContext();
                // The view is inflated with the context from TUIKit.getAppContext and attachToRoot
                // false, leaving the list to attach it.
                View view = LayoutInflater.from(context).inflate(R.layout.message_adapter_item_content, parent, false);
                return new SupplyPicViewHolder(view);
            default:
                return null;
        }
    }

    @Override
    public boolean bindCommonViewHolder(IBaseViewHolder holder, IBaseInfo baseMessageInfo, int position) {
        // Only this controller's own info type is drawn; for anything else, returning false
        // reports that the holder was not bound here.
        if (holder instanceof ICustomMessageViewGroup && baseMessageInfo instanceof SupplyPicMessageInfo) {
            ICustomMessageViewGroup viewGroup = (ICustomMessageViewGroup) holder;
            MessageInfo messageInfo = (MessageInfo) baseMessageInfo;

            CustomMessageDraw draw = new CustomMessageDraw();
            draw.onDraw(viewGroup, messageInfo, position);

            return true;
        }

        return false;
    }

    @Override
    public List<IBaseAction> onRegisterMoreActions() {
        // 用于扩展会话界面更多 “+” 面板的 action
        return null;
    }

    /**
     * 自定义消息界面绘制。
     */
    public static class CustomMessageDraw implements IOnCustomMessageDrawListener {

        @Override
        public void onDraw(ICustomMessageViewGroup parent, MessageInfo msgInfo, int position) {
            // The payload is parsed again from the raw message rather than taken from the info,
            // since SupplyPicMessageInfo carries only the type and extra.
            if (msgInfo.getTimMessage().getElemType() != V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) {
                return;
            }

            V2TIMCustomElem customElem = msgInfo.getTimMessage().getCustomElem();
            SupplyPicMessage supplyPicMessage = null;

            try {
                Gson gson = new Gson();
                supplyPicMessage = gson.fromJson(new String(customElem.getData()), SupplyPicMessage.class);
            } catch (Exception e) {
                ZLog.i(TAG, "invalid json: " + new String(customElem.getData()) + " " + e.getMessage());
            }

            if (null == supplyPicMessage) {
                ZLog.e(TAG, "No Custom Data: " + new String(customElem.getData()));
                return;
            }

            // Drawing proceeds for version 1 with any businessID, or for version 4 when businessID
            // is text_link; a payload with version 2 is logged and nothing is drawn.
            if (supplyPicMessage.version == 1
                    || (supplyPicMessage.version == 4
                    && supplyPicMessage.businessID.equals("text_link"))
            ) {
                // The long-click listener is only available from a MessageBaseHolder; other view
                // groups are skipped without drawing.
                if (parent instanceof MessageBaseHolder) {
                    MessageLayout.OnItemLongClickListener listener = ((MessageBaseHolder) parent).getOnItemClickListener();

                    SupplyPicTIMUIController.onDraw(parent, supplyPicMessage, position, listener, msgInfo);
                }
            } else {
                ZLog.i(TAG, "unsupported version: " + supplyPicMessage);
            }
        }
    }

    public static class SupplyPicConversationController implements TUIConversationControllerListener {

        @Override
        public CharSequence getConversationDisplayString(IBaseInfo info) {
            if (info instanceof SupplyPicMessageInfo) {
                // 对于自定义消息，存在 Extra 中，直接获取使用
                SupplyPicMessageInfo supplyPicMessageInfo = (SupplyPicMessageInfo) info;
                // Returns the summary placed in extra by createCommonInfoFromTimMessage; any other
                // info type gets null.
                return supplyPicMessageInfo.getExtra().toString();
            }
            return null;
        }
    }


}
