/*
 * Shows the user's coupons as a list that loads page by page from the server, and can hand a
 * chosen coupon back to the screen that opened it. initSubViews binds the views and creates the
 * adapter. initData fills the empty-state view and starts the first request, so it relies on those
 * views already being bound. initEvent attaches pull-to-refresh, the reload button and
 * load-on-scroll, and each of them calls requestCoupons. Every request shares the cursor
 * mStartIndex, the hasNext flag and the adapter's list, and a new request stops any unfinished
 * earlier one before it starts.
 */
package com.velbevan.pinshe.activity;

import android.content.Intent;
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
import com.velbevan.pinshe.adapter.MyCouponsAdapter;
import com.velbevan.pinshe.bean.CouponInfo;
import com.velbevan.pinshe.util.GlobalUtil;
import com.velbevan.pinshe.util.ZLog;
import com.velbevan.pinshe.util.onLoadMoreListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCouponsActivity extends BaseActivity {
    public static final String TAG = "MyCouponsActivity";

    private TextView mHeaderTitle;
    private SwipeRefreshLayout mSwipeRefresh;
    private RecyclerView mCouponsArea;
    private RelativeLayout mNetworkError;
    private TextView mReload;
    private RelativeLayout mNoDataView;
    private ImageView mNoDataImage;
    private TextView mNoDataText;
    private TextView mOtherAction;

    private MyCouponsAdapter mCouponsAdapter;
    /**
     * Cursor sent with the next request. "0" means the first page, and a successful first-page
     * response replaces the list instead of appending to it.
     */
    private String mStartIndex = "0";
    /**
     * The startIndex the server returned with the last page. It is copied into mStartIndex only
     * while hasNext is true.
     */
    private String mNextStartIndex = "0";
    /**
     * Set from each successful response. The scroll listener asks for more only while it is true.
     */
    private boolean mHasNext = false;
    /**
     * The last request issued, kept so that a newer request or onDestroy can stop it.
     */
    private NetworkUtil.AsyncHttpRequest mCouponsRequest;
    /**
     * The launching intent's "from" extra, or null when it is absent. selectCoupon uses it to
     * choose between returning a coupon and opening the publish flow.
     */
    private String mComeFrom;

    @Override
    protected int intView() {
        return R.layout.activity_common_recycle;
    }


    @Override
    protected void initSubViews() {
        handleIntent();
        mHeaderTitle = (TextView) findViewById(R.id.header_title);
        mSwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        mCouponsArea = (RecyclerView) findViewById(R.id.show_data_view);
        mNetworkError = (RelativeLayout) findViewById(R.id.network_error_area);
        mReload = (TextView) findViewById(R.id.reload);
        mNoDataView = (RelativeLayout) findViewById(R.id.no_data_view);
        mNoDataImage = (ImageView) findViewById(R.id.no_data_iv);
        mNoDataText = (TextView) findViewById(R.id.data_tv);
        mOtherAction = (TextView) findViewById(R.id.other_action);

        // The adapter's mListData stays null until the first successful response. The error
        // handlers use that null to tell "nothing ever loaded", which shows the full-screen error,
        // from "a later load failed", which only shows a toast.
        mCouponsAdapter = new MyCouponsAdapter();
        mCouponsArea.setLayoutManager(new LinearLayoutManager(MyCouponsActivity.this, RecyclerView.VERTICAL, false));
        mCouponsArea.setAdapter(mCouponsAdapter);
    }

    void handleIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            mComeFrom = intent.getStringExtra("from");
        }
    }

    @Override
    protected void initData() {
        mHeaderTitle.setText(R.string.my_coupons_title);
        mNetworkError.setVisibility(View.GONE);
        mNoDataImage.setImageResource(R.drawable.icon_coupon_no_data);
        mNoDataText.setText(R.string.my_coupons_no_data);
        mOtherAction.setVisibility(View.VISIBLE);
        mOtherAction.setBackgroundResource(R.drawable.jianding_mainpage_start_btn_bg);
        mOtherAction.setText(R.string.my_coupons_invite_friends_to_help);
        // Show the spinner before the first request. Every callback path turns it off again.
        mSwipeRefresh.setRefreshing(true);
        requestCoupons();
    }

    @Override
    protected void initEvent() {
        addFinishActionTo(R.id.header_back);
        mSwipeRefresh.setOnRefreshListener(() -> {
            mSwipeRefresh.setRefreshing(true);
            // Pull-to-refresh resets the cursor, so the response clears the list and reloads from
            // the first page.
            mStartIndex = "0";
            requestCoupons();
        });
        // Reload keeps the current cursor. After a failed first load the cursor is still "0", so
        // the first page is fetched again.
        mReload.setOnClickListener(view -> {
            mSwipeRefresh.setRefreshing(true);
            requestCoupons();
        });
        mOtherAction.setOnClickListener(view -> {
            GlobalUtil.openInviteRebateActivity(this);
        });
        mCouponsArea.addOnScrollListener(new onLoadMoreListener() {
            @Override
            protected void onLoading(int countItem, int lastItem) {
                // Scrolling to the end is ignored once the server reports no further page. By then
                // the cursor has been reset to "0", and loading would otherwise restart from the
                // first page.
                if (mHasNext) {
                    requestCoupons();
                }
            }

            @Override
            protected void onCheckTouchEnd() {

            }
        });
    }

    /**
     * Called with the position of a tapped coupon. When the screen was opened from the publish or
     * appraiser-order screens, a coupon whose status is TO_BE_USED is returned as couponId and
     * amount with RESULT_OK. Any other coupon, or an index beyond the list, finishes without a
     * result, so the caller gets RESULT_CANCELED. Opened from anywhere else, a tap opens the
     * publish category screen instead. The activity finishes in every case.
     */
    public void selectCoupon(int index) {
        if (PublishActivity.TAG.equals(mComeFrom) || "AppraiserOrderActivity".equals(mComeFrom)) {
            if (mCouponsAdapter != null && mCouponsAdapter.mListData != null && mCouponsAdapter.mListData.size() > index) {
                CouponInfo couponInfo = mCouponsAdapter.mListData.get(index);
                if (CouponInfo.TO_BE_USED.equals(couponInfo.status)) {
                    Intent result = new Intent();
                    result.putExtra("couponId", couponInfo.couponId);
                    result.putExtra("amount", couponInfo.amount);
                    setResult(RESULT_OK, result);
                }
            }
        } else {
            GlobalUtil.openPublishCategoryActivity(MyCouponsActivity.this);
        }
        finish();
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

    private void requestCoupons() {
        // Stop an unfinished request so that the latest request, with the current cursor, replaces
        // it.
        if (mCouponsRequest != null && !mCouponsRequest.isFinished()) {
            mCouponsRequest.stopRequest();
        }
        // Page size is Constants.PAGE_NUMBER, and the same constant decides the footer below.
        mCouponsRequest = NetService.getCoupons(mStartIndex, Constants.PAGE_NUMBER, new NetworkUtil.HttpCallback() {
            @Override
            public void onServerError() {
                mSwipeRefresh.setRefreshing(false);
                // A null list means no page has loaded, so the error view takes over the screen.
                // Otherwise the loaded coupons stay and only a toast appears.
                if (mCouponsAdapter.mListData == null) {
                    showNetworkErrorView();
                } else {
                    GlobalUtil.shortToast(MyCouponsActivity.this, getString(R.string.common_tip_server_error));
                }
            }

            @Override
            public void onNetworkError() {
                mSwipeRefresh.setRefreshing(false);
                if (mCouponsAdapter.mListData == null) {
                    showNetworkErrorView();
                } else {
                    GlobalUtil.shortToast(MyCouponsActivity.this, getString(R.string.common_tip_network_error));
                }
            }

            @Override
            public void onApiResponse(String response) {
                mSwipeRefresh.setRefreshing(false);
                ZLog.i(TAG, response);
                try {
                    JSONObject resultObject = new JSONObject(response);
                    JSONObject dataObject = resultObject.optJSONObject("data");
                    // getJSONObject throws when "message" is missing, which ends in the
                    // JSONException branch. Only code 1 counts as success.
                    JSONObject messageObject = resultObject.getJSONObject("message");
                    int code = messageObject.optInt("code", -1);
                    if (code == 1) {
                        // 能解析的code值
                        mHasNext = dataObject.optBoolean("hasNext", false);
                        mNextStartIndex = dataObject.optString("startIndex", "0");

                        if (mCouponsAdapter.mListData == null) {
                            mCouponsAdapter.mListData = new ArrayList<>();
                        }
                        // On a first-page response, drop the old items and notify at once, so the
                        // view holds no positions for rows that were removed.
                        if ("0".equals(mStartIndex)) {
                            mCouponsAdapter.mListData.clear();
                            mCouponsAdapter.notifyDataSetChanged();
                        }
                        // preNum is the position where the appended rows start, used later by
                        // notifyItemRangeInserted.
                        int preNum = mCouponsAdapter.mListData.size();
                        int addedNum = 0;
                        JSONArray array = dataObject.optJSONArray("coupons");
                        for (int i = 0; i < array.length(); i++) {
                            CouponInfo couponInfo = CouponInfo.fromJson(array.getJSONObject(i));
                            mCouponsAdapter.mListData.add(couponInfo);
                            addedNum++;
                        }

                        // Footer choice, for example with a page size of 10. If hasNext is true,
                        // the loading footer shows. If hasNext is false after a first page of 4,
                        // the normal footer shows. If hasNext is false after a later page, or
                        // after a full first page of 10, the "no more" footer shows.
                        if (mHasNext) {
                            mCouponsAdapter.setLoadingFooterStatus();
                        } else {
                            if ("0".equals(mStartIndex) && addedNum < Constants.PAGE_NUMBER) {
                                // 没有下一页 并且 刚请求的是第一页 并且 第一页的数据没有达到一页 显示普通尾部
                                mCouponsAdapter.setNormalFooterStatus();
                            } else {
                                // 没有下一页 在尾部显示没有更多的提示
                                mCouponsAdapter.setFinishFooterStatus();
                            }
                        }

                        // An empty list after a successful load, meaning a first page with no
                        // coupons, shows the empty-state view. Its invite button was made visible
                        // in initData.
                        if (mCouponsAdapter.mListData.size() == 0) {
                            showNoDataView();
                        } else {
                            showContentView();
                            if (addedNum > 0) {
                                // A first page replaces everything, so the whole list is redrawn.
                                // Later pages only announce the appended range.
                                if ("0".equals(mStartIndex)) {
                                    mCouponsAdapter.notifyDataSetChanged();
                                } else {
                                    mCouponsAdapter.notifyItemRangeInserted(preNum, addedNum);
                                }
                            }
                        }
                        // Advance the cursor only while more pages exist. Otherwise reset it to
                        // "0", so the next refresh or reload starts from the first page.
                        mStartIndex = mHasNext ? mNextStartIndex : "0";
                    } else {
                        // For any code other than 1, use the server's userMsg, or the generic
                        // data-error text when userMsg is missing.
                        String message = messageObject.optString("userMsg", getString(R.string.common_tip_data_error));
                        if (mCouponsAdapter.mListData == null) {
                            showNetworkErrorView();
                        } else {
                            GlobalUtil.shortToast(MyCouponsActivity.this, message);
                        }
                    }
                } catch (JSONException e) {
                    // Malformed JSON follows the same rule as the other failures: the error view
                    // if nothing has loaded yet, a toast otherwise.
                    e.printStackTrace();
                    if (mCouponsAdapter.mListData == null) {
                        showNetworkErrorView();
                    } else {
                        GlobalUtil.shortToast(MyCouponsActivity.this, getString(R.string.common_tip_data_error));
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stop the pending request when the activity is destroyed.
        super.onDestroy();
        if (mCouponsRequest != null) {
            mCouponsRequest.stopRequest();
        }
    }

}
