/*
 * Shows the signed-in user's conversation list inside a fragment, with its own header, a
 * long-press action menu and a tap that opens the chat screen. onActivityCreated runs initView,
 * which prepares the conversation layout and then calls initEvent to wire taps, long-presses and a
 * local broadcast receiver. The receiver and an IM event listener react to login, logout and
 * forced-offline events by reloading or re-initialising the list through the shared
 * mConversationLayout field. The popup actions are built once into mConversationPopActions, and
 * each long-press builds a fresh popup over that shared list.
 */
package com.velbevan.pinshe.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velbevan.pinshe.MyApplication;
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.activity.ChatActivity;
import com.velbevan.pinshe.util.StatusBarUtils;
import com.velbevan.pinshe.util.ToastUtils;
import com.velbevan.pinshe.util.ZLog;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IMEventListener;
import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.component.action.PopActionClickListener;
import com.tencent.qcloud.tim.uikit.component.action.PopDialogAdapter;
import com.tencent.qcloud.tim.uikit.component.action.PopMenuAction;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatManagerKit;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationLayout;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationListAdapter;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationListLayout;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;
import com.tencent.qcloud.tim.uikit.utils.PopWindowUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Views are looked up from mView in initView, so the header fields and mConversationLayout stay
 * null until onActivityCreated has run.
 */
public class PageMessageFragment extends BaseFragment {
    private static final String TAG = PageMessageFragment.class.getName();
    public PageMessageFragment() {
    }

    /**
     * The way the fragment is meant to be built in code.
     */
    public static PageMessageFragment newInstance() {
        return new PageMessageFragment();
    }


    private View mHeaderTitleView;
    private TextView mHeaderTitle;
    private RelativeLayout mHeaderBack;
    private ConversationLayout mConversationLayout;

    //会话列表pop相关
    private PopupWindow mConversationPopWindow;
    private ListView mConversationPopList;
    private PopDialogAdapter mConversationPopAdapter;
    /**
     * Holds the popup actions in menu order; the popup adapter shows this list and a tapped menu
     * row indexes into it, so the order here is both the order shown and the order dispatched.
     */
    private List<PopMenuAction> mConversationPopActions = new ArrayList<>();
    private View mView;
    /**
     * 广播接收
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals("com.velbevan.pinse.login.im.success", action)) {
                if (null != mConversationLayout) {
                    mConversationLayout.initDefault();
                    setTitleBarLayout();
                    initEvent();
                }
            } else if (TextUtils.equals("com.velbevan.pinse.loginout", action)) {
                reloadConversations();
            } else if (TextUtils.equals("com.velbevan.pinse.login.success", action)) {
                reloadConversations();
            }
        }
    };

    /**
     * im事件监听
     */
    private final IMEventListener mIMEventListener = new IMEventListener() {
        @Override
        public void onForceOffline() {
            ZLog.i(TAG, "onForceOffline");
            // Being kicked offline shows a long toast and then reloads the conversation list.
            ToastUtils.showLong(R.string.kickoff_tips);
            reloadConversations();
        }

        @Override
        public void onUserSigExpired() {
            super.onUserSigExpired();
            ZLog.i(TAG, "onUserSigExpired");
            //登录信息过期
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated root is kept in mView because initView, the popup anchor and the delayed
        // dismissal all use it later.
        mView = inflater.inflate(R.layout.fragment_message,container, false);
        return createView(mView);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView(mView);
        setUserVisibleHint(true);
        TUIKit.addIMEventListener(mIMEventListener);
    }

    @Override
    protected void loadWhenVisible() {
        super.loadWhenVisible();
        // Each time the base class reports the fragment as visible, the conversation list is
        // reloaded.
        reloadConversations();
    }

    private void initView(View view){
        //初始化title
        mHeaderTitleView = view.findViewById(R.id.header_title_area);
        mHeaderTitle = view.findViewById(R.id.header_title);
        mHeaderTitle.setText("消息");
        mHeaderBack = view.findViewById(R.id.header_back);
        mHeaderBack.setVisibility(View.GONE);

        // On API 23 and above, the header gets a top margin equal to the status bar height: a 72
        // px status bar pushes the header down 72 px. The existing layout params are changed in
        // place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mHeaderTitleView.getLayoutParams();
            layoutParams.setMargins(0, StatusBarUtils.getStatusBarHeight(getActivity()),0,0);
        }

        mConversationLayout = view.findViewById(R.id.conversation_layout);
        // initDefault runs before setTitleBarLayout and initEvent, which look up the title bar and
        // the conversation list inside this layout.
        mConversationLayout.initDefault();

        setTitleBarLayout();


        // Actions are built before the long-press listener is set; showItemPopMenu returns without
        // showing anything if the list is empty.
        initPopMenuAction();
        initEvent();

    }


