/*
 * Shows the detail screen for one appraisal order. It reads the order number from the launching
 * intent, requests that order from the server, and fills the user, image grid, timing, result and
 * expert views from the parsed AppraisalOrderDetail. initData starts the first request, and
 * initEvent wires pull-to-refresh and the reload button to the same request. mOrderDetail is the
 * shared state: while it is null, a failure shows the full error area; once a load has succeeded,
 * a failure only shows a toast, and the click handlers read from it. The most recent pending
 * request is stopped in onDestroy.
 */
package com.velbevan.pinshe.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.toolbox.NetworkImageViewCircleJianbian;
import com.velbevan.httpmanagerv2.NetService;
import com.velbevan.httpmanagerv2.NetworkUtil;
import com.velbevan.image_loader.ImageLoaderManager;
import com.velbevan.pinshe.MyApplication;
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.UserManager;
import com.velbevan.pinshe.UserSettingsManager;
import com.velbevan.pinshe.bean.AppraisalOrder;
import com.velbevan.pinshe.bean.AppraisalOrderDetail;
import com.velbevan.pinshe.util.DensityUtil;
import com.velbevan.pinshe.util.GlobalUtil;
import com.velbevan.pinshe.util.RelativeDateFormat;
import com.velbevan.pinshe.util.ZLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线鉴定，详情页面
 */

public class ShequAppraisalDetailActivity extends BaseActivity {
    /**
     * TAG is used both as the log tag and as the value passed to the login screen when a user who
     * is not logged in taps the user info area.
     */
    public static final String TAG = "ShequAppraisalDetailActivity";
    private SwipeRefreshLayout mSwipeRefresh;
    private NestedScrollView mNestedScrollView;
    private TextView mHeaderTitle;

    private RelativeLayout mUserInfoView;
    private NetworkImageViewCircleJianbian mUserPortrait;
    private TextView mUserNickName;
    private ImageView mAppraisalResult;
    private TextView mUserRemarks;
    private GridView mDetailImages;
    private MyGridViewImageAdapter mImageAdapter;
    private TextView mAppraisalStartTime;
    private TextView mAppraisalDoingTime;
    private TextView mAppraisalEndTime;

    private RelativeLayout mExpertInfoView;
    private NetworkImageViewCircleJianbian mExpertPortrait;
    private TextView mExpertNickName;
    private ImageView mExpertLogo;
    private TextView mExpertLeaveMessages;
    private TextView mTvCostTime;//鉴定用时
    private TextView mTvSubmit;//我也鉴定

    private LinearLayout mShowContentView;
    private RelativeLayout mNetworkError;
    private TextView mReload;

    /**
     * Holds only the latest request, because each call to requestAppraisalDetail overwrites it.
     * That latest request is the only one onDestroy can stop.
     */
    private NetworkUtil.AsyncHttpRequest mAppraisalDetailRequest;
    /**
     * Stays null when the intent lacks the "appraisalOrderNum" extra; requestAppraisalDetail then
     * shows a toast and finishes the activity.
     */
    private String mAppraisalOrderNum;
    /**
     * Null until the first successful response. Every error branch checks it to choose between the
     * full error view and a toast, and the click handlers read it.
     */
    private AppraisalOrderDetail mOrderDetail;

    /**
     * Leaves mAppraisalOrderNum unchanged when the extra is missing, so it keeps its default of
     * null.
     */
    private void handleIntent() {
        Intent intent = getIntent();
        if (intent.hasExtra("appraisalOrderNum")) {
            mAppraisalOrderNum = intent.getStringExtra("appraisalOrderNum");
        }
    }

    @Override
    protected int intView() {
        return R.layout.activity_shequ_appraisal_detail_info;
    }

