/*
 * Shows one appraisal order, loaded by the order number passed in the intent, and offers the
 * actions its status allows: view the report, appeal, publish a rights-protection post, or
 * resubmit a returned order. requestAppraisalOrderDetail fetches the JSON, turns the data object
 * into mOrderDetail and hands it to showOrderDetailView, which picks notice text, icons and
 * visible areas by status and by which screen opened this one. mOrderDetail also serves as a load
 * flag: while it is null each failure swaps in the full-page error view, afterwards failures only
 * toast over the old content. Results from the rights-protection screen come back through
 * onActivityResult.
 */
package com.velbevan.pinshe.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.toolbox.NetworkImageViewCircleJianbian;
import com.velbevan.httpmanagerv2.NetService;
import com.velbevan.httpmanagerv2.NetworkUtil;
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.UserManager;
import com.velbevan.pinshe.adapter.GridViewImageAdapter;
import com.velbevan.pinshe.bean.AppraisalOrder;
import com.velbevan.pinshe.bean.AppraisalOrderDetail;
import com.velbevan.pinshe.util.GlobalUtil;
import com.velbevan.pinshe.util.ZLog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 订单详情
 */
public class AppraisalOrderDetailActivity  extends BaseActivity {
    public static final String TAG = "AppraisalOrderDetailActivity";
    /**
     * Request code for the rights-protection screen; onActivityResult acts only on results
     * carrying it.
     */
    public static final int REQUEST_CODE_PUBLISH_RIGHTS = 1000;

    private String mAppraisalOrderNum;              //订单号
    /**
     * Compared with PublishActivity.TAG and AppraisalSearchActivity.TAG to choose back navigation
     * and whether actions are offered.
     */
    private String mComeFromActivityTag;		    //从哪个页面过来Tag

    private SwipeRefreshLayout mSwipeRefresh;
    private RelativeLayout mShowContentView;

    private TextView mAppraiserMessage;
    private View mAppraiserMessagesArea;     //鉴定留言

    private TextView mOrderNumber;           //订单号
    private TextView mOrderCategory;         //分类
    private TextView mOrderTime;             //鉴定时间
    private ImageView mOrderStatusIv;        //订单状态Iv
    private RelativeLayout mOrderInfoView;
    private LinearLayout mNoticeView;
    private ImageView mNoticeImage;
    private TextView mNoticeText;

    private View mCompletedArea;     //鉴定结果区域
    private TextView mSeeAppraisalReport;    //查看鉴定报告
    private TextView mAppeal;                //申诉按钮
    private View mMarginView;

    private NetworkImageViewCircleJianbian mUserPortrait;        //头像
    private TextView mUserNickname;          //昵称

    private GridView mAppraisalProductImages;
    private GridViewImageAdapter mImageAdapter;

    private TextView mNextStep;          //发布维权/再次发布
    private View mBottomButtonArea;

    private RelativeLayout mNetworkError;
    private TextView mReload;                //重新加载

    /**
     * Last successfully parsed order; stays null until the first load succeeds, and the error
     * callbacks branch on that.
     */
    private AppraisalOrderDetail mOrderDetail;
    private NetworkUtil.AsyncHttpRequest mAppraisalOrderDetailRequest;
    private RelativeLayout mHeaderBack;
    private TextView mHeaderTitle;

    /**
     * Both extras are optional; a missing one leaves its field null, and a null order number is
     * passed to the request unchanged.
     */
    private void handleIntent() {
        Intent intent = getIntent();
        if (intent.hasExtra("appraisalOrderNum")) {
            mAppraisalOrderNum = intent.getStringExtra("appraisalOrderNum");
        }
        if (intent.hasExtra("from")) {
            mComeFromActivityTag = intent.getStringExtra("from");
        }
    }

