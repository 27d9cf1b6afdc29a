/*
 * Loads and shows the result of one appeal, identified by the "appealId" intent extra: order
 * number, category, appraisal date, verdict icon, appeal text and handling text. The first load, a
 * swipe refresh and the reload button all call requestAppraisalOrderDetail, and every callback
 * stops the refresh spinner. On success the "data" object is parsed into mAppealResult and the
 * views are filled. On failure the outcome depends on whether mAppealResult is still null: with
 * nothing loaded yet, the error area with its reload button replaces the content; otherwise a
 * toast appears and the last result stays on screen.
 */
package com.velbevan.pinshe.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velbevan.httpmanagerv2.NetService;
import com.velbevan.httpmanagerv2.NetworkUtil;
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.bean.AppealResult;
import com.velbevan.pinshe.bean.AppraisalOrder;
import com.velbevan.pinshe.util.GlobalUtil;
import com.velbevan.pinshe.util.ZLog;

import org.json.JSONException;
import org.json.JSONObject;

public class AppealResultActivity extends BaseActivity {

    public static final String TAG = "AppealResultActivity";

    private String mAppealId;

    private SwipeRefreshLayout mSwipeRefresh;
    private TextView mHeaderTitle;
    private ImageView mOrderStatusIv;
    private TextView mOrderNumber;
    private TextView mOrderCategory;
    private TextView mOrderTime;
    private TextView mAppealContent;
    private TextView mAppealResultContent;
    private RelativeLayout mShowContentView;
    private RelativeLayout mNetworkError;
    private TextView mReload;

    /**
     * The last successfully parsed result, null until the first success; that null is what chooses
     * the error view over a toast.
     */
    private AppealResult mAppealResult;

    private NetworkUtil.AsyncHttpRequest mAppealResultRequest;

    private void handleIntent(){
        Intent intent = getIntent();
        if(intent.hasExtra("appealId")){
            mAppealId = intent.getStringExtra("appealId");
        }
    }

    @Override
    protected void initSubViews() {
        handleIntent();

        mHeaderTitle = findViewById(R.id.header_title);
        mSwipeRefresh = findViewById(R.id.swipe_refresh);
        mOrderStatusIv = findViewById(R.id.order_detail_status_iv);
        mOrderNumber = findViewById(R.id.order_detail_number);
        mOrderCategory = findViewById(R.id.order_detail_category);
        mOrderTime = findViewById(R.id.order_detail_time);
        mAppealContent = findViewById(R.id.appeal_content);
        mAppealResultContent = findViewById(R.id.appeal_result_content);
        mShowContentView = findViewById(R.id.order_detail_content_view);
        mNetworkError = findViewById(R.id.network_error_area);
        mReload = findViewById(R.id.reload);
    }

    @Override
    protected void initData() {
        mHeaderTitle.setText(R.string.appeal_result_title);
        // The error area starts hidden so the content view shows during the first load.
        mNetworkError.setVisibility(View.GONE);

        // An empty id shows an error toast and closes the screen; otherwise the spinner is turned
        // on before the first request.
        if (TextUtils.isEmpty(mAppealId)) {
            GlobalUtil.shortToast(this, getString(R.string.common_tip_unknown_error));
            finish();
        } else {
            mSwipeRefresh.setRefreshing(true);
            requestAppraisalOrderDetail();
        }
    }

    @Override
    protected void initEvent() {
        addFinishActionTo(R.id.header_back);

        // 刷新
        mSwipeRefresh.setOnRefreshListener(() -> {
            mSwipeRefresh.setRefreshing(true);
            requestAppraisalOrderDetail();
        });

        // 重新加载
        mReload.setOnClickListener(view -> {
            mSwipeRefresh.setRefreshing(true);
            requestAppraisalOrderDetail();
        });
    }

    private void showNetworkErrorView(){
        mShowContentView.setVisibility(View.GONE);
        mNetworkError.setVisibility(View.VISIBLE);
    }

