/*
 * Shows one unpaged list of announcements from NetService.getLetters in a pull-to-refresh
 * RecyclerView. initSubViews binds the views and adapter, initData starts the first load, and both
 * the refresh gesture and the reload button call requestMessages again. Each successful response
 * replaces the whole adapter list. A failure shows the network-error layout if nothing has loaded
 * yet, and otherwise a toast over the rows already shown. Whether the adapter's mListData is null
 * is the shared "nothing loaded yet" signal, and the request handle is kept so that a new request
 * or onDestroy can stop it.
 */
package com.velbevan.pinshe.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velbevan.httpmanagerv2.NetService;
import com.velbevan.httpmanagerv2.NetworkUtil;
import com.velbevan.pinshe.MyApplication;
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.adapter.MessageCenterAdapter;
import com.velbevan.pinshe.bean.MessageInfo;
import com.velbevan.pinshe.util.GlobalUtil;
import com.velbevan.pinshe.util.ZLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 消息中心(公告)
 */
public class MessageInfoActivity extends BaseActivity {

    public static final String TAG = "MessageInfoActivity";

    /**
     * View references from the activity_common_recycle layout returned by intView; they stay null
     * until initSubViews runs, and every later method depends on them.
     */
    private TextView mHeaderTitle;
    private SwipeRefreshLayout mSwipeRefresh;
    private RecyclerView mMessagesArea;
    private RelativeLayout mNetworkError;
    private TextView mReload;
    private RelativeLayout mNoDataView;
    private ImageView mNoDataImage;
    private TextView mNoDataText;

    /**
     * The callbacks read a null mListData as "no successful load yet"; the first successful
     * response creates the list.
     */
    private MessageCenterAdapter mMessagesAdapter;
    /**
     * Handle of the latest getLetters call, kept so the next call and onDestroy can stop it.
     */
    private NetworkUtil.AsyncHttpRequest mMessagesRequest;

    @Override
    protected void initSubViews() {

        mHeaderTitle = findViewById(R.id.header_title);
        mSwipeRefresh = findViewById(R.id.swipe_refresh);
        mMessagesArea = findViewById(R.id.show_data_view);
        mNetworkError = findViewById(R.id.network_error_area);
        mReload = findViewById(R.id.reload);
        mNoDataView = findViewById(R.id.no_data_view);
        mNoDataImage = findViewById(R.id.no_data_iv);
        mNoDataText = findViewById(R.id.data_tv);

        // The list scrolls vertically and is not reversed.
        mMessagesAdapter = new MessageCenterAdapter();
        mMessagesArea.setLayoutManager(new LinearLayoutManager(this, RecyclerView
                .VERTICAL, false));
        mMessagesArea.setAdapter(mMessagesAdapter);
    }

    @Override
    protected void initData() {

        mHeaderTitle.setText(R.string.message_center_title);
        mNetworkError.setVisibility(View.GONE);
        mNoDataImage.setVisibility(View.INVISIBLE);
        mNoDataText.setText(R.string.message_center_no_data);
        // Bottom padding of activity_vertical_margin gives the last row some space below it.
        int padding = MyApplication.getInstance().getResources().getDimensionPixelOffset(R
                .dimen.activity_vertical_margin);
        mMessagesArea.setPadding(0, 0, 0, padding);

        // 执行请求入口封装等待模板
        mSwipeRefresh.setRefreshing(true);
        // The first load starts with the spinner already showing; each callback turns it off.
        requestMessages();
    }

    @Override
    protected void initEvent() {

        addFinishActionTo(R.id.header_back);

        mSwipeRefresh.setOnRefreshListener(() -> {
            // 执行请求入口封装等待模板
            mSwipeRefresh.setRefreshing(true);
            requestMessages();
        });

        // Reload sends exactly the same request as a pull-to-refresh, because this list keeps no
        // paging cursor.
        mReload.setOnClickListener(view -> {
            // 执行请求入口封装等待模板
            mSwipeRefresh.setRefreshing(true);
            requestMessages();
        });
    }

    /**
     * 显示网络请求失败布局
     */
    private void showNetworkErrorView() {

        mNoDataView.setVisibility(View.GONE);
        mNetworkError.setVisibility(View.VISIBLE);
    }

    /**
     * 显示无数据布局
     */
    private void showNoDataView() {

        mNoDataView.setVisibility(View.VISIBLE);
        mNetworkError.setVisibility(View.GONE);
    }

