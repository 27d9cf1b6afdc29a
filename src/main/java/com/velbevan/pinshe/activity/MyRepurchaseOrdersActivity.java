/*
 * Shows the user's repurchase orders in a paged vertical list, with pull-to-refresh, an
 * empty-state view and a full-screen network-error view. initData starts the first load. A swipe
 * refresh resets the cursor to "0" and reloads, the reload button retries, and scrolling near the
 * end requests the next page while the server reports more. requestRepurchaseOrders stops any
 * unfinished call before starting a new one. Its callback fills the adapter's list, sets the
 * footer state and picks which view to show. mStartIndex, mNextStartIndex and mHasNext carry the
 * paging cursor from one request to the next.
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
import com.velbevan.pinshe.Constants;
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.adapter.MyRepurchaseOrderAdapter;
import com.velbevan.pinshe.bean.RepurchaseOrder;
import com.velbevan.pinshe.util.GlobalUtil;
import com.velbevan.pinshe.util.ZLog;
import com.velbevan.pinshe.util.onLoadMoreListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyRepurchaseOrdersActivity extends BaseActivity {

    public static final String TAG = MyRepurchaseOrdersActivity.class.getSimpleName();
    private TextView mHeaderTitle;
    private SwipeRefreshLayout mSwipeRefresh;
    private RecyclerView mRepurchaseOrdersArea;
    private RelativeLayout mNetworkError;
    private TextView mReload;
    private RelativeLayout mNoDataView;
    private ImageView mNoDataImage;
    private TextView mNoDataText;

    private MyRepurchaseOrderAdapter mRepurchaseOrdersAdapter;
    /**
     * Cursor sent with the next request. The value "0" means the first page, and a response to it
     * clears the list before adding rows.
     */
    private String mStartIndex = "0";
    /**
     * Cursor returned by the last successful response. It is copied into mStartIndex only while
     * mHasNext is true.
     */
    private String mNextStartIndex = "0";
    /**
     * Set from the server's hasNext flag. It gates the load-more request on scroll and the loading
     * footer.
     */
    private boolean mHasNext = false;
    /**
     * Last request started, kept so it can be stopped before a new one begins or when the activity
     * is destroyed.
     */
    private NetworkUtil.AsyncHttpRequest mRepurchaseOrdersRequest;

    @Override
    protected int intView() {
        return R.layout.activity_common_recycle;
    }

    @Override
    protected void initSubViews() {
        mHeaderTitle = findViewById(R.id.header_title);
        mSwipeRefresh = findViewById(R.id.swipe_refresh);
        mRepurchaseOrdersArea = findViewById(R.id.show_data_view);
        mNetworkError = findViewById(R.id.network_error_area);
        mReload = findViewById(R.id.reload);
        mNoDataView = findViewById(R.id.no_data_view);
        mNoDataImage = findViewById(R.id.no_data_iv);
        mNoDataText = findViewById(R.id.data_tv);

        mRepurchaseOrdersAdapter = new MyRepurchaseOrderAdapter();
        mRepurchaseOrdersArea.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRepurchaseOrdersArea.setAdapter(mRepurchaseOrdersAdapter);
    }

    @Override
    protected void initData() {
        mHeaderTitle.setText(R.string.my_repurchase_order_title);
        mNetworkError.setVisibility(View.GONE);
        mNoDataImage.setVisibility(View.INVISIBLE);
        mNoDataText.setText(R.string.my_repurchase_order_no_data);

        // Shows the spinner before the first load; every callback path turns it off again.
        mSwipeRefresh.setRefreshing(true);
        requestRepurchaseOrders();
    }

    @Override
    protected void initEvent() {
        addFinishActionTo(R.id.header_back);
        mSwipeRefresh.setOnRefreshListener(() -> {
            mSwipeRefresh.setRefreshing(true);
            // Resetting to "0" makes the response replace the list instead of appending to it.
            mStartIndex = "0";
            requestRepurchaseOrders();
        });
        mReload.setOnClickListener(view -> {
            mSwipeRefresh.setRefreshing(true);
            requestRepurchaseOrders();
        });

        mRepurchaseOrdersArea.addOnScrollListener(new onLoadMoreListener() {
            @Override
            protected void onLoading(int countItem, int lastItem) {
                // After the last page this does nothing, so scrolling to the bottom again sends no
                // further request.
                if (mHasNext) {
                    requestRepurchaseOrders();
                }
            }

            @Override
            protected void onCheckTouchEnd() {
            }
        });
    }

    private void showNetworkErrorView() {
        mNoDataView.setVisibility(View.GONE);
        mNetworkError.setVisibility(View.VISIBLE);
    }

    private void showNoDataView() {
        mNoDataView.setVisibility(View.VISIBLE);
        mNetworkError.setVisibility(View.GONE);
    }

    private void showContentView() {
        mNoDataView.setVisibility(View.GONE);
        mNetworkError.setVisibility(View.GONE);
    }

    private void requestRepurchaseOrders() {
        // Stopping an unfinished call keeps an older response, such as a load-more racing a
        // refresh, from landing after the newer one is issued.
        if (mRepurchaseOrdersRequest != null && !mRepurchaseOrdersRequest.isFinished()) {
            mRepurchaseOrdersRequest.stopRequest();
        }
        mRepurchaseOrdersRequest = NetService.getRepurchaseOrders(mStartIndex, Constants.PAGE_NUMBER, new NetworkUtil.HttpCallback() {
            @Override
            public void onServerError() {
                mSwipeRefresh.setRefreshing(false);
                // A null list means nothing has loaded yet, so the error view takes the whole
                // screen. Once rows exist, a toast reports the failure and leaves them visible.
                if (mRepurchaseOrdersAdapter.mListData == null) {
                    showNetworkErrorView();
                } else {
                    GlobalUtil.shortToast(MyRepurchaseOrdersActivity.this, getString(R.string.common_tip_server_error));
                }
            }

            @Override
            public void onNetworkError() {
                mSwipeRefresh.setRefreshing(false);
                if (mRepurchaseOrdersAdapter.mListData == null) {
                    showNetworkErrorView();
                } else {
                    GlobalUtil.shortToast(MyRepurchaseOrdersActivity.this, getString(R.string.common_tip_network_error));
                }
            }

            @Override
            public void onApiResponse(String response) {
                mSwipeRefresh.setRefreshing(false);
                ZLog.i(TAG, response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject data = jsonObject.optJSONObject("data");
                    JSONObject message = jsonObject.getJSONObject("message");
                    // Only code 1 counts as success. Any other code, or a missing one (read as
                    // -1), takes the error branch below.
                    if (message.optInt("code", -1) == 1) {
                        mHasNext = data.optBoolean("hasNext", false);
                        mNextStartIndex = data.optString("startIndex", "0");
                        if (mRepurchaseOrdersAdapter.mListData == null) {
                            mRepurchaseOrdersAdapter.mListData = new ArrayList<>();
                        }
                        // A first-page response replaces the list; any later page is appended
                        // after currentSize.
                        if ("0".equals(mStartIndex)) {
                            mRepurchaseOrdersAdapter.mListData.clear();
                        }
                        int currentSize = mRepurchaseOrdersAdapter.mListData.size();
                        int newNum = 0;
                        JSONArray counterPurchases = data.optJSONArray("counterPurchases");
                        for (int i = 0; i < counterPurchases.length(); i++) {
                            RepurchaseOrder repurchaseOrder = RepurchaseOrder.fromJson(counterPurchases.getJSONObject(i));
                            mRepurchaseOrdersAdapter.mListData.add(repurchaseOrder);
                            newNum++;
                        }
                        // Footer choice: loading while more pages exist; normal when a first page
                        // came back short and complete, e.g. 3 items with hasNext false; finished
                        // otherwise, such as the last of several pages or a full first page with
                        // nothing more.
                        if (mHasNext) {
                            mRepurchaseOrdersAdapter.setLoadingFooterStatus();
                        } else if ("0".equals(mStartIndex) && newNum < Constants.PAGE_NUMBER) {
                            mRepurchaseOrdersAdapter.setNormalFooterStatus();
                        } else {
                            mRepurchaseOrdersAdapter.setFinishFooterStatus();
                        }
                        if (mRepurchaseOrdersAdapter.mListData.size() == 0) {
                            showNoDataView();
                            mRepurchaseOrdersAdapter.notifyDataSetChanged();
                        } else {
                            showContentView();
                            // Appended rows are announced as a range so the existing rows are not
                            // rebound. For example, 20 rows shown plus 10 new ones inserts
                            // positions 20 to 29. A first page redraws everything.
                            if (newNum > 0) {
                                if ("0".equals(mStartIndex)) {
                                    mRepurchaseOrdersAdapter.notifyDataSetChanged();
                                } else {
                                    mRepurchaseOrdersAdapter.notifyItemRangeInserted(currentSize, newNum);
                                }
                            }
                        }
                        // Advances the cursor for the next load-more. When no pages remain it
                        // falls back to "0", so the next request starts from the top.
                        mStartIndex = mHasNext ? mNextStartIndex : "0";
                    } else {
                        // Uses the server's userMsg when present, otherwise the generic data-error
                        // text.
                        String tipMsg = message.optString("userMsg", getString(R.string.common_tip_data_error));
                        if (mRepurchaseOrdersAdapter.mListData == null) {
                            showNetworkErrorView();
                        } else {
                            GlobalUtil.shortToast(MyRepurchaseOrdersActivity.this, tipMsg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Unparseable JSON is handled like a failed request: the error view if nothing
                    // is loaded yet, a toast otherwise.
                    if (mRepurchaseOrdersAdapter.mListData == null) {
                        showNetworkErrorView();
                    } else {
                        GlobalUtil.shortToast(MyRepurchaseOrdersActivity.this, getString(R.string.common_tip_data_error));
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any pending request when the screen closes.
        if (mRepurchaseOrdersRequest != null) {
            mRepurchaseOrdersRequest.stopRequest();
        }
    }
}