    @Override
    protected void initSubViews() {
        // Must run before any request, since requestAppraisalDetail reads mAppraisalOrderNum.
        handleIntent();

        mSwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        mNestedScrollView = (NestedScrollView) findViewById(R.id.nest_scrollview);

        mHeaderTitle = (TextView) findViewById(R.id.header_title);

        mUserInfoView = (RelativeLayout) findViewById(R.id.community_appraisal_user_info_view);
        mUserPortrait = (NetworkImageViewCircleJianbian) findViewById(R.id.community_appraisal_user_portrait);
        mUserNickName = (TextView) findViewById(R.id.community_appraisal_user_nickname);
        mAppraisalResult = (ImageView) findViewById(R.id.community_appraisal_result);
        mUserRemarks = (TextView) findViewById(R.id.community_appraisal_remarks);
        mDetailImages = (GridView) findViewById(R.id.community_detail_publish_images);
        mAppraisalStartTime = (TextView) findViewById(R.id.community_appraisal_star_time);
        mAppraisalDoingTime = (TextView) findViewById(R.id.community_appraisal_doing_time);
        mAppraisalEndTime = (TextView) findViewById(R.id.community_appraisal_end_time);

        mExpertInfoView = (RelativeLayout) findViewById(R.id.community_appraisal_expert_info_view);
        mExpertPortrait = (NetworkImageViewCircleJianbian) findViewById(R.id.community_appraisal_expert_portrait);
        mExpertNickName = (TextView) findViewById(R.id.community_appraisal_expert_nickname);
        mExpertLogo = (ImageView) findViewById(R.id.community_appraisal_expert_image);
        mExpertLeaveMessages = (TextView) findViewById(R.id.community_appraisal_expert_reply);
        mTvCostTime= (TextView) findViewById(R.id.tv_costtime);
        mTvSubmit= (TextView) findViewById(R.id.tv_submit);

        mShowContentView = (LinearLayout) findViewById(R.id.show_content_area);
        mNetworkError = (RelativeLayout) findViewById(R.id.network_error_area);
        mReload = (TextView) findViewById(R.id.reload);

        // The adapter starts with a null list, so getCount returns 0 and the grid stays empty
        // until a response fills it.
        mImageAdapter = new MyGridViewImageAdapter();
        mDetailImages.setAdapter(mImageAdapter);
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {
        mHeaderTitle.setText(R.string.community_appraisal_detail_title);
        // Both areas are hidden so that only the refresh spinner shows during the first load; the
        // response callback later makes one of them visible.
        mNetworkError.setVisibility(View.GONE);
        mShowContentView.setVisibility(View.GONE);
        mSwipeRefresh.setRefreshing(true);
        requestAppraisalDetail();
    }

    /**
     * 初始化事件
     */
    @Override
    protected void initEvent() {
        addFinishActionTo(R.id.header_back);

        //下拉刷新
        mSwipeRefresh.setOnRefreshListener(() -> {
            // Refresh reuses the same request, so already loaded content stays on screen and a
            // failed refresh only shows a toast.
            mSwipeRefresh.setRefreshing(true);
            requestAppraisalDetail();
        });

        //重新加载
        mReload.setOnClickListener(view -> {
            //开始加载数据
            mSwipeRefresh.setRefreshing(true);
            requestAppraisalDetail();
        });

        // Login is checked first; after that, mOrderDetail is needed to know whose profile to
        // open.
        mUserInfoView.setOnClickListener(view -> {
            if (!UserManager.isUserLogin()) {
                GlobalUtil.openLoginActivity(this, TAG);
                return;
            }
            // Ignored until a detail response has arrived.
            if (mOrderDetail == null) {
                return;
            }
            GlobalUtil.openOtherUserInfoActivity(this, mOrderDetail.userId);

        });

        mDetailImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps before the detail has loaded, or on an order with no images, do nothing.
                if (mOrderDetail == null || mOrderDetail.images == null || mOrderDetail.images.size() == 0) {
                    return;
                }
                Intent intent = new Intent(ShequAppraisalDetailActivity.this, PicViewPagerActivity.class);
                intent.putExtra("pos", position);
                // The list is copied into an ArrayList because putStringArrayListExtra needs that
                // type; "pos" lets the viewer open at the tapped image.
                intent.putStringArrayListExtra("data", new ArrayList<>(mOrderDetail.images));
                startActivity(intent);
            }
        });

        // Opens brand selection for the loaded order's category id.
        mTvSubmit.setOnClickListener(view -> GlobalUtil.openSelectBrandActivity(this,mOrderDetail.categoryId));

    }

    //网络异常，显示网络异常界面
    private void showNetworkErrorView() {
        mShowContentView.setVisibility(View.GONE);
        mNetworkError.setVisibility(View.VISIBLE);
    }

    //显示内容
    private void showContentView() {
        mShowContentView.setVisibility(View.VISIBLE);
        mNetworkError.setVisibility(View.GONE);
    }


    /**
     * Called only from onApiResponse, right after mOrderDetail is assigned, so the fields read
     * here belong to the latest successful response.
     */
    private void showAppraisalDetailView() {
        mUserPortrait.setDefaultImageResId(R.drawable.logo_default);
        mUserPortrait.setErrorImageResId(R.drawable.logo_default);
        mUserPortrait.setImageUrl(mOrderDetail.portrait, GlobalUtil.getPublicImageLoader());
        mUserNickName.setText(mOrderDetail.nickName);

        // When there is no remark, the view is hidden but still receives the placeholder text.
        if (!TextUtils.isEmpty(mOrderDetail.remark)) {
            mUserRemarks.setVisibility(View.VISIBLE);
            mUserRemarks.setText(getString(R.string.community_appraisal_detail_remarks, mOrderDetail.remark));
        } else {
            mUserRemarks.setVisibility(View.GONE);
            mUserRemarks.setText(getString(R.string.community_appraisal_detail_remarks, getString(R.string.community_appraisal_detail_no_content)));
        }

        //填充网格图片数据
        mImageAdapter.mListData = mOrderDetail.images;
        // The adapter now shares the order's image list by reference, and this call makes the grid
        // rebuild its cells from it.
        mImageAdapter.notifyDataSetChanged();

        // The three timestamps are formatted as 24-hour "HH:mm", so an apply time at quarter past
        // two in the afternoon shows as 14:15.
        mAppraisalStartTime.setText(DateFormat.format("HH:mm", mOrderDetail.applyTime));
        mAppraisalDoingTime.setText(DateFormat.format("HH:mm", mOrderDetail.dispatchTime));
        mAppraisalEndTime.setText(DateFormat.format("HH:mm", mOrderDetail.appraisalTime));
        // Cost time runs from dispatch to appraisal, not from apply. For example, a dispatch at
        // 10:00:00 and an appraisal at 10:25:00 give 1,500,000 ms for getDatePoor.
        long costtime=mOrderDetail.appraisalTime-mOrderDetail.dispatchTime;

        mTvCostTime.setText("鉴定用时："+RelativeDateFormat.getDatePoor(costtime));
        mTvSubmit.setText("我也鉴定"+mOrderDetail.categoryName);

        // Any other result, including null, shows the fake icon; calling equals on the constant
        // keeps a null result from throwing.
        if (AppraisalOrder.REAL.equals(mOrderDetail.appraisalResult)) {
            mAppraisalResult.setImageResource(R.drawable.icon_shequ_appraisal_real);
        } else {
            mAppraisalResult.setImageResource(R.drawable.icon_shequ_appraisal_fake);
        }

        // Only the first appraiser is shown. With none, a placeholder name is set and the expert
        // portrait is left as it is.
        if (mOrderDetail.allAppraisers != null && mOrderDetail.allAppraisers.size() != 0) {
            mExpertNickName.setText(mOrderDetail.allAppraisers.get(0).nickName);
            mExpertPortrait.setDefaultImageResId(R.drawable.logo_default);
            mExpertPortrait.setErrorImageResId(R.drawable.logo_default);
            mExpertPortrait.setImageUrl(mOrderDetail.allAppraisers.get(0).portrait, GlobalUtil.getPublicImageLoader());

        } else {
            mExpertNickName.setText(getString(R.string.community_appraisal_appraiser));
        }
        if (TextUtils.isEmpty(mOrderDetail.leaveMessages)) {
            mExpertLeaveMessages.setText(getString(R.string.community_appraisal_detail_no_content));
        } else {
            mExpertLeaveMessages.setText(mOrderDetail.leaveMessages);
        }

    }

    /*
     * 请求鉴定详情数据
     */
    private void requestAppraisalDetail() {
        // Without an order number nothing can be requested, so the screen closes instead of
        // showing an error area.
        if (TextUtils.isEmpty(mAppraisalOrderNum)) {
            GlobalUtil.shortToast(this, getString(R.string.common_tip_unknown_error));
            finish();
            return;
        }
        mAppraisalDetailRequest = NetService.getAppraisalOrderDetails(mAppraisalOrderNum, new NetworkUtil.HttpCallback() {

            @Override
            public void onServerError() {
                // The spinner is stopped first so it never stays on after a server failure;
                // onNetworkError below follows the same pattern.
                mSwipeRefresh.setRefreshing(false);
                if (mOrderDetail == null) {
                    showNetworkErrorView();
                } else {
                    GlobalUtil.shortToast(ShequAppraisalDetailActivity.this, getString(R.string.common_tip_server_error));
                }
            }

            @Override
            public void onNetworkError() {
                mSwipeRefresh.setRefreshing(false);
                if (mOrderDetail == null) {
                    showNetworkErrorView();
                } else {
                    GlobalUtil.shortToast(ShequAppraisalDetailActivity.this, getString(R.string.common_tip_network_error));
                }
            }

            @Override
            public void onApiResponse(String json) {
                // The spinner is stopped before parsing, so it ends whether parsing succeeds or
                // fails.
                mSwipeRefresh.setRefreshing(false);
                ZLog.i(TAG, json);
                try {
                    JSONObject root = new JSONObject(json);
                    JSONObject messageObject = root.getJSONObject("message");
                    // Success needs message.code to equal 1; a missing code defaults to -1 and
                    // takes the failure branch.
                    if (messageObject.optInt("code", -1) == 1) {
                        // Content is shown before parsing. If "data" is missing or malformed, the
                        // catch block runs, and on a first load it switches back to the error
                        // area.
                        showContentView();
                        mOrderDetail = AppraisalOrderDetail.fromJson(root.getJSONObject("data"));
                        showAppraisalDetailView();
                    } else {
                        // The server's userMsg, or a generic data-error text when it is absent, is
                        // only used once a detail is already on screen.
                        String userMsg = messageObject.optString("userMsg", getString(R.string.common_tip_data_error));
                        if (mOrderDetail == null) {
                            showNetworkErrorView();
                        } else {
                            GlobalUtil.shortToast(ShequAppraisalDetailActivity.this, userMsg);
                        }
                    }
                } catch (JSONException e) {
                    // A malformed response is handled like a data error: the error area on the
                    // first load, a toast otherwise.
                    e.printStackTrace();
                    if (mOrderDetail == null) {
                        showNetworkErrorView();
                    } else {
                        GlobalUtil.shortToast(ShequAppraisalDetailActivity.this, getString(R.string.common_tip_data_error));
                    }
                }

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the last issued request and drops the reference.
        if (mAppraisalDetailRequest != null) {
            mAppraisalDetailRequest.stopRequest();
            mAppraisalDetailRequest = null;
        }
    }

    /**
     * Caches the image view lookup so recycled cells skip findViewById.
     */
    static class ViewHolder {
        ImageView mGridViewImage;
    }

    class MyGridViewImageAdapter extends BaseAdapter {
        public List<String> mListData;

        /**
         * Width of one square cell, computed once when the adapter is built. If dip2px(72) gives
         * 216 on a 1080-pixel-wide screen, each cell is (1080-216)/3 = 288 pixels.
         */
        private int itemWidth;

        public MyGridViewImageAdapter() {
            itemWidth = (GlobalUtil.getScreenWidth(MyApplication.getInstance()) - DensityUtil.dip2px(72.0F)) / 3;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, which keeps the grid blank before the first load.
            return mListData == null ? 0 : mListData.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns null while no data is set, matching the zero count.
            return mListData == null ? null : mListData.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Item ids are simply positions, because the items are plain URL strings.
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            // With no data getCount is 0, so this branch only guards against a direct call.
            if (mListData == null){
                return null ;
            }
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                // The view is inflated without a parent, so its own layout size is dropped; the
                // layout params below give it one.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_community_grid_view_image, null, false);
                viewHolder.mGridViewImage = (ImageView) convertView.findViewById(R.id.grid_view_image);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Every cell, new or recycled, is forced to an itemWidth square, so all three columns
            // match.
            convertView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemWidth));

            String url = mListData.get(i);
            // Loads the quality-15 variant of each image URL into the cell, not the URL as stored
            // in the order.
            ImageLoaderManager.getInstance().displayImageForView(viewHolder.mGridViewImage, UserSettingsManager.getQuality15Url(url));
            return convertView;
        }
    }
}
