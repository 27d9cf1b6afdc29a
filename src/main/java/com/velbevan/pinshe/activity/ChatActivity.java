/*
 * Hosts a one-to-one chat screen built on the Tencent TIM UIKit ChatLayout, configured from a
 * serialized ChatInfo passed in the intent. initData sets up the layout, turns off some input
 * options and attaches a ChatObserver to the activity lifecycle; the observer's curAppraiser
 * supplies the price when opening another user's detail page. A local broadcast receiver,
 * registered in initEvent and unregistered in onDestroy, disables the input when a mute action
 * arrives and updates a countdown label when a time action arrives.
 */
package com.velbevan.pinshe.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velbevan.pinshe.MyApplication;
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.UserManager;
import com.velbevan.pinshe.activity.lifecycleobserver.ChatObserver;
import com.velbevan.pinshe.util.GlobalUtil;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.utils.DateTimeUtil;

public class ChatActivity extends BaseActivity {
    private static final String TAG = ChatActivity.class.getSimpleName();

    /**
     * 标题
     */
    private TextView mHeaderTitle;

    /**
     * 右边按钮
     **/
    private TextView mRightTitle;

    /**
     * 聊天面板
     */
    private ChatLayout mChatLayout;

    /**
     * 倒计时
     */
    private TextView mCountDownTime;

    private ChatInfo mChatInfo;

    private ChatObserver mChatObserver;

    @Override
    protected void initSubViews() {
        mHeaderTitle = findViewById(R.id.header_title);
        mRightTitle = findViewById(R.id.header_right);
        mChatLayout = findViewById(R.id.chat_layout);
        mCountDownTime = findViewById(R.id.tv_countdown_time);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        // The "chatInfo" extra must hold a ChatInfo; without it none of the chat setup below runs.
        mChatInfo = (ChatInfo) intent.getExtras().getSerializable("chatInfo");
        if (mChatInfo == null) {
            return;
        }

        mHeaderTitle.setText(mChatInfo.getChatName());

        // 单聊组件的默认UI和交互初始化
        mChatLayout.initDefault();
        // The activity's own header replaces the layout's title bar.
        mChatLayout.getTitleBar().setVisibility(View.GONE);

        // 传入ChatInfo类型参数
        mChatLayout.setChatInfo(mChatInfo);

        // 聊天超时管理
        mChatObserver = new ChatObserver(mChatInfo);
        // Being a lifecycle observer lets it follow this activity's lifecycle events without
        // explicit calls from here.
        getLifecycle().addObserver(mChatObserver);

        // 右边按钮打开鉴定订单
        mRightTitle.setOnClickListener(v -> GlobalUtil.openMyAppraisalOrdersActivity(ChatActivity.this, mChatInfo.getId()));

        // 关闭部分输入事件
        InputLayout inputLayout = mChatLayout.getInputLayout();
        inputLayout.disableSendFileAction(true); // 关闭发送文件功能
        inputLayout.disableVideoRecordAction(true); // 关闭视频录制功能
        inputLayout.disableAudioInput(true); // 关闭语音输入功能

        // Only avatar clicks are handled; long presses on messages do nothing.
        mChatLayout.getMessageLayout().setOnItemClickListener(new MessageLayout.OnItemLongClickListener() {
            @Override
            public void onMessageLongClick(View view, int position, MessageInfo messageInfo) {
            }

            @Override
            public void onUserIconClick(View view, int position, MessageInfo messageInfo) {
                if (messageInfo == null) {
                    return;
                }

                String mUserId = UserManager.getUserId();
                // 如果是自己
                if (TextUtils.equals(mUserId, messageInfo.getFromUser())) {
                    GlobalUtil.openOtherUserInfoActivity(ChatActivity.this, mUserId);
                } else {
                    if (mChatObserver.curAppraiser == null) {
                        return;
                    }

                    GlobalUtil.openAppraiserDetail(ChatActivity.this, messageInfo.getFromUser(), mChatObserver.curAppraiser.price);
                }
            }
        });
    }

    @Override
    protected void initEvent() {
        addFinishActionTo(R.id.header_back);

        // 注册监听器
        IntentFilter filter = new IntentFilter("com.velbevan.pinse.chat.isforbidden");
        filter.addAction("com.velbevan.pinse.chat.time");

        // Registered on the application instance, so it has to be unregistered in onDestroy as
        // below; otherwise the receiver keeps this activity's views reachable.
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(receiver);
    }

    @Override
    protected int intView() {
        return R.layout.activity_chat;
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (TextUtils.equals(action, "com.velbevan.pinse.chat.isforbidden")) {
                // 禁言
                mChatLayout.getInputLayout().disableSelf();
            } else if (TextUtils.equals(action, "com.velbevan.pinse.chat.time")) {
                int currentTime = intent.getIntExtra("expireTime", 0);
                int totalTime = intent.getIntExtra("totalExpireTime", 0);

                // The label appears only when the two values differ; missing extras both default
                // to 0 and show nothing. E.g. expireTime 300 with totalExpireTime 600 shows the
                // label with 300 formatted by getCountDownTime. Once shown it stays visible.
                if (currentTime != totalTime) {
                    mCountDownTime.setVisibility(View.VISIBLE);
                    mCountDownTime.setText(Html.fromHtml(MyApplication.getInstance().getString(R.string.countdown_time, DateTimeUtil.getCountDownTime(currentTime))));
                }
            }
        }
    };
}
