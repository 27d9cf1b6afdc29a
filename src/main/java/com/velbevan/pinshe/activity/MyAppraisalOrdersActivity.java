/*
 * Shows appraisal orders page by page in a pull-to-refresh RecyclerView, optionally for one
 * appraiser whose id comes from the launching Intent. requestAppraisalOrders sends mStartIndex,
 * Constants.PAGE_NUMBER and appraiserId to NetService.getAppraisalOrders. On success it replaces
 * the list when the start is "0" and appends to it otherwise, sets the adapter footer, and moves
 * mStartIndex to the server's next index. Pull-to-refresh resets the cursor to "0", the reload
 * button retries the current cursor, and the scroll listener asks for the next page while hasNext
 * holds. Failures show the error layout before any data has loaded and a toast after that.
 */
package com.velbevan.pinshe.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velbevan.httpmanagerv2.NetService;
import com.velbevan.httpmanagerv2.NetworkUtil;
import com.velbevan.pinshe.Constants;
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.adapter.MyAppraisalOrdersAdapter;
import com.velbevan.pinshe.bean.AppraisalOrder;
import com.velbevan.pinshe.util.GlobalUtil;
import com.velbevan.pinshe.util.ZLog;
import com.velbevan.pinshe.util.onLoadMoreListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAppraisalOrdersActivity extends BaseActivity {

    public static final String TAG = "MyAppraisalOrdersActivity";

    private TextView mHeaderTitle;
    private SwipeRefreshLayout mSwipeRefresh;
    private RecyclerView mAppraisalOrdersArea;
    private RelativeLayout mNetworkError;
    private TextView mReload;
    private RelativeLayout mNoDataView;
    private ImageView mNoDataImage;
    private TextView mNoDataText;

    private MyAppraisalOrdersAdapter mAppraisalOrdersAdapter;
    private NetworkUtil.AsyncHttpRequest mAppraisalOrdersRequest;
    /**
     * Paging cursor sent with the next request. "0" marks a first page, whose response clears the
     * list. It changes only after a successful response or a refresh.
     */
    private String mStartIndex = "0";
    /**
     * The server's startIndex from the last success, or "0" when absent.
     */
    private String mNextStartIndex = "0";
    /**
     * Whether the last successful page reported more pages. It gates the scroll-triggered loads
     * and sets the footer.
     */
    private boolean mHasNext = false;
    /**
     * Sent with every request. handleData replaces it with the Intent extra, which may be null
     * when the extra is missing.
     */
    private String appraiserId="";

    @Override
    protected void initSubViews() {

        // Same ids as the shared activity_common_recycle layout. The fields stay null until this
        // runs.
        mHeaderTitle = findViewById(R.id.header_title);
        mSwipeRefresh = findViewById(R.id.swipe_refresh);
        mAppraisalOrdersArea = (RecyclerView) findViewById(R.id.show_data_view);
        mNetworkError = (RelativeLayout) findViewById(R.id.network_error_area);
        mReload = (TextView) findViewById(R.id.reload);
        mNoDataView = (RelativeLayout) findViewById(R.id.no_data_view);
        mNoDataImage = (ImageView) findViewById(R.id.no_data_iv);
        mNoDataText = (TextView) findViewById(R.id.data_tv);

        mAppraisalOrdersAdapter = new MyAppraisalOrdersAdapter();
        mAppraisalOrdersArea.setLayoutManager(new LinearLayoutManager(this,
                RecyclerView.VERTICAL, false));
        mAppraisalOrdersArea.setAdapter(mAppraisalOrdersAdapter);
    }

    @Override
    protected void initData() {

        mHeaderTitle.setText(R.string.appraisal_order_title);
        mNetworkError.setVisibility(View.GONE);
        mNoDataImage.setVisibility(View.INVISIBLE);
        mNoDataText.setText(R.string.orders_no_data);

        // 执行请求入口封装等待模板
        mSwipeRefresh.setRefreshing(true);

        // Runs after the default title is set, so an appraiserId can override it, and before the
        // first request, so that id goes with it.
        handleData();

        requestAppraisalOrders();
    }

    @Override
    protected void initEvent() {

        addFinishActionTo(R.id.header_back);

        mSwipeRefresh.setOnRefreshListener(() -> {
            // 执行请求入口封装等待模板
            mSwipeRefresh.setRefreshing(true);
            // Refresh restarts at the first page; the response then clears the old rows.
            mStartIndex = "0";
            requestAppraisalOrders();
        });

        mReload.setOnClickListener(view -> {
            // 执行请求入口封装等待模板
            mSwipeRefresh.setRefreshing(true);
            // Reload keeps mStartIndex, so it retries the page that failed. On a fresh screen that
            // is the first page.
            requestAppraisalOrders();
        });

        // 检查订单列表是否触底
        mAppraisalOrdersArea.addOnScrollListener(new onLoadMoreListener() {
            @Override
            protected void onLoading(int countItem, int lastItem) {
                // Loads only while the last success reported hasNext. Because mStartIndex advances
                // only on success, a repeat trigger while a page is loading stops that request and
                // asks for the same page again.
                if (mHasNext) {
                    requestAppraisalOrders();
                }
            }

            @Override
            protected void onCheckTouchEnd() {

            }
        });
    }

    private void handleData(){
        // getStringExtra returns null for a missing extra. TextUtils.isEmpty treats null and ""
        // the same, so the title changes only for a real id.
        Intent intent=getIntent();
        if(intent!=null){
            appraiserId=intent.getStringExtra("appraiserId");
        }
        if(!TextUtils.isEmpty(appraiserId)){
            mHeaderTitle.setText("鉴定信息");
        }
    }


    /**
     * 检查订单列表是否触底，如果是，加载下一页数据
     */
    private void checkListTouchEnd() {

        ZLog.i(TAG, "checkListTouchEnd is in");
        if (mAppraisalOrdersArea != null && mAppraisalOrdersAdapter != null) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mAppraisalOrdersArea
                    .getLayoutManager();
            // A load starts only when the last adapter position is visible and more pages exist.
            // It is skipped while a request is pending, so repeated scroll events don't restart a
            // load.
            int totalItemCount = linearLayoutManager.getItemCount();
            int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
            if (lastVisibleItemPosition == (totalItemCount - 1) && mHasNext) {
                // 判断底部请求状态，当前正在等待请求数据，不再重复响应触底事件
                if (mAppraisalOrdersRequest == null || mAppraisalOrdersRequest.isFinished()) {
                    requestAppraisalOrders();
                }
            }
        }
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
     * 获取鉴定订单
     */
    private void requestAppraisalOrders() {

        // 停止并销毁请求
        if (mAppraisalOrdersRequest != null && !mAppraisalOrdersRequest.isFinished()) {
            // Only an unfinished request is stopped; a finished one is just replaced.
            mAppraisalOrdersRequest.stopRequest();
        }

        mAppraisalOrdersRequest = NetService.getAppraisalOrders(mStartIndex, Constants.PAGE_NUMBER,appraiserId, new NetworkUtil.HttpCallback() {
            @Override
            public void onServerError() {

                // The spinner stops first. With no list yet, the error layout takes the screen;
                // otherwise the loaded rows stay and a toast is shown.
                mSwipeRefresh.setRefreshing(false);
                // 展示网络出错提示
                if (mAppraisalOrdersAdapter.mListData == null) {
                    showNetworkErrorView();
                } else {
                    GlobalUtil.shortToast(MyAppraisalOrdersActivity.this, getString(R.string
                            .common_tip_server_error));
                }
            }

            @Override
            public void onNetworkError() {

                // Same handling as onServerError, with the network-error tip text.
                mSwipeRefresh.setRefreshing(false);
                // 展示网络出错提示
                if (mAppraisalOrdersAdapter.mListData == null) {
                    showNetworkErrorView();
                } else {
                    GlobalUtil.shortToast(MyAppraisalOrdersActivity.this, getString(R.string
                            .common_tip_network_error));
                }
            }

            @Override
            public void onApiResponse(String responseStr) {

                mSwipeRefresh.setRefreshing(false);
                ZLog.i(TAG, responseStr);

                try {
                    JSONObject responseJson = new JSONObject(responseStr);
                    JSONObject data = responseJson.optJSONObject("data");
                    // A missing "message" throws and goes to the catch. A missing code defaults to
                    // -1, so only an explicit 1 counts as success.
                    JSONObject message = responseJson.getJSONObject("message");

                    int code = message.optInt("code", -1);
                    if (code == 1) {
                        // Missing hasNext or startIndex fall back to false and "0", which ends
                        // paging.
                        mHasNext = data.optBoolean("hasNext", false);
                        mNextStartIndex = data.optString("startIndex", "0");
                        if (mAppraisalOrdersAdapter.mListData == null) {
                            mAppraisalOrdersAdapter.mListData = new ArrayList<>();
                        }
                        // On a first page the old rows are dropped and the adapter is told at
                        // once. This way a first page with no orders still clears the screen, even
                        // though no notify follows later.
                        if ("0".equals(mStartIndex)) {
                            mAppraisalOrdersAdapter.mListData.clear();
                            mAppraisalOrdersAdapter.notifyDataSetChanged();
                        }
                        // realItemStart is where the appended rows begin, for example 20 after a
                        // first page of 20, and is used for the range insert below.
                        int realItemStart = mAppraisalOrdersAdapter.mListData.size();
                        int realItemCount = 0;
                        JSONArray orders = data.optJSONArray("appraisalOrders");
                        for (int i = 0; i < orders.length(); i++) {
                            AppraisalOrder order = AppraisalOrder.fromJson(orders.getJSONObject(i));
                            mAppraisalOrdersAdapter.mListData.add(order);
                            realItemCount++;
                        }

                        // 判断底部请求状态
                        if (mHasNext) {
                            // More pages remain, so the footer shows the loading state.
                            mAppraisalOrdersAdapter.setLoadingFooterStatus();
                        } else {
                            // A first page shorter than Constants.PAGE_NUMBER gets the normal
                            // footer. A full first page, or any later last page, gets the finish
                            // footer.
                            if ("0".equals(mStartIndex) && realItemCount < Constants.PAGE_NUMBER) {
                                mAppraisalOrdersAdapter.setNormalFooterStatus();
                            } else {
                                mAppraisalOrdersAdapter.setFinishFooterStatus();
                            }
                        }

                        // An empty list after this response shows the no-data view.
                        if (mAppraisalOrdersAdapter.mListData.size() == 0) {
                            showNoDataView();
                        } else {
                            showContentView();
                            // With no new items nothing more is notified. A first page refreshes the
                            // whole list, and later pages report only the appended range.
                            if (realItemCount > 0) {
                                if ("0".equals(mStartIndex)) {
                                    mAppraisalOrdersAdapter.notifyDataSetChanged();
                                } else {
                                    mAppraisalOrdersAdapter.notifyItemRangeInserted(realItemStart,
                                            realItemCount);
                                }
                            }
                        }

                        // Example: start "0" returns hasNext true, startIndex "20" and 20 orders,
                        // giving rows 0–19 and mStartIndex "20". The next scroll sends "20", gets
                        // 5 orders and hasNext false, which gives notifyItemRangeInserted(20, 5)
                        // and resets mStartIndex to "0".
                        mStartIndex = mHasNext ? mNextStartIndex : "0";
                    } else {
                        // Server-side failure: the server's userMsg if present, else the
                        // data-error text. mStartIndex is unchanged, so reload retries this page.
                        String userMsg = message.optString("userMsg", getString(R.string
                                .common_tip_data_error));
                        // 展示网络出错提示
                        if (mAppraisalOrdersAdapter.mListData == null) {
                            showNetworkErrorView();
                        } else {
                            GlobalUtil.shortToast(MyAppraisalOrdersActivity.this, userMsg);
                        }
                    }
                } catch (JSONException e) {
                    // Bad JSON leaves the cursor as it was and reports a data error in the same
                    // way.
                    e.printStackTrace();
                    // 展示网络出错提示
                    if (mAppraisalOrdersAdapter.mListData == null) {
                        showNetworkErrorView();
                    } else {
                        GlobalUtil.shortToast(MyAppraisalOrdersActivity.this, getString(R.string
                                .common_tip_data_error));
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops whatever request is still held when the screen is destroyed.
        if (mAppraisalOrdersRequest != null) {
            mAppraisalOrdersRequest.stopRequest();
        }
    }

    @Override
    protected int intView() {
        // The same shared list layout as the message screen.
        return R.layout.activity_common_recycle;
    }
}