    /**
     * 显示有内容布局
     */
    private void showContentView() {

        mNoDataView.setVisibility(View.GONE);
        mNetworkError.setVisibility(View.GONE);
    }

    /**
     * 获取公告
     */
    private void requestMessages() {

        // Each caller turns the spinner on first. An earlier request still running is stopped.
        if (mMessagesRequest != null) {
            mMessagesRequest.stopRequest();
        }
        mMessagesRequest = NetService.getLetters(new NetworkUtil.HttpCallback() {
            @Override
            public void onServerError() {

                // The spinner is stopped before anything else. With no list yet, the error layout
                // takes the screen; otherwise the old rows stay and only a toast is shown.
                mSwipeRefresh.setRefreshing(false);
                // 展示网络出错提示
                if (mMessagesAdapter.mListData == null) {
                    showNetworkErrorView();
                } else {
                    GlobalUtil.shortToast(MessageInfoActivity.this, getString(R.string
                            .common_tip_server_error));
                }
            }

            @Override
            public void onNetworkError() {

                // Same handling as onServerError, with the network-error tip text.
                mSwipeRefresh.setRefreshing(false);
                // 展示网络出错提示
                if (mMessagesAdapter.mListData == null) {
                    showNetworkErrorView();
                } else {
                    GlobalUtil.shortToast(MessageInfoActivity.this, getString(R.string
                            .common_tip_network_error));
                }
            }

            @Override
            public void onApiResponse(String responseStr) {

                ZLog.i(TAG, responseStr);
                // Every response, including a malformed one, turns the spinner off before parsing
                // starts.
                mSwipeRefresh.setRefreshing(false);

                try {
                    JSONObject responseJson = new JSONObject(responseStr);
                    JSONObject data = responseJson.optJSONObject("data");
                    // getJSONObject throws if "message" is missing, which sends control to the
                    // catch. "data" may be absent, and it is read only when code is 1.
                    JSONObject message = responseJson.getJSONObject("message");

                    // A missing code defaults to -1, so only an explicit 1 counts as success.
                    int code = message.optInt("code", -1);
                    // On success the list is replaced, not appended to: it is created on the first
                    // success and cleared on later ones.
                    if (code == 1) {
                        if (mMessagesAdapter.mListData == null) {
                            mMessagesAdapter.mListData = new ArrayList<>();
                        } else {
                            mMessagesAdapter.mListData.clear();
                        }

                        JSONArray messages = data.optJSONArray("letters");
                        for (int i = 0; i < messages.length(); i++) {
                            // Rows are parsed in server order. A malformed element throws
                            // JSONException, which the catch reports as a data error.
                            MessageInfo messageInfo = MessageInfo.fromJson(messages
                                    .getJSONObject(i));
                            mMessagesAdapter.mListData.add(messageInfo);
                        }

                        // An empty result shows the no-data view. The adapter is notified in
                        // both cases.
                        if (mMessagesAdapter.mListData.size() == 0) {
                            showNoDataView();
                            mMessagesAdapter.notifyDataSetChanged();
                        } else {
                            showContentView();
                            mMessagesAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // The server's userMsg is used when present, otherwise the generic
                        // data-error text. Before any success the error layout is shown instead of
                        // a toast.
                        String userMsg = message.optString("userMsg", getString(R.string
                                .common_tip_data_error));
                        // 展示网络出错提示
                        if (mMessagesAdapter.mListData == null) {
                            showNetworkErrorView();
                        } else {
                            GlobalUtil.shortToast(MessageInfoActivity.this, userMsg);
                        }
                    }
                } catch (JSONException e) {
                    // Unparseable JSON takes the same null-list test, showing the error layout or
                    // a data-error toast.
                    e.printStackTrace();
                    // 展示网络出错提示
                    if (mMessagesAdapter.mListData == null) {
                        showNetworkErrorView();
                    } else {
                        GlobalUtil.shortToast(MessageInfoActivity.this, getString(R.string
                                .common_tip_data_error));
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a screen destroyed before any request was made.
        if (mMessagesRequest != null) {
            mMessagesRequest.stopRequest();
        }
    }

    /**
     * Both list screens use this layout, which is why the view ids match.
     */
    @Override
    protected int intView() {
        return R.layout.activity_common_recycle;
    }
}
