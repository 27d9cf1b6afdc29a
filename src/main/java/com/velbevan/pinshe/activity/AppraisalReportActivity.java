/*
 * Shows the appraisal report image for the order number passed in the launching intent. onCreate
 * reads the number and closes the page when it is missing. initSubViews looks up the views and
 * starts the request, and the reload button repeats it. The response either loads the report URL
 * into the image view through Glide or shows the error area with a toast. mRequestGetReport holds
 * the one in-flight request: a new request stops an unfinished one, and onDestroy does the same.
 */
package com.velbevan.pinshe.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.velbevan.httpmanagerv2.NetService;
import com.velbevan.httpmanagerv2.NetworkUtil;
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.util.GlobalUtil;
import com.velbevan.pinshe.util.ZLog;

import org.json.JSONException;
import org.json.JSONObject;

public class AppraisalReportActivity extends BaseActivity {
    public static final String TAG = AppraisalReportActivity.class.getSimpleName();

    private TextView mHeaderTitle;
    private RelativeLayout mNetworkError;          //提示当前的网络与服务器连接异常
    private TextView mReload;                      //点击重新加载
    ImageView mReportImg;
    /**
     * Handle of the latest report request. It is replaced on every call to requestGetReport and
     * cleared in onDestroy.
     */
    NetworkUtil.AsyncHttpRequest mRequestGetReport;
    /**
     * Stays "" when there is no intent, and becomes null when the extra is absent.
     * TextUtils.isEmpty treats both as missing.
     */
    String mAppraisalOrderNum = "";

    @Override
    protected int intView() {
        return R.layout.activity_appraisal_report;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order number is read before super.onCreate, so a page opened without one closes with
        // a toast and requests nothing (super.onCreate must still run).
        handleIntent();
        if (TextUtils.isEmpty(mAppraisalOrderNum)) {
            GlobalUtil.shortToast(this, getString(R.string.common_tip_unknown_error));
            finish();
        }
        super.onCreate(savedInstanceState);
    }

    void handleIntent() {
        Intent intent = getIntent();
        if(intent != null) {
            mAppraisalOrderNum = intent.getStringExtra("appraisalOrderNum");
        }
        ZLog.i(TAG, "mAppraisalOrderNum is :" + mAppraisalOrderNum);
    }

    @Override
    protected void onDestroy() {
        // Stops a request that is still running before the activity goes away, then drops the
        // handle.
        if (mRequestGetReport != null && !mRequestGetReport.isFinished()) {
            mRequestGetReport.stopRequest();
        }
        mRequestGetReport = null;
        super.onDestroy();
    }

    @Override
    protected void initSubViews() {
        mHeaderTitle = (TextView) findViewById(R.id.header_title);
        mNetworkError = (RelativeLayout) findViewById(R.id.network_error_area);
        mReload = (TextView) findViewById(R.id.reload);
        mReportImg = (ImageView) findViewById(R.id.report_img);

        // isFinishing is true after onCreate called finish() for a missing number, so no request
        // is sent with an empty order number.
        if (!isFinishing()) requestGetReport(mAppraisalOrderNum);
    }

    @Override
    protected void initData() {
        mHeaderTitle.setText(R.string.report_activity_title);
        mNetworkError.setVisibility(View.GONE);
    }

    @Override
    protected void initEvent() {
        addFinishActionTo(R.id.header_back);
        mReload.setOnClickListener(v -> requestGetReport(mAppraisalOrderNum));
    }

    /**
     * 展示页面的无网络和服务器异常情况界面
     */
    private void showNetworkErrorView() {
        mNetworkError.setVisibility(View.VISIBLE);
    }

    /**
     * 展示页面显示获取的全部数据的内容界面
     */
    private void showContentView() {
        mNetworkError.setVisibility(View.GONE);
    }

    /**
     * 请求数据
     */
    private void requestGetReport(String appraisalOrderNum) {
        // Stops a still-running request first, so repeated reload taps leave only the newest
        // request holding mRequestGetReport.
        if (mRequestGetReport != null && !mRequestGetReport.isFinished()) {
            mRequestGetReport.stopRequest();
        }
        showLoadingDialog();
        mRequestGetReport = NetService.requestGetAppraisalReport(appraisalOrderNum, new NetworkUtil.HttpCallback() {
            @Override
            public void onServerError() {
                dismissDialog();
                showNetworkErrorView();
            }

            @Override
            public void onNetworkError() {
                dismissDialog();
                showNetworkErrorView();
            }

            @Override
            public void onApiResponse(String response) {
                dismissDialog();
                ZLog.i(TAG, response);
                try {
                    JSONObject json = new JSONObject(response);
                    JSONObject data = json.optJSONObject("data");
                    JSONObject message = json.optJSONObject("message");
                    // A response without a message object is handled as an empty one. Its code
                    // then defaults to -1, which counts as failure, and userMsg falls back to the
                    // data-error text.
                    if (message == null) message = new JSONObject();
                    int code = message.optInt("code", -1);
                    boolean success = (code == 1);
                    if (success) {
                        showContentView();
                        // Even with code 1, a missing data object or an empty appraisalReportUrl
                        // takes the error branch below rather than leaving the image blank.
                        String appraisalReportUrl = data != null ? data.optString("appraisalReportUrl", "") : "";
                        if(!TextUtils.isEmpty(appraisalReportUrl)) {
                            // Glide is tied to this activity and cross-fades the loaded report
                            // into mReportImg.
                            Glide.with(AppraisalReportActivity.this).load(appraisalReportUrl).transition(DrawableTransitionOptions.withCrossFade()).into(mReportImg);
                        } else {
                            showNetworkErrorView();
                            GlobalUtil.shortToast(AppraisalReportActivity.this, getString(R.string.common_tip_data_error));
                        }
                    } else {
                        showNetworkErrorView();
                        String errorMsg = message.optString("userMsg", getString(R.string.common_tip_data_error));
                        GlobalUtil.shortToast(AppraisalReportActivity.this, errorMsg);
                    }
                } catch (JSONException e) {
                    // Malformed JSON is reported to the user like a data error, and the reload
                    // button stays available in the error area.
                    e.printStackTrace();
                    showNetworkErrorView();
                    GlobalUtil.shortToast(AppraisalReportActivity.this, getString(R.string.common_tip_data_error));
                }
            }
        });
    }
}
