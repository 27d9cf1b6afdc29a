/*
 * Draws the supply-picture message bubble and opens the supplement screen when it is tapped.
 * onDraw builds the view only for a payload whose text equals one fixed value. The click handler
 * reads the order stored by setAppraisalOrder, a static field shared by every drawn message, so
 * that order must be set before the user taps.
 */
package com.velbevan.pinshe.chat;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velbevan.pinshe.MyApplication;
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.activity.SupplementActivity;
import com.velbevan.pinshe.bean.AppraisalOrder;
import com.velbevan.pinshe.bean.AppraiserOrderData;
import com.velbevan.pinshe.util.ZLog;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.ICustomMessageViewGroup;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

public class SupplyPicTIMUIController {
    private static final String TAG = "SupplyPicTIMUIController";

    /**
     * Shared by all bubbles; holds whatever order was last passed to setAppraisalOrder, and is
     * null until then.
     */
    private static AppraisalOrder currentOrder;

    /**
     * 消息列表界面绘制入口
     *
     * @param parent 在这里将您自己定义的消息界面 inflate 进这个容器中
     * @param data 自定义的数据类
     * @param position 消息在列表中的位置
     * @param onItemClickListener 长按事件
     * @param messageInfo {@link MessageInfo} 消息类
     */
    public static void onDraw(final ICustomMessageViewGroup parent, SupplyPicMessage data, int position,
                              MessageLayout.OnItemLongClickListener onItemClickListener, MessageInfo messageInfo) {

        ZLog.i(TAG, "SupplyPicMessage： " + data.toString());

        View rootView = null;
        TextView titleTextView = null;
        TextView forwardTextView = null;

        // Any other text leaves rootView null, and the method returns without adding a view.
        if (TextUtils.equals(data.text, "补图")) {
            // inflate 视图后需要 add 到 parent 容器中
            rootView = LayoutInflater.from(MyApplication.getInstance()).inflate(R.layout.supply_pic_message_layout, null, false);
            // The inflated view is attached to the message container here because inflate was
            // called without a parent.
            parent.addMessageContentView(rootView);
            titleTextView = (TextView) rootView.findViewById(R.id.tv_title);
            forwardTextView = (TextView) rootView.findViewById(R.id.tv_forward);
            titleTextView.setText("请按要求补充图片细节");
            forwardTextView.setText("去传图>>");
        }

        if (rootView == null) {
            return;
        }

        rootView.setClickable(true);
        rootView.setOnClickListener(v -> {
            // With an order set, the tap copies its category and brand fields into an
            // AppraiserOrderData and passes it with the order number to SupplementActivity; with
            // no order, only a short toast is shown.
            if (null != data && null != currentOrder) {
                ZLog.e(TAG, "去传图。。。。");
                AppraiserOrderData appraiserOrderData = new AppraiserOrderData();
                appraiserOrderData.categoryId = currentOrder.categoryId;
                appraiserOrderData.productBrandName = currentOrder.brandName;
                appraiserOrderData.brandId = currentOrder.brandId;
                Intent intent = new Intent();
                // The intent carries the order data and order number under the keys
                // appraiserOrderData and orderNum, which the receiving screen must read by the
                // same names.
                intent.setClass(MyApplication.getInstance(), SupplementActivity.class);
                intent.putExtra("appraiserOrderData", appraiserOrderData);
                intent.putExtra("orderNum", currentOrder.appraisalOrderNum);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MyApplication.getInstance().startActivity(intent);
            } else {
                ZLog.e(TAG, "Do what?");
                ToastUtil.toastShortMessage("已完成补图");
            }
        });

        // 在自定义视图上绑定长按事件
        rootView.setOnLongClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onMessageLongClick(v, position, messageInfo);
            }
            // After forwarding the long press to the list's listener when one is set, returning
            // false leaves the event unconsumed.
            return false;
        });
    }

    public static void setAppraisalOrder(AppraisalOrder order) {
        currentOrder = order;
    }
}