    private void showContentView(){
        mShowContentView.setVisibility(View.VISIBLE);
        mNetworkError.setVisibility(View.GONE);
    }

    private void showOrderDetailView(){
        mOrderNumber.setText(getString(R.string.order_detail_number, mAppealResult.appraisalOrderNum));
        mOrderCategory.setText(getString(R.string.order_detail_category, mAppealResult.categoryName));

        // An appraisalTime of 0 means no date is known, so a no-info text replaces the yyyy-MM-dd
        // date.
        if(mAppealResult.appraisalTime != 0){
            mOrderTime.setText(String.format(getString(R.string.order_detail_time),
                    DateFormat.format("yyyy-MM-dd", mAppealResult.appraisalTime)));
        } else {
            mOrderTime.setText(String.format(getString(R.string.order_detail_time),
                    getString(R.string.order_detail_time_tip_no_info)));
        }

        // Only the REAL value gets the certified icon; any other result shows the counterfeit
        // icon.
        if(AppraisalOrder.REAL.equals(mAppealResult.appraisalResult)){
            mOrderStatusIv.setImageResource(R.drawable.icon_order_details_certified_products);
        } else {
            mOrderStatusIv.setImageResource(R.drawable.icon_order_details_counterfeit);
        }

        mAppealContent.setText(mAppealResult.appealContent);
        mAppealResultContent.setText(mAppealResult.handleContent);
    }

    private void requestAppraisalOrderDetail() {
        // The handle is stored so onDestroy can stop the request.
        mAppealResultRequest = NetService.getAppealResult(mAppealId, new NetworkUtil.HttpCallback() {
            @Override
            public void onServerError() {
                mSwipeRefresh.setRefreshing(false);
                if (mAppealResult == null) {
                    showNetworkErrorView();
                } else {
                    GlobalUtil.shortToast(AppealResultActivity.this, getString(R.string.common_tip_server_error));
                }
            }

            @Override
            public void onNetworkError() {
                mSwipeRefresh.setRefreshing(false);
                if (mAppealResult == null) {
                    showNetworkErrorView();
                } else {
                    GlobalUtil.shortToast(AppealResultActivity.this, getString(R.string.common_tip_network_error));
                }
            }

            @Override
            public void onApiResponse(String response) {
                mSwipeRefresh.setRefreshing(false);
                ZLog.i(TAG, response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject messageObject  = jsonObject.getJSONObject("message");
                    int errorCode = messageObject.optInt("code", -1);
                    if(errorCode == 1){
                        // The content view is shown before parsing. If "data" is missing or
                        // fromJson throws, the catch shows the error view when nothing was loaded
                        // before; otherwise mAppealResult keeps its earlier value and a toast
                        // appears.
                        showContentView();
                        mAppealResult = AppealResult.fromJson(jsonObject.getJSONObject("data"));
                        showOrderDetailView();
                    } else {
                        String userMsg = messageObject.optString("userMsg", getString(R.string.common_tip_data_error));
                        handleErrorCode(errorCode, userMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (mAppealResult == null) {
                        showNetworkErrorView();
                    } else {
                        GlobalUtil.shortToast(AppealResultActivity.this, getString(R.string.common_tip_data_error));
                    }
                }
            }
        });
    }

    private void handleErrorCode(int errorCode, String userMsg){
        // 7000 申诉的鉴别订单不存在
        // 10000 解析token无效
        if (errorCode != 7000 && errorCode != 10000) {
            if(mAppealResult == null){
                showNetworkErrorView();
            } else {
                GlobalUtil.shortToast(AppealResultActivity.this, userMsg);
            }
        } else {
            // These two codes show userMsg and close the screen instead of offering a reload.
            GlobalUtil.shortToast(this, userMsg);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mAppealResultRequest != null){
            // Clearing the reference after stopping leaves no handle to a finished request.
            mAppealResultRequest.stopRequest();
            mAppealResultRequest = null;
        }
    }

    @Override
    protected int intView() {
        return R.layout.activity_appeal_result;
    }
}
