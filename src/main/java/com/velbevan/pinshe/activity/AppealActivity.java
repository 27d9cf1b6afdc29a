/*
 * Lets the user write and submit an appeal against one appraisal order, whose number comes from
 * the "appraisalOrderNum" intent extra. Tapping submit checks the trimmed text, shows a loading
 * dialog and sends the appeal through NetService; every callback closes that dialog. A response
 * code of 1 shows a confirmation dialog that closes the screen, and other codes show the server's
 * message. The request handle is kept so a newer submission or onDestroy can stop it.
 */
package com.velbevan.pinshe.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.velbevan.httpmanagerv2.NetService;
import com.velbevan.httpmanagerv2.NetworkUtil;
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.ui.CommonSubmitAppealDialog;
import com.velbevan.pinshe.util.GlobalUtil;
import com.velbevan.pinshe.util.ZLog;

import org.json.JSONException;
import org.json.JSONObject;

public class AppealActivity extends BaseActivity {

    public static final String TAG = "AppealActivity";

    private String mAppraisalOrderNum;

    private TextView mHeaderTitle;
    private EditText mAppealContent;
    private TextView mSubmitAppeal;

    private NetworkUtil.AsyncHttpRequest mAppealRequest;

    private void handleIntent(){
        Intent intent = getIntent();
        // Without the extra the order number stays null, which initData treats as an error.
        if(intent.hasExtra("appraisalOrderNum")){
            mAppraisalOrderNum = intent.getStringExtra("appraisalOrderNum");
        }
    }

    @Override
    protected void initSubViews() {
        handleIntent();

        mHeaderTitle = findViewById(R.id.header_title);
        mAppealContent = findViewById(R.id.free_appeal_content);
        mSubmitAppeal = findViewById(R.id.free_appeal_submit_appeal);
    }

    @Override
    protected void initData() {
        mHeaderTitle.setText(R.string.free_appeal_title);

        // An empty order number shows an error toast and closes the screen, since there is nothing
        // to appeal.
        if(TextUtils.isEmpty(mAppraisalOrderNum)){
            GlobalUtil.shortToast(this, getString(R.string.common_tip_unknown_error));
            finish();
        }
    }

    @Override
    protected void initEvent() {
        addFinishActionTo(R.id.header_back);

        mSubmitAppeal.setOnClickListener(view -> {
            if(checkInputContent()){
                showLoadingDialog();
                requestAppeal();
            }
        });
    }

    private boolean checkInputContent(){
        String content = mAppealContent.getText().toString().trim();
        // Trimming makes whitespace-only input count as empty. clearAnimation lets repeated taps
        // restart the shake animation.
        if(TextUtils.isEmpty(content)){
            mAppealContent.clearAnimation();
            mAppealContent.startAnimation(AnimationUtils.loadAnimation(this, R.anim.common_repeat_tip_anim));
            GlobalUtil.shortToast(this, getString(R.string.free_appeal_content_hint));
            return false;
        }
        return true;
    }

    private void requestAppeal(){
        // Stops a previous submission that is still running, so only one is in flight.
        if(mAppealRequest != null && !mAppealRequest.isFinished()){
            mAppealRequest.stopRequest();
        }

        String content = mAppealContent.getText().toString().trim();
        mAppealRequest = NetService.requestSubmitAppeal(mAppraisalOrderNum, content, new NetworkUtil.HttpCallback() {
            @Override
            public void onServerError() {
                dismissDialog();
                GlobalUtil.shortToast(AppealActivity.this, getString(R.string.common_tip_server_error));
            }

            @Override
            public void onNetworkError() {
                dismissDialog();
                GlobalUtil.shortToast(AppealActivity.this, getString(R.string.common_tip_network_error));
            }

            @Override
            public void onApiResponse(String response) {
                ZLog.i(TAG, response);
                dismissDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing "message" object throws and lands in the catch, which shows the
                    // data-error toast.
                    JSONObject messageObject  = jsonObject.getJSONObject("message");
                    // A missing code reads as -1 and is passed to handleErrorCode.
                    int errorCode = messageObject.optInt("code", -1);
                    if(errorCode == 1){
                        showSubmitDialog();
                    } else {
                        String userMsg = messageObject.optString("userMsg", getString(R.string.common_tip_data_error));
                        handleErrorCode(errorCode, userMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    GlobalUtil.shortToast(AppealActivity.this, getString(R.string.common_tip_data_error));
                }
            }
        });
    }

    private void handleErrorCode(int errorCode, String userMsg){
        // 7000 申诉的鉴别订单不存在
        // 7003 非本人的鉴别订单不能申诉
        if (errorCode != 7000 && errorCode != 7003) {
            GlobalUtil.shortToast(this, userMsg);
        } else {
            GlobalUtil.shortToast(this, userMsg);
            finish();
        }
    }

    private void showSubmitDialog() {
        CommonSubmitAppealDialog submitAppealDialog = new CommonSubmitAppealDialog(this);
        // The dialog's single callback dismisses it and closes the screen.
        submitAppealDialog.setOnClickListener(dialog -> {
            submitAppealDialog.dismiss();
            finish();
        });

        submitAppealDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the request still held, if any, when the screen is destroyed.
        if(mAppealRequest != null){
            mAppealRequest.stopRequest();
        }
    }

    @Override
    protected int intView() {
        return R.layout.activity_free_appeals;
    }
}
