/*
 * Lets a user apply to become an appraiser by typing a self-introduction and sending it with
 * NetService.appraiserApply, and lets them copy a contact string to the clipboard. A TextWatcher
 * caps the introduction at MAX_NUM characters and keeps the counter text in step. The apply click
 * trims the text, rejects empty input, shows a loading dialog and then reads the JSON reply. The
 * pending request is kept in mApplyRequest so onDestroy can stop it.
 */
package com.velbevan.pinshe.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbevan.httpmanagerv2.NetService;
import com.velbevan.httpmanagerv2.NetworkUtil;
import com.velbevan.pinshe.MyApplication;
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.util.GlobalUtil;
import com.velbevan.pinshe.util.ZLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 鉴定师入驻
 */
public class ApplyAppraiserActivity extends BaseActivity{
    private static final String TAG = "ApplyAppraiserActivity";
    /**
     * Upper bound on introduction length, used both to cut off extra input and as the denominator
     * of the counter, e.g. "37/100".
     */
    private static final int MAX_NUM = 100;

    private TextView mHeaderTitle;
    private View mHeaderBack;
    private EditText et_intro;
    private TextView tv_appraise_now;
    private TextView tv_copy;
    private TextView tv_number; //计数
    private ImageView iv_appraiser_banner;

    private String personalProfile;
    /**
     * Held only so onDestroy can call stopRequest on it; replaced on each apply click that passes
     * the empty check.
     */
    private NetworkUtil.AsyncHttpRequest mApplyRequest;


    @Override
    protected int intView() {
        return R.layout.activity_apply_appraiser;
    }

    @Override
    protected void initSubViews() {
        et_intro = (EditText) findViewById(R.id.et_intro);
        tv_appraise_now = (TextView) findViewById(R.id.tv_appraise_now);
        tv_copy = (TextView) findViewById(R.id.tv_copy);
        iv_appraiser_banner = (ImageView) findViewById(R.id.iv_appraiser_banner);
        tv_number = (TextView) findViewById(R.id.tv_number);
        mHeaderTitle = (TextView) findViewById(R.id.header_title);
        mHeaderBack = findViewById(R.id.header_back);
    }

    @Override
    protected void initData() {
        mHeaderTitle.setText("鉴定师入驻");

        // Sizes the banner to full screen width with height at 0.357 of it; a 1080-pixel-wide
        // screen gives 1080 * 0.357 = 385.56, truncated by the cast to 385.
        int screenWidth = GlobalUtil.getScreenWidth(MyApplication.getInstance());
        ViewGroup.LayoutParams lp = iv_appraiser_banner.getLayoutParams();
        lp.width = screenWidth;
        lp.height = (int) (screenWidth * 0.357);
        iv_appraiser_banner.setLayoutParams(lp);
    }

    @Override
    protected void initEvent() {
        et_intro.addTextChangedListener(watcher);

        //申请
        tv_appraise_now.setOnClickListener(v -> {
            // Trimmed before the empty check, so input of only spaces is rejected and the trimmed
            // text is what gets sent.
            personalProfile = et_intro.getText().toString().trim();
            if (TextUtils.isEmpty(personalProfile)) {
                GlobalUtil.shortToast(ApplyAppraiserActivity.this, "自我介绍不能为空");
                return;
            }
            showLoadingDialog();
            // Each of the three callbacks dismisses the loading dialog first, whatever the
            // outcome.
            mApplyRequest = NetService.appraiserApply(personalProfile, new NetworkUtil.HttpCallback() {
                @Override
                public void onServerError() {
                    dismissDialog();
                    GlobalUtil.shortToast(ApplyAppraiserActivity.this, getString(R.string.common_tip_server_error));
                }

                @Override
                public void onNetworkError() {
                    dismissDialog();
                    GlobalUtil.shortToast(ApplyAppraiserActivity.this, getString(R.string.common_tip_network_error));
                }

                @Override
                public void onApiResponse(String responseString) {
                    dismissDialog();
                    ZLog.i(TAG, responseString);

                    // A parse failure leaves root null, which is reported with the same data-error
                    // toast as a missing message object.
                    JSONObject root = null;
                    try {
                        root = new JSONObject(responseString);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (root == null) {
                        GlobalUtil.shortToast(ApplyAppraiserActivity.this, getString(R.string.common_tip_data_error));
                        return;
                    }
                    JSONObject messageObject = root.optJSONObject("message");
                    if (messageObject == null) {
                        GlobalUtil.shortToast(ApplyAppraiserActivity.this, getString(R.string.common_tip_data_error));
                        return;
                    }
                    // A missing code reads as -1, so only an explicit 1 counts as success and
                    // closes the screen; any other value shows userMsg, or the generic
                    // server-error text when userMsg is empty.
                    int code = messageObject.optInt("code", -1);

                    if (code == 1) {
                        GlobalUtil.shortToast(ApplyAppraiserActivity.this, "提交成功");
                        finish();
                    } else {
                        String msg = messageObject.optString("userMsg");
                        if (TextUtils.isEmpty(msg)) {
                            msg = getString(R.string.common_tip_server_error);
                        }
                        GlobalUtil.shortToast(ApplyAppraiserActivity.this, msg);
                    }
                }
            });
        });

        tv_copy.setOnClickListener(v -> {
            // Copies the config value for the key shangwuWechat, or a fixed default when that
            // value is empty, then shows the tips_goto_add_wechat message.
            String value = GlobalUtil.getConfigStringValue(ApplyAppraiserActivity.this, "shangwuWechat");
            if (TextUtils.isEmpty(value)) {
                value = "example_business";
            }
            GlobalUtil.clipTextData(ApplyAppraiserActivity.this, value);
            GlobalUtil.shortToast(ApplyAppraiserActivity.this, getString(R.string.tips_goto_add_wechat));
        });

        mHeaderBack.setOnClickListener(v -> finish());
    }

    TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

        @Override
        public void afterTextChanged(Editable editable) {
            // Deleting from the Editable here makes Android call afterTextChanged again; that
            // nested call sees exactly MAX_NUM characters, skips the cut and the toast, and sets
            // the counter. Pasting 120 characters thus leaves 100, one toast, and "100/100".
            int length = editable.length();

            // 超出字数限制时截断多余内容
            if (length > MAX_NUM) {
                editable.delete(MAX_NUM, editable.length());
                GlobalUtil.shortToast(ApplyAppraiserActivity.this, "已超出字数限制");
            }
            tv_number.setText(String.valueOf(editable.length()) + "/" + MAX_NUM);
        }
    };

    @Override
    protected void onDestroy() {
        // Calls stopRequest on any request still held and drops the reference before the base
        // class tears down.
        if (mApplyRequest != null) {
            mApplyRequest.stopRequest();
            mApplyRequest = null;
        }
        super.onDestroy();
    }
}
