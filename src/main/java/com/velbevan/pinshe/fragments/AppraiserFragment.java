/*
 * Shows a two-column grid of appraisers fetched from the server, and lets the user reload it by
 * pulling down or tapping the reload view. onViewCreated looks up the views, sends the first
 * request and wires both reload triggers. Every request goes through requestAppraiserData, whose
 * callback stops the refresh spinner, parses the JSON reply and hands a shuffled list to the
 * single adapter the fragment owns. PageJiandingFragmentV1 uses isTop and onBottomTabReClick to
 * decide whether a repeated bottom-tab tap scrolls this list or switches pages.
 */
package com.velbevan.pinshe.fragments;

import android.graphics.Rect;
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
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.adapter.AppraisersListAdapter;
import com.velbevan.pinshe.bean.Appraiser;
import com.velbevan.pinshe.util.DensityUtil;
import com.velbevan.pinshe.util.GlobalUtil;
import com.velbevan.pinshe.util.ZLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 鉴定师列表页面
 */
public class AppraiserFragment extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = AppraiserFragment.class.getCanonicalName();
    private SwipeRefreshLayout mSwipeRefresh;
    private RecyclerView mRecyclerView;
    /**
     * 网络错误布局
     */
    private RelativeLayout mNetworkError;
    private TextView mReload;
    /**
     * 无数据布局
     */
    private RelativeLayout mNoDataView;    //无数据布局
    private ImageView mNoDataImage;
    private TextView mNoDataText;
    /**
     * Created with the fragment and reused by every load; each successful reply replaces its
     * contents through setData.
     */
    private final AppraisersListAdapter appraisersAdapter = new AppraisersListAdapter();

    public static AppraiserFragment newInstance() {
        return new AppraiserFragment();
    }

    /**
     * Does nothing until initView has looked up the list, so a tap before the view exists is
     * ignored.
     */
    @Override
    public void onBottomTabReClick() {
        if (mRecyclerView != null) {
            mRecyclerView.smoothScrollToPosition(0);
        }
    }

    /**
     * Reports whether the list already shows its first row: canScrollVertically(-1) is false when
     * no content lies above. Before the view exists it answers false, so the caller treats the
     * list as not at the top.
     */
    public boolean isTop() {
        if ((mRecyclerView == null)) {
            return false;
        }
        return !mRecyclerView.canScrollVertically(-1);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_appraiser, container, false);
        // Passing the view through createView marks it prepared in BaseFragment, so later
        // visibility hints reach the lazy-load hooks.
        final View viewRes = super.createView(view);
        return viewRes;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView has to run first, because the request callbacks and the listeners set in
        // initEvent all use the views it looks up.
        initView(view);
        requestAppraiserData();
        initEvent();
    }

    private void initView(View view) {
        mSwipeRefresh = view.findViewById(R.id.swipe_refresh);
        mRecyclerView = view.findViewById(R.id.show_data_view);

        mNetworkError = view.findViewById(R.id.network_error_area);
        mReload = view.findViewById(R.id.reload);

        mNoDataView = view.findViewById(R.id.no_data_view);
        mNoDataImage = view.findViewById(R.id.no_data_iv);
        mNoDataText = view.findViewById(R.id.data_tv);

        mNetworkError.setVisibility(View.GONE);
        mNoDataImage.setVisibility(View.INVISIBLE);
        mNoDataText.setText("商品为空");

        mRecyclerView.setHasFixedSize(true);
        // With two columns and the default span lookup, a position's column follows from its
        // parity: even positions sit on the left and odd ones on the right.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        // Gap between cards, converted from 11 dp to pixels by the app's density helper.
        final int divideWidth = DensityUtil.dip2px(11.0F);
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View itemView, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, itemView, parent, state);
                // During removal animations this can be NO_POSITION (-1). Since -1 % 2 is -1 in
                // Java, neither branch below matches and the item gets no offsets.
                final int pst = parent.getChildAdapterPosition(itemView);
                // The first item gets no offsets at all, so it has no top gap.
                if (pst == 0) {
                    return;
                }
                // Example with divideWidth 33 px: position 3 gets a 33 px top gap and a 16 px
                // right inset (33 / 2 rounds down). Position 2 gets a 33 px top gap and a 16 px
                // left inset.
                if ((pst % 2) == 1) {
                    outRect.set(0, divideWidth, divideWidth / 2, 0);
                }
                if ((pst % 2) == 0) {
                    outRect.set(divideWidth / 2, divideWidth, 0, 0);
                }
            }
        });
        mRecyclerView.setAdapter(appraisersAdapter);
    }

    private void initEvent() {
        mSwipeRefresh.setOnRefreshListener(() -> {
            mSwipeRefresh.setRefreshing(true);
            requestAppraiserData();
        });
        mReload.setOnClickListener(v -> {
            // A tap on the reload view does not start the spinner by itself, so it is switched on
            // here before the request; every callback path that reaches the views switches it off
            // again.
            mSwipeRefresh.setRefreshing(true);
            requestAppraiserData();
        });
    }

    private void requestAppraiserData() {
        // Every outcome (server error, network error or a reply) lands in one of the three
        // callbacks below. Each callback checks that the activity still exists before it touches
        // views.
        NetService.findAppraisers(new NetworkUtil.HttpCallback() {
            @Override
            public void onServerError() {
                // A reply that comes after the user has left finds no activity to show it in.
                if (!GlobalUtil.isActivityExist(getActivity())) {
                    return;
                }
                mSwipeRefresh.setRefreshing(false);
                // Server and network failures only show a toast; the grid keeps whatever it showed
                // before.
                GlobalUtil.shortToast(getContext(), getString(R.string.common_tip_server_error));
            }

            @Override
            public void onNetworkError() {
                if (!GlobalUtil.isActivityExist(getActivity())) {
                    return;
                }
                mSwipeRefresh.setRefreshing(false);
                GlobalUtil.shortToast(getContext(), getString(R.string.common_tip_network_error));
            }

            @Override
            public void onApiResponse(String apiResponse) {
                if (!GlobalUtil.isActivityExist(getActivity())) {
                    return;
                }
                // The spinner stops before parsing, so it ends even when the reply turns out to be
                // malformed or empty.
                mSwipeRefresh.setRefreshing(false);
                ZLog.i(TAG, "findAppraisers:" + apiResponse);

                List<Appraiser> appraisers = new ArrayList<>();

                JSONObject jsonRoot = null;
                // A reply that is not valid JSON leaves jsonRoot null and is reported with the
                // data-error toast below.
                try {
                    jsonRoot = new JSONObject(apiResponse);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (null == jsonRoot) {
                    GlobalUtil.shortToast(getActivity(), getString(R.string.common_tip_data_error));
                    return;
                }
                JSONObject messageObject = jsonRoot.optJSONObject("message");
                if (null == messageObject) {
                    GlobalUtil.shortToast(getActivity(), getString(R.string.common_tip_data_error));
                    return;
                }
                // The reply counts as a success only when message.code is 1. A missing code
                // defaults to -1 and so takes the error branch.
                if (messageObject.optInt("code", -1) == 1) {
                    JSONObject dataObject = jsonRoot.optJSONObject("data");
                    // A success reply with no data object, or with an absent or empty appraisers
                    // array, returns without calling setData. The grid then keeps its previous
                    // contents.
                    if (null == dataObject) {
                        return;
                    }
                    final JSONArray appraisersArray = dataObject.optJSONArray("appraisers");
                    if (null == appraisersArray || appraisersArray.length() == 0) {
                        return;
                    }
                    for (int i = 0; i < appraisersArray.length(); i++) {
                        final JSONObject appraiserOne = appraisersArray.optJSONObject(i);
                        final Appraiser appraiser = new Appraiser();
                        appraiser.appraiserId = appraiserOne.optString("appraiserId");
                        appraiser.nickName = appraiserOne.optString("nickName");
                        appraiser.portrait = appraiserOne.optString("portrait");
                        appraiser.identity = appraiserOne.optString("identity");
                        appraiser.feature = appraiserOne.optString("feature");
                        // optDouble yields NaN when price is absent or not numeric. The string
                        // fields above fall back to an empty string.
                        appraiser.price = appraiserOne.optDouble("price");
                        appraiser.description = appraiserOne.optString("description");
                        appraisers.add(appraiser);
                    }
                    // The order is randomised on every load, so each refresh shows the same
                    // appraisers in a different arrangement.
                    Collections.shuffle(appraisers);
                    appraisersAdapter.setData(appraisers);
                }else {
                    // Shows the server's userMsg when present, otherwise the generic data-error
                    // text.
                    final String userMsg = messageObject.optString("userMsg", getString(R.string.common_tip_data_error));
                    GlobalUtil.shortToast(getContext(), userMsg);
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        requestAppraiserData();
    }

    /**
     * These three helpers switch between the error, empty and content states by toggling only the
     * two overlay layouts; the list itself is not hidden by them.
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
    public View getContentView() {
        return null;
    }

}