    @Override
    protected void initSubViews() {
        // Runs before the views are looked up so the order number is set by the time initData
        // issues the first request.
        handleIntent();

        mHeaderTitle = (TextView) findViewById(R.id.header_title);
        mHeaderBack = (RelativeLayout) findViewById(R.id.header_back);

        mSwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        mNoticeView = (LinearLayout) findViewById(R.id.order_detail_notice);
        mNoticeImage = (ImageView) findViewById(R.id.order_detail_notice_iv);
        mNoticeText = (TextView) findViewById(R.id.order_detail_notice_text);
        mOrderStatusIv = (ImageView) findViewById(R.id.order_detail_status_iv);
        mOrderNumber = (TextView) findViewById(R.id.order_detail_number);
        mOrderCategory = (TextView) findViewById(R.id.order_detail_category);
        mOrderTime = (TextView) findViewById(R.id.order_detail_time);
        mAppraiserMessage = (TextView) findViewById(R.id.order_detail_appraiser_messages);
        mSeeAppraisalReport = (TextView) findViewById(R.id.order_detail_appraisal_report);
        mAppeal = (TextView) findViewById(R.id.order_detail_appeal);
        mMarginView = findViewById(R.id.margin_height);
        mOrderInfoView = (RelativeLayout) findViewById(R.id.order_detail_order_info_view);
        mUserPortrait = (NetworkImageViewCircleJianbian) findViewById(R.id.order_detail_portrait);
        mUserNickname = (TextView) findViewById(R.id.order_detail_nickname);
        mAppraisalProductImages = (GridView) findViewById(R.id.order_default_product_image);

        mNextStep = (TextView) findViewById(R.id.order_detail_next_step);
        mAppraiserMessagesArea = findViewById(R.id.order_detail_appraiser_messages_area);
        mCompletedArea = findViewById(R.id.order_detail_complete_area);
        mBottomButtonArea = findViewById(R.id.bottom_button_area);

        mShowContentView = (RelativeLayout) findViewById(R.id.order_detail_content_view);
        mNetworkError = (RelativeLayout) findViewById(R.id.network_error_area);
        mReload = (TextView) findViewById(R.id.reload);

        mImageAdapter = new GridViewImageAdapter();
        mAppraisalProductImages.setAdapter(mImageAdapter);
    }

    @Override
    protected void initData() {
        mHeaderTitle.setText(R.string.order_detail_title);
        mNetworkError.setVisibility(View.GONE);
        // Shows the refresh spinner for the first load; each callback in
        // requestAppraisalOrderDetail turns it off again.
        mSwipeRefresh.setRefreshing(true);

        requestAppraisalOrderDetail();
    }