    /**
     * 初始化事件
     */
    private void initEvent() {
        // A tap passes the tapped conversation object straight to startChatActivity.
        mConversationLayout.getConversationList().setOnItemClickListener((view, position, messageInfo) -> {
            startChatActivity(messageInfo);
        });

        //注册广播
        IntentFilter filter = new IntentFilter("com.velbevan.pinse.login.im.success");
        filter.addAction("com.velbevan.pinse.loginout");
        filter.addAction("com.velbevan.pinse.login.success");
        // Registered with the application context, so the registration is not tied to the view. An
        // earlier registration is dropped first, so repeated calls keep one; onDestroy undoes it.
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(receiver);
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(receiver, filter);

        if (null != mConversationLayout && null != mConversationLayout.getConversationList()) {
            mConversationLayout.getConversationList().setOnItemLongClickListener(new ConversationListLayout.OnItemLongClickListener() {
                @Override
                public void OnItemLongClick(View view, int position, ConversationInfo messageInfo) {
                    // Rows at positions 0 and 1 show no menu. A long-press on row 3 gives the menu
                    // position 2, together with row 3's conversation object.
                    if (position > 1) {
                        startPopShow(view, position - 1, messageInfo);
                    }
                }
            });
        }
    }

    private void setTitleBarLayout(){
        // The library's built-in title bar gets its title and is then hidden, so only the
        // fragment's own header, labelled in initView, is visible.
        TitleBarLayout mTitleBarLayout = mConversationLayout.findViewById(R.id.conversation_title);
        mTitleBarLayout.setTitle(getResources().getString(R.string.conversation_title), ITitleBarLayout.POSITION.MIDDLE);
        mTitleBarLayout.setVisibility(View.GONE);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onBottomTabReClick() {

    }

    @Override
    protected void lazyLoad() {
        super.lazyLoad();
    }

    @Override
    public View getContentView() {
        // Returns null; the view comes from onCreateView, which passes mView to createView.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(receiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        TUIKit.removeIMEventListener(mIMEventListener);
    }


    /**
     * 聊天
     * @param conversationInfo 会话信息
     */
    private void startChatActivity(ConversationInfo conversationInfo) {
        ChatInfo chatInfo = new ChatInfo();
        // Groups get chat type 2 and one-to-one conversations type 1; the id, title as chat name,
        // and draft are copied from the conversation.
        chatInfo.setType(conversationInfo.isGroup() ? 2 : 1);
        chatInfo.setId(conversationInfo.getId());
        chatInfo.setChatName(conversationInfo.getTitle());
        chatInfo.setDraft(conversationInfo.getDraft());

        /**
         * 打开聊天界面
         */
        Intent chatIntent = new Intent(getActivity(), ChatActivity.class);
        chatIntent.putExtra("chatInfo", chatInfo);
        chatIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getActivity().startActivity(chatIntent);
    }

    /**
     * 重新加载会话列表
     */
    private void reloadConversations() {
        if (null != mConversationLayout) {
            // The null check makes broadcasts and visibility callbacks that arrive before initView
            // do nothing instead of throwing.
            mConversationLayout.getConversationList().loadConversation(0);
        }
    }

    // 加载会话列表pop窗口
    private void startPopShow(View view, int position, ConversationInfo conversation) {
        // getX and getY are relative to the row's parent, and the popup goes two row heights
        // lower: a row at y=300 with height 120 gives y=540.
        float x = view.getX();
        float y = view.getY();
        float onClickOffsetY = view.getHeight() * 2;

        showItemPopMenu(position, conversation, x, y + onClickOffsetY);
    }

    private void initPopMenuAction() {
        List<PopMenuAction> list = new ArrayList<>();
        // 标记已读
        PopMenuAction reportRead = new PopMenuAction();
        reportRead.setActionName(getResources().getString(R.string.mark_read));
        reportRead.setActionClickListener(new PopActionClickListener() {
            @Override
            public void onActionClick(int position, Object data) {
                ConversationListLayout conversationList = mConversationLayout.getConversationList();
                if (null == conversationList) {
                    return;
                }
                ConversationListAdapter adapter = conversationList.getAdapter();
                if (null == adapter) {
                    return;
                }
                // The menu position is shifted forward by one before the lookup, so a long-press
                // on row 3 gives position 2 here and reads row 3 again. The read report goes out
                // by that conversation's id, and then the list redraws.
                ConversationInfo conversationInfo = adapter.getItem(position + 1);
                if (null == conversationInfo) {
                    return;
                }
                ChatManagerKit.c2cReadReport(conversationInfo.getId());
                adapter.notifyDataSetChanged();
            }
        });
        list.add(reportRead);
        // 删除会话
        PopMenuAction delete = new PopMenuAction();
        delete.setActionClickListener(new PopActionClickListener() {
            @Override
            public void onActionClick(int position, Object data) {
                // Delete and clear both receive the menu position and the conversation object
                // captured when the menu was opened.
                mConversationLayout.deleteConversation(position, (ConversationInfo) data);
            }
        });
        delete.setActionName(getResources().getString(R.string.chat_delete));
        list.add(delete);

        PopMenuAction delete2 = new PopMenuAction();
        delete2.setActionName(getResources().getString(R.string.clear_conversation_message));
        delete2.setActionClickListener(new PopActionClickListener() {
            @Override
            public void onActionClick(int position, Object data) {
                mConversationLayout.clearConversationMessage(position, (ConversationInfo) data);
            }
        });
        list.add(delete2);

        // Clearing before adding means a repeated call leaves three actions rather than appending
        // a second set.
        mConversationPopActions.clear();
        mConversationPopActions.addAll(list);
    }

    /**
     * 显示会话列表pop窗口
     * @param position 位置
     * @param conversationInfo 会话信息
     * @param x 横坐标
     * @param y 纵坐标
     */
    private void showItemPopMenu(final int position, final ConversationInfo conversationInfo, float x, float y) {
        if (null == mConversationPopActions || mConversationPopActions.size() == 0) {
            return;
        }
        // A new view, adapter and window are built on every show; only the latest window is kept
        // in mConversationPopWindow.
        View popView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_menu_layout, null);
        mConversationPopList = popView.findViewById(R.id.pop_menu_list);
        mConversationPopList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // pos is the tapped menu row and indexes the action list. position is the value
                // this method received; it goes to the action along with the conversation, and
                // then the window closes.
                PopMenuAction action = mConversationPopActions.get(pos);
                if (action.getActionClickListener() != null) {
                    action.getActionClickListener().onActionClick(position, conversationInfo);
                }
                mConversationPopWindow.dismiss();
            }
        });
        for (int i = 0; i < mConversationPopActions.size(); i++) {
            PopMenuAction action = mConversationPopActions.get(i);
            // Labels are swapped between the pin and unpin strings to match the conversation's
            // isTop state. The change is made on the shared action objects, so it carries into
            // later menus.
            if (conversationInfo.isTop()) {
                if (action.getActionName().equals(getResources().getString(R.string.chat_top))) {
                    action.setActionName(getResources().getString(R.string.quit_chat_top));
                }
            } else {
                if (action.getActionName().equals(getResources().getString(R.string.quit_chat_top))) {
                    action.setActionName(getResources().getString(R.string.chat_top));
                }
            }
        }
        mConversationPopAdapter = new PopDialogAdapter();
        mConversationPopList.setAdapter(mConversationPopAdapter);
        mConversationPopAdapter.setDataSource(mConversationPopActions);
        // The popup is anchored on the fragment root at the computed coordinates; the int cast
        // drops any fraction.
        mConversationPopWindow = PopWindowUtil.popupWindow(popView, mView, (int) x, (int) y);
        // The window is copied into a final local so the ten-second timer below closes this popup,
        // not whichever window mConversationPopWindow holds by then.
        final PopupWindow popupWindow = mConversationPopWindow;
        mView.postDelayed(new Runnable() {
            @Override
            public void run() {
                popupWindow.dismiss();
            }
        }, 10000);
    }

}
