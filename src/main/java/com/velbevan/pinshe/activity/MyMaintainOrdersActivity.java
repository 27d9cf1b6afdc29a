/*
 * Shows the user's maintenance orders as a list that loads page by page from the server.
 * initSubViews binds the views and creates the adapter. initData sets the empty-state text, shows
 * the spinner and starts the first request. initEvent wires pull-to-refresh, the reload button and
 * load-on-scroll, and each of them calls requestMaintainOrders. Every request shares the cursor
 * mStartIndex, the hasNext flag and the adapter's list, and a new request stops any unfinished
 * earlier one before starting.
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
import com.velbevan.pinshe.adapter.MyMaintainOrderAdapter;
import com.velbevan.pinshe.bean.MaintainOrder;
import com.velbevan.pinshe.util.GlobalUtil;
import com.velbevan.pinshe.util.ZLog;
import com.velbevan.pinshe.util.onLoadMoreListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyMaintainOrdersActivity extends BaseActivity {
    public static final String TAG = "MyMaintainOrdersActivity";

    private TextView mHeaderTitle;
    private SwipeRefreshLayout mSwipeRefresh;
    private RecyclerView mMaintainOrdersArea;
    private RelativeLayout mNetworkError;
    private TextView mReload;
    private RelativeLayout mNoDataView;
    private ImageView mNoDataImage;
    private TextView mNoDataText;

    private MyMaintainOrderAdapter mMaintainOrdersAdapter;
    /**
     * Cursor for the next request. "0" means the first page, whose response replaces the list
     * rather than appending to it.
     */
    private String mStartIndex = "0";
    /**
     * startIndex from the last successful response. It becomes the cursor only while hasNext is
     * true.
     */
    private String mNextStartIndex = "0";
    private boolean mHasNext = false;
    /**
     * Kept so that the next request or onDestroy can stop it.
     */
    private NetworkUtil.AsyncHttpRequest mMaintainOrdersRequest;

    @Override
    protected int intView() {
        return R.layout.activity_common_recycle;
    }


    @Override
    protected void initSubViews() {
        mHeaderTitle = (TextView) findViewById(R.id.header_title);
        mSwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        mMaintainOrdersArea = (RecyclerView) findViewById(R.id.show_data_view);
        mNetworkError = (RelativeLayout) findViewById(R.id.network_error_area);
        mReload = (TextView) findViewById(R.id.reload);
        mNoDataView = (RelativeLayout) findViewById(R.id.no_data_view);
        mNoDataImage = (ImageView) findViewById(R.id.no_data_iv);
        mNoDataText = (TextView) findViewById(R.id.data_tv);

        // mListData stays null until a page loads successfully. The error callbacks rely on this
        // to choose between the full-screen error view and a toast.
        mMaintainOrdersAdapter = new MyMaintainOrderAdapter();
        mMaintainOrdersArea.setLayoutManager(new LinearLayoutManager(MyMaintainOrdersActivity.this, RecyclerView.VERTICAL, false));
        mMaintainOrdersArea.setAdapter(mMaintainOrdersAdapter);
    }

    @Override
    protected void initData() {
        mHeaderTitle.setText(R.string.my_maintain_order_title);
        mNetworkError.setVisibility(View.GONE);
        // This screen's empty state shows only text; the image is hidden but keeps its space.
        mNoDataImage.setVisibility(View.INVISIBLE);
        mNoDataText.setText(R.string.my_maintain_order_no_data);
        mSwipeRefresh.setRefreshing(true);
        requestMaintainOrders();
    }

    @Override
    protected void initEvent() {
        addFinishActionTo(R.id.header_back);
        mSwipeRefresh.setOnRefreshListener(() -> {
            mSwipeRefresh.setRefreshing(true);
            // Refresh restarts from the first page by resetting the cursor before requesting.
            mStartIndex = "0";
            requestMaintainOrders();
        });
        // Reload reuses the current cursor. After a failed first load it is still "0".
        mReload.setOnClickListener(view -> {
            mSwipeRefresh.setRefreshing(true);
            requestMaintainOrders();
        });
        mMaintainOrdersArea.addOnScrollListener(new onLoadMoreListener() {
            @Override
            protected void onLoading(int countItem, int lastItem) {
                // Nothing more is requested after the server reports the last page, because the
                // cursor is back at "0" by then.
                if (mHasNext) {
                    requestMaintainOrders();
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

    private void requestMaintainOrders() {
        // Stop the unfinished earlier request so that only the one with the current cursor stays
        // active.
        if (mMaintainOrdersRequest != null && !mMaintainOrdersRequest.isFinished()) {
            mMaintainOrdersRequest.stopRequest();
        }
        // Asks the server for 5 orders starting at mStartIndex.
        mMaintainOrdersRequest = NetService.getMaintainsOrders(mStartIndex, 5, new NetworkUtil.HttpCallback() {
            @Override
            public void onServerError() {
                mSwipeRefresh.setRefreshing(false);
                // With no page ever loaded, the error view covers the screen. Otherwise the shown
                // orders remain and only a toast appears.
                if (mMaintainOrdersAdapter.mListData == null) {
                    showNetworkErrorView();
                } else {
                    GlobalUtil.shortToast(MyMaintainOrdersActivity.this, getString(R.string.common_tip_server_error));
                }
            }

            @Override
            public void onNetworkError() {
                mSwipeRefresh.setRefreshing(false);
                if (mMaintainOrdersAdapter.mListData == null) {
                    showNetworkErrorView();
                } else {
                    GlobalUtil.shortToast(MyMaintainOrdersActivity.this, getString(R.string.common_tip_network_error));
                }
            }

            @Override
            public void onApiResponse(String response) {
                mSwipeRefresh.setRefreshing(false);
                ZLog.i(TAG, response);
                try {
                    JSONObject resultObject = new JSONObject(response);
                    JSONObject dataObject = resultObject.optJSONObject("data");
                    // A missing "message" object throws and is handled in the JSONException
                    // branch. Only code 1 is treated as success.
                    JSONObject messageObject = resultObject.getJSONObject("message");
                    int code = messageObject.optInt("code", -1);
                    if (code == 1) {
                        // 能解析的code值
                        mHasNext = dataObject.optBoolean("hasNext", false);
                        mNextStartIndex = dataObject.optString("startIndex", "0");

                        if (mMaintainOrdersAdapter.mListData == null) {
                            mMaintainOrdersAdapter.mListData = new ArrayList<>();
                        }
                        // On a first-page response, drop the old items here. The redraw happens
                        // below through notifyDataSetChanged, either for the now empty list or for
                        // the new first page.
                        if ("0".equals(mStartIndex)) {
                            mMaintainOrdersAdapter.mListData.clear();
                        }
                        // preNum marks where the appended orders begin, for
                        // notifyItemRangeInserted.
                        int preNum = mMaintainOrdersAdapter.mListData.size();
                        int addedNum = 0;
                        JSONArray array = dataObject.optJSONArray("maintains");
                        for (int i = 0; i < array.length(); i++) {
                            MaintainOrder maintainOrder = MaintainOrder.fromJson(array.getJSONObject(i));
                            mMaintainOrdersAdapter.mListData.add(maintainOrder);
                            addedNum++;
                        }

                        if (mHasNext) {
                            mMaintainOrdersAdapter.setLoadingFooterStatus();
                        } else {
                            // A first page counts as short when it holds fewer than
                            // Constants.PAGE_NUMBER orders. For example, with that constant at 10,
                            // a first page of 3 with hasNext false shows the normal footer, while
                            // a later final page shows the "no more" footer.
                            if ("0".equals(mStartIndex) && addedNum < Constants.PAGE_NUMBER) {
                                // 没有下一页 并且 刚请求的是第一页 并且 第一页的数据没有达到一页 显示普通尾部
                                mMaintainOrdersAdapter.setNormalFooterStatus();
                            } else {
                                // 没有下一页 在尾部显示没有更多的提示
                                mMaintainOrdersAdapter.setFinishFooterStatus();
                            }
                        }

                        // An empty result shows the empty-state view. The notify redraws the list
                        // that was just cleared.
                        if (mMaintainOrdersAdapter.mListData.size() == 0) {
                            showNoDataView();
                            mMaintainOrdersAdapter.notifyDataSetChanged();
                        } else {
                            showContentView();
                            if (addedNum > 0) {
                                // A first page redraws everything, and later pages announce only
                                // the inserted range.
                                if ("0".equals(mStartIndex)) {
                                    mMaintainOrdersAdapter.notifyDataSetChanged();
                                } else {
                                    mMaintainOrdersAdapter.notifyItemRangeInserted(preNum, addedNum);
                                }
                            }
                        }
                        // Keep paging only while the server has more. Otherwise return to "0", so
                        // a later refresh or reload begins from the first page.
                        mStartIndex = mHasNext ? mNextStartIndex : "0";
                    } else {
                        // For a non-success code, show the server's userMsg, or the generic
                        // data-error text when it is absent.
                        String message = messageObject.optString("userMsg", getString(R.string.common_tip_data_error));
                        if (mMaintainOrdersAdapter.mListData == null) {
                            showNetworkErrorView();
                        } else {
                            GlobalUtil.shortToast(MyMaintainOrdersActivity.this, message);
                        }
                    }
                } catch (JSONException e) {
                    // Malformed JSON is handled like the other failures, keyed on whether any page
                    // has loaded.
                    e.printStackTrace();
                    if (mMaintainOrdersAdapter.mListData == null) {
                        showNetworkErrorView();
                    } else {
                        GlobalUtil.shortToast(MyMaintainOrdersActivity.this, getString(R.string.common_tip_data_error));
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stop the pending request when the activity is destroyed.
        super.onDestroy();
        if (mMaintainOrdersRequest != null) {
            mMaintainOrdersRequest.stopRequest();
        }
    }

}