    @Override
    protected void initEvent() {
        // Any other origin, including no "from" extra, simply finishes; calling equals on the
        // constant keeps a null tag from throwing.
        mHeaderBack.setOnClickListener(v -> {
            if (PublishActivity.TAG.equals(mComeFromActivityTag)) {      //从PublishActivity返回需要返回到首页
                GlobalUtil.openMainActivity(this);
            } else {
                finish();
            }
        });

        mSwipeRefresh.setOnRefreshListener(() -> {
            mSwipeRefresh.setRefreshing(true);
            requestAppraisalOrderDetail();
        });

        mReload.setOnClickListener(v -> {
            mSwipeRefresh.setRefreshing(true);
            requestAppraisalOrderDetail();
        });

        mAppraisalProductImages.setOnItemClickListener((parent, view, position, id) -> {
            if (mImageAdapter == null || mImageAdapter.mListData == null) {
                return;
            }
            // Opens the viewer on the full image list at the tapped position; does nothing until a
            // load has filled the adapter.
            GlobalUtil.openViewPictureActivity(this, (ArrayList<String>)mImageAdapter.mListData, position);
        });

        mSeeAppraisalReport.setOnClickListener(v -> {
            // Reads the order number from mOrderDetail, the last loaded order, not from the
            // intent.
            GlobalUtil.openAppraisalReportActivity(this, mOrderDetail.appraisalOrderNum);
        });

        mAppeal.setOnClickListener(v -> {
            GlobalUtil.openAppealActivity(this, mOrderDetail.appraisalOrderNum);
        });

        // Only two statuses act: a completed order opens rights protection for a result so
        // onActivityResult gets the outcome, and a returned order reopens the publish screen with
        // its category, number, this screen's TAG and allImages for resubmission; other statuses
        // do nothing.
        mNextStep.setOnClickListener(v -> {
            if (mOrderDetail == null) {
                return;
            }
            if (AppraisalOrder.APPRAISAL_COMPLETED.equals(mOrderDetail.orderStatus)) {
                GlobalUtil.openPublishSafeguardRightsActivityWithCode(this, mOrderDetail.appraisalResult, mOrderDetail.appraisalOrderNum, REQUEST_CODE_PUBLISH_RIGHTS);
            } else if (AppraisalOrder.RETURNED.equals(mOrderDetail.orderStatus)) {
                GlobalUtil.openPublishActivity(this,  mOrderDetail.categoryId, mOrderDetail.appraisalOrderNum, TAG, mOrderDetail.allImages);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Mirrors the header back button so the system back key follows the same route.
        if (PublishActivity.TAG.equals(mComeFromActivityTag)) {      //从PublishActivity返回需要返回到首页
            GlobalUtil.openMainActivity(this);
        } else {
            finish();
        }
    }

    private void showNetworkErrorView() {
        mShowContentView.setVisibility(View.GONE);
        mNetworkError.setVisibility(View.VISIBLE);
    }

    private void showContentView() {
        mShowContentView.setVisibility(View.VISIBLE);
        mNetworkError.setVisibility(View.GONE);
    }
    private void showOrderDetailView() {
        boolean isFromSearch = AppraisalSearchActivity.TAG.equals(mComeFromActivityTag);
        // canOperate gates the bottom button: false when opened from search or when a
        // rights-protection post already exists for this order.
        boolean canOperate = !isFromSearch && !mOrderDetail.hasPublishedRightsProtection;

        mOrderNumber.setText(getString(R.string.order_detail_number, mOrderDetail.appraisalOrderNum));
        mOrderCategory.setText(getString(R.string.order_detail_category, mOrderDetail.categoryName));

		/* appraiser messages */
        if (!TextUtils.isEmpty(mOrderDetail.leaveMessages)) {
            mAppraiserMessagesArea.setVisibility(View.VISIBLE);
            mAppraiserMessage.setText(mOrderDetail.leaveMessages);
        } else {
            mAppraiserMessagesArea.setVisibility(View.GONE);
        }

		/* show status */
        mNoticeView.setVisibility(View.VISIBLE);
        // Hidden first so that only branches granting an action, and only when canOperate is true,
        // bring the button back.
        mBottomButtonArea.setVisibility(View.GONE);
        if (AppraisalOrder.APPRAISAL_COMPLETED.equals(mOrderDetail.orderStatus)) {

            mNoticeText.setText(R.string.order_detail_finish_notice);
            mNoticeText.setTextColor(getResources().getColor(R.color.order_detail_finish_notice));
            mNoticeImage.setImageResource(R.drawable.icon_finish_notice);
            mCompletedArea.setVisibility(View.VISIBLE);
            mSeeAppraisalReport.setVisibility(View.VISIBLE);
            mMarginView.setVisibility(View.GONE);

            if (isFromSearch && !mOrderDetail.userId.equals(UserManager.getUserId())) {        //从鉴定码进入且不是本人订单，不能申诉。
                // INVISIBLE keeps the button's space in the layout, unlike the GONE used for it in
                // the other status branches.
                mAppeal.setVisibility(View.INVISIBLE);
            } else {
                mAppeal.setVisibility(View.VISIBLE);
            }

            // An appraisalTime of 0 means no time is known and shows a placeholder; otherwise
            // DateFormat treats it as epoch milliseconds, so 86400000 shows as 1970-01-02 in a UTC
            // time zone.
            if (mOrderDetail.appraisalTime != 0) {
                mOrderTime.setText(String.format(getString(R.string.order_detail_time), android.text.format.DateFormat.format("yyyy-MM-dd", mOrderDetail.appraisalTime)));
            } else {
                mOrderTime.setText(String.format(getString(R.string.order_detail_time), getString(R.string.order_detail_time_tip_no_info)));
            }

            // Any result other than REAL, including a missing one, falls to the counterfeit branch
            // and its forward button text.
            if (AppraisalOrder.REAL.equals(mOrderDetail.appraisalResult)) {                                             //真货
                mOrderStatusIv.setImageResource(R.drawable.icon_order_details_certified_products);
                if (canOperate) {                                                                                       //不是从鉴定码进入，且没有发布过维权
                    mBottomButtonArea.setVisibility(View.VISIBLE);
                    mNextStep.setText(R.string.order_detail_comment);
                }
            } else {                                                                                                     //仿品
                mOrderStatusIv.setImageResource(R.drawable.icon_order_details_counterfeit);
                if (canOperate) {
                    mBottomButtonArea.setVisibility(View.VISIBLE);
                    mNextStep.setText(R.string.order_detail_forward);
                }
            }

        } else if (AppraisalOrder.RETURNED.equals(mOrderDetail.orderStatus)) {

            // Returned orders reuse the same time logic but hide the report, appeal and completed
            // areas; the button, when allowed, offers reappraisal.
            if (mOrderDetail.appraisalTime != 0) {
                mOrderTime.setText(String.format(getString(R.string.order_detail_time), android.text.format.DateFormat.format("yyyy-MM-dd", mOrderDetail.appraisalTime)));
            } else {
                mOrderTime.setText(String.format(getString(R.string.order_detail_time), getString(R.string.order_detail_time_tip_no_info)));
            }
            mNoticeText.setText(R.string.order_detail_backed_notice);
            mNoticeText.setTextColor(getResources().getColor(R.color.order_detail_backed_notice));
            mNoticeImage.setImageResource(R.drawable.icon_backed_notice);
            mOrderStatusIv.setImageResource(R.drawable.icon_order_detail_backed);
            mCompletedArea.setVisibility(View.GONE);
            mSeeAppraisalReport.setVisibility(View.GONE);
            mAppeal.setVisibility(View.GONE);

            if (canOperate) {
                mBottomButtonArea.setVisibility(View.VISIBLE);
                mNextStep.setText(R.string.order_detail_reappraisal);
            }

        } else {

            // Every status other than completed or returned is shown as waiting: the time reads as
            // a please-wait placeholder and the bottom button stays hidden whatever canOperate is.
            mOrderTime.setText(String.format(getString(R.string.order_detail_time), getString(R.string.order_detail_time_tip_pleasewait)));
            mNoticeText.setText(R.string.order_detail_waiting_notice);
            mNoticeText.setTextColor(getResources().getColor(R.color.order_detail_waiting_notice));
            mNoticeImage.setImageResource(R.drawable.icon_waiting_notice);
            mOrderStatusIv.setImageResource(R.drawable.icon_order_detail_waiting);
            mCompletedArea.setVisibility(View.GONE);
            mSeeAppraisalReport.setVisibility(View.GONE);
            mAppeal.setVisibility(View.GONE);

        }

		/* user information */
        mUserPortrait.setDefaultImageResId(R.drawable.icon_logo);
        mUserPortrait.setErrorImageResId(R.drawable.icon_logo);
        mUserPortrait.setImageUrl(mOrderDetail.portrait, GlobalUtil.getPublicImageLoader());
        mUserNickname.setText(mOrderDetail.nickName);

		/* product images */
        mImageAdapter.mListData = mOrderDetail.images;
        mImageAdapter.notifyDataSetChanged();
    }

    private void requestAppraisalOrderDetail() {
        // Each call replaces mAppraisalOrderDetailRequest with the new request, which is the one
        // onDestroy stops.
        mAppraisalOrderDetailRequest = NetService.getAppraisalOrderDetails(mAppraisalOrderNum, new NetworkUtil.HttpCallback() {
            @Override
            public void onServerError() {
                mSwipeRefresh.setRefreshing(false);
                // Before any successful load there is nothing to keep, so the error page replaces
                // the content; later failures leave the old order visible and only toast.
                if (mOrderDetail == null) {
                    showNetworkErrorView();
                } else {
                    GlobalUtil.shortToast(AppraisalOrderDetailActivity.this, getString(R.string.common_tip_server_error));
                }
            }

            @Override
            public void onNetworkError() {
                mSwipeRefresh.setRefreshing(false);
                if (mOrderDetail == null) {
                    showNetworkErrorView();
                } else {
                    GlobalUtil.shortToast(AppraisalOrderDetailActivity.this, getString(R.string.common_tip_network_error));
                }
            }

            @Override
            public void onApiResponse(String responseString) {
                mSwipeRefresh.setRefreshing(false);
                ZLog.i(TAG, responseString);

                try {
                    JSONObject root = new JSONObject(responseString);
                    // getJSONObject throws when message or data is missing, which lands in the
                    // catch below and is handled like a data error.
                    JSONObject messageObject = root.getJSONObject("message");

                    int code = messageObject.optInt("code", -1);

                    if (code == 1) {
                        // The content view is shown before parsing; if fromJson throws on the
                        // first load, mOrderDetail is still null and the catch swaps the error
                        // view back in.
                        showContentView();
                        mOrderDetail = AppraisalOrderDetail.fromJson(root.getJSONObject("data"));
                        showOrderDetailView();
                    } else {
                        // The fallback text is used only when userMsg is absent, not when it is an
                        // empty string.
                        String tip = messageObject.optString("userMsg", getString(R.string.common_tip_data_error));
                        if (mOrderDetail == null) {
                            showNetworkErrorView();
                        } else {
                            GlobalUtil.shortToast(AppraisalOrderDetailActivity.this, tip);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (mOrderDetail == null) {
                        showNetworkErrorView();
                    } else {
                        GlobalUtil.shortToast(AppraisalOrderDetailActivity.this, getString(R.string.common_tip_data_error));
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ZLog.i(TAG, "requestCode = " + requestCode);
        ZLog.i(TAG, "resultCode = " + resultCode);
        if (requestCode == REQUEST_CODE_PUBLISH_RIGHTS && resultCode == RESULT_OK && data != null) {
            // A missing network_code reads as 0 and matches no case, as does any code not listed
            // below.
            int network_code = data.getIntExtra("network_code", 0);
            ZLog.i(TAG, "network_code = " + network_code);
            switch (network_code) {
                case 1:
                case 3001:
                    // Codes 1 and 3001 hide the button and mark the post on the loaded order
                    // without reloading; 7000 closes this screen and 7003 fetches the order again
                    // from the server.
                    mBottomButtonArea.setVisibility(View.GONE);
                    mOrderDetail.hasPublishedRightsProtection = true;
                    break;
                case 7000:
                    finish();
                    break;
                case 7003:
                    requestAppraisalOrderDetail();
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the most recent detail request, if any, after the base class has run its own
        // teardown.
        if (mAppraisalOrderDetailRequest != null) {
            mAppraisalOrderDetailRequest.stopRequest();
            mAppraisalOrderDetailRequest = null;
        }
    }

    @Override
    protected int intView() {
        return R.layout.activity_appraisal_order_details;
    }
}
