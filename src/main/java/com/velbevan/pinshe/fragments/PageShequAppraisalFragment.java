/*
 * Shows completed appraisal orders for one category in a two-column, pull-to-refresh grid that
 * fetches pages from the server one batch at a time. The first load is started either by
 * initSubViews, when the fragment is already marked visible, or by setUserVisibleHint, once the
 * fragment becomes visible with nothing loaded. Swiping, the reload button and scrolling to the
 * end all call requestAppraisalOrders, whose callback parses the reply into the adapter's list and
 * picks the grid, the no-data view or the error view. The paging cursor mStartIndex, the mHasNext
 * flag and the adapter's list are the state these paths share.
 */
package com.velbevan.pinshe.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velbevan.httpmanagerv2.NetService;
import com.velbevan.httpmanagerv2.NetworkUtil;
import com.velbevan.pinshe.MyApplication;
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.adapter.CommunityAppraisalAdapter;
import com.velbevan.pinshe.bean.AppraisalOrder;
import com.velbevan.pinshe.ui.CommonSpacesItemDecoration;
import com.velbevan.pinshe.util.GlobalUtil;
import com.velbevan.pinshe.util.ZLog;
import com.velbevan.pinshe.util.onLoadMoreListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PageShequAppraisalFragment extends BaseFragment {
    public static final String TAG = "PageShequAppraisalFragment";
    /**
     * Number of orders asked for in each request; the server's hasNext and startIndex, not this
     * count, decide when paging stops.
     */
    public static final int PAGE_SIZE = 8;

    private String categoryId;
    private RecyclerView mAppraisalOrdersArea;
    private RelativeLayout mNetworkError;
    private TextView mReload;
    private RelativeLayout mNoDataView;
    private ImageView mNoDataImage;
    private TextView mNoDataText;
    private SwipeRefreshLayout mSwipeRefresh;

    // 数据相关
    private String mStartIndex = "0";
    /**
     * The latest request issued; kept so that a new request or onDestroy can stop one that is
     * still running.
     */
    private NetworkUtil.AsyncHttpRequest mAppraisalOrdersRequest;
    /**
     * The adapter's mListData stays null until the first successful reply, and every callback uses
     * that null to choose between the full error view and a toast.
     */
    private CommunityAppraisalAdapter mAppraisalAdapter = new CommunityAppraisalAdapter();
    /**
     * startIndex from the last successful reply; it is copied into the mStartIndex cursor only
     * while the server reports another page, otherwise the cursor goes back to "0".
     */
    private String mNextStartIndex = "0";
    // 是否有下一页
    private boolean mHasNext = false;
    /**
     * Copy of the last setUserVisibleHint value, read by initSubViews so that a fragment marked
     * visible before its views existed still starts its first load.
     */
    private boolean isVisibleToUser = false;

    @Override
    public View getContentView() {
        return null;
    }

    /**
     * The category id travels in the arguments bundle and is read back in onViewCreated; with no
     * arguments categoryId stays null and is passed on as null.
     */
    public static PageShequAppraisalFragment newInstance(String categoryId) {
        PageShequAppraisalFragment fragment = new PageShequAppraisalFragment();
        Bundle bundle = new Bundle();
        bundle.putString("categoryId", categoryId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_community_appraisal_recycle, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            categoryId = args.getString("categoryId");
        }
        initSubViews(view);
        initEvent();
    }

    private void initSubViews(View view) {
        mSwipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        mAppraisalOrdersArea = (RecyclerView) view.findViewById(R.id.show_data_view);
        mNetworkError = (RelativeLayout) view.findViewById(R.id.network_error_area);
        mReload = (TextView) view.findViewById(R.id.reload);
        mNoDataView = (RelativeLayout) view.findViewById(R.id.no_data_view);
        mNoDataImage = (ImageView) view.findViewById(R.id.no_data_iv);
        mNoDataText = (TextView) view.findViewById(R.id.data_tv);

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        mAppraisalOrdersArea.setLayoutManager(layoutManager);
        int itemSpaceRight = MyApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.shequ_appraisal_right);
        int itemSpaceBottom = MyApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.shequ_appraisal_bottom);
        mAppraisalOrdersArea.addItemDecoration(new CommonSpacesItemDecoration(0, itemSpaceBottom, 0, itemSpaceRight));
        mAppraisalOrdersArea.setAdapter(mAppraisalAdapter);

        // The error view starts hidden, and the no-data image is INVISIBLE, so it keeps its place
        // in the layout without being drawn.
        mNetworkError.setVisibility(View.GONE);
        mNoDataImage.setVisibility(View.INVISIBLE);
        mNoDataText.setText(R.string.orders_no_data);
        // Covers a fragment that became visible before its views existed; the refreshing check
        // stops a second load from starting while one is already shown as in progress.
        if (isVisibleToUser && GlobalUtil.isActivityExist(getActivity()) && !mSwipeRefresh.isRefreshing()) {
            mSwipeRefresh.setRefreshing(true);
            // The request is delayed by 300 ms, and the activity is checked again inside the
            // runnable because it may be gone by then.
            GlobalUtil.postOnUIThreadDelayed(new Runnable() {

                @Override
                public void run() {
                    if (GlobalUtil.isActivityExist(getActivity())) {
                        requestAppraisalOrders();
                    }
                }
            }, 300l);
        }
    }

    private void initEvent() {
        // A pull resets the cursor to "0", so the reply replaces the list; the old rows stay on
        // screen until that reply has been applied.
        mSwipeRefresh.setOnRefreshListener(() -> {
            mStartIndex = "0";
            mSwipeRefresh.setRefreshing(true);
            requestAppraisalOrders();
        });
        // Reload leaves the cursor as it is, so it asks again for the page that last failed, which
        // is "0" when nothing has loaded yet.
        mReload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mSwipeRefresh.setRefreshing(true);
                requestAppraisalOrders();
            }
        });

        // Load-more only requests when the last reply said another page exists; mStartIndex
        // already points at that page.
        mAppraisalOrdersArea.addOnScrollListener(new onLoadMoreListener() {
            @Override
            protected void onLoading(int countItem, int lastItem) {
                if (mHasNext) {
                    requestAppraisalOrders();
                }
            }

            @Override
            protected void onCheckTouchEnd() {

            }
        });
    }

    /**
     * These three helpers switch only the error and no-data overlays; the grid's own visibility is
     * never changed.
     */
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


    @Override
    public void onBottomTabReClick() {
        if (mAppraisalOrdersArea != null) {
            mAppraisalOrdersArea.smoothScrollToPosition(0);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        // Loads only while the adapter has no list yet, so later visibility changes keep the data
        // already shown.
        if (isVisibleToUser && mAppraisalAdapter.mListData == null && GlobalUtil.isActivityExist(getActivity()) && !mSwipeRefresh.isRefreshing()) {
            mSwipeRefresh.setRefreshing(true);
            GlobalUtil.postOnUIThreadDelayed(new Runnable() {

                @Override
                public void run() {
                    if (GlobalUtil.isActivityExist(getActivity())) {
                        requestAppraisalOrders();
                    }
                }
            }, 300l);
        }
    }

    /**
     * Fetches one page starting at mStartIndex and applies the reply; an unfinished earlier
     * request is stopped before the new one is started.
     */
    private void requestAppraisalOrders() {
        if (mAppraisalOrdersRequest != null && !mAppraisalOrdersRequest.isFinished()) {
            mAppraisalOrdersRequest.stopRequest();
        }
        mAppraisalOrdersRequest = NetService.getCompletedAppraisalOrders(categoryId, mStartIndex, PAGE_SIZE, new NetworkUtil.HttpCallback() {

            @Override
            public void onServerError() {
                mSwipeRefresh.setRefreshing(false);
                if (mAppraisalAdapter.mListData == null) {
                    showNetworkErrorView();
                } else {
                    GlobalUtil.shortToast(getContext(), getString(R.string.common_tip_server_error));
                }
            }

            @Override
            public void onNetworkError() {
                mSwipeRefresh.setRefreshing(false);
                if (mAppraisalAdapter.mListData == null) {
                    showNetworkErrorView();
                } else {
                    GlobalUtil.shortToast(getContext(), getString(R.string.common_tip_network_error));
                }
            }

            @Override
            public void onApiResponse(String result) {
                mSwipeRefresh.setRefreshing(false);
                ZLog.i(TAG, "getCompletedAppraisalOrders:" + result);
                try {
                    JSONObject resultObj = new JSONObject(result);
                    JSONObject dataObj = resultObj.optJSONObject("data");
                    JSONObject messageObj = resultObj.getJSONObject("message");
                    int error = messageObj.optInt("code", -1);
                    // A message code of 1 means success; any other code, or a missing one read as
                    // -1, takes the userMsg branch.
                    if (error == 1) {
                        mHasNext = dataObj.optBoolean("hasNext", false);
                        mNextStartIndex = dataObj.optString("startIndex", "0");
                        if (mAppraisalAdapter.mListData == null) {
                            mAppraisalAdapter.mListData = new ArrayList<AppraisalOrder>();
                        }
                        // Clearing happens only after a successful reply to a first-page request,
                        // so a failed refresh leaves the old rows in place.
                        if ("0".equals(mStartIndex)) {
                            mAppraisalAdapter.mListData.clear();
                        }
                        // Insert range, for example: with 8 rows shown and 8 new orders parsed,
                        // positionStart is 8 and parsedSize 8, giving notifyItemRangeInserted(8,
                        // 8).
                        int positionStart = mAppraisalAdapter.mListData.size();
                        int parsedSize = 0;
                        JSONArray orderArray = dataObj.optJSONArray("appraisalOrders");
                        for (int i = 0; i < orderArray.length(); i++) {
                            JSONObject orderObj = orderArray.getJSONObject(i);
                            AppraisalOrder order = AppraisalOrder.fromJson(orderObj);
                            mAppraisalAdapter.mListData.add(order);
                            parsedSize++;
                        }
                        if (mHasNext) {
                            // 需要做一个上拉加载更多
                            mAppraisalAdapter.setLoadingFooterStatus();
                        } else {
                            // 已经到底了
                            mAppraisalAdapter.setFinishFooterStatus();
                        }

                        // A list that is still empty after the reply, meaning a first page with no
                        // orders, shows the no-data view.
                        if (mAppraisalAdapter.mListData.size() == 0) {
                            mAppraisalAdapter.notifyDataSetChanged();
                            showNoDataView();
                        } else {
                            showContentView();
                            if (parsedSize > 0) {
                                // The first page or a refresh redraws everything because the list
                                // was cleared; later pages announce only the inserted rows, and an
                                // empty later page notifies nothing.
                                if ("0".equals(mStartIndex)) {
                                    mAppraisalAdapter.notifyDataSetChanged();
                                } else {
                                    mAppraisalAdapter.notifyItemRangeInserted(positionStart, parsedSize);
                                }
                            }
                        }
                        // For example, a reply with hasNext true and startIndex "8" makes the next
                        // load-more ask from "8"; on the last page the cursor returns to "0", so
                        // the next request starts over.
                        mStartIndex = mHasNext ? mNextStartIndex : "0";
                    } else {
                        // Uses the server's userMsg text, or the generic data-error string when
                        // none is given.
                        String userMsg = messageObj.optString("userMsg", getString(R.string.common_tip_data_error));
                        if (mAppraisalAdapter.mListData == null) {
                            showNetworkErrorView();
                        } else {
                            GlobalUtil.shortToast(getContext(), userMsg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (mAppraisalAdapter.mListData == null) {
                        showNetworkErrorView();
                    } else {
                        GlobalUtil.shortToast(getContext(), getString(R.string.common_tip_data_error));
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any running request and drops it, so no callback is left with a reference to the
        // finished request.
        if (mAppraisalOrdersRequest != null) {
            mAppraisalOrdersRequest.stopRequest();
            mAppraisalOrdersRequest = null;
        }
    }
}
