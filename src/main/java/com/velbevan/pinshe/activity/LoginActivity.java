/*
 * Runs a two-page SMS login screen in one layout: page 1 takes a phone number and requests a code,
 * and page 2 takes the code, shows a resend countdown and sends the login. The pages share
 * mCurrentPageIndex, isFirstShowGetCodeArea, mPhoneNumStr and mCountTimerStartTime, and they swap
 * by toggling view visibility. These fields are saved in onSaveInstanceState and restored in
 * onRestoreInstanceState, and onResume redraws the page the index names and resumes the countdown
 * from the stored wall-clock start time. A successful code request stores a hash from the server;
 * the login button checks the typed code against it within 30 s, then calls sendLoginRequest and
 * stores the returned token and user id. The "from" tag read from the launch intent decides
 * whether page 1's header back is blocked, whether a skip button appears and whether the main
 * screen opens after login.
 */
package com.velbevan.pinshe.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbevan.httpmanagerv2.NetService;
import com.velbevan.httpmanagerv2.NetworkUtil;
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.UserDatasManager;
import com.velbevan.pinshe.UserManager;
import com.velbevan.pinshe.util.BroadcastUtil;
import com.velbevan.pinshe.util.CustomCountDownTimer;
import com.velbevan.pinshe.util.GlobalUtil;
import com.velbevan.pinshe.util.KeyboardUtils;
import com.velbevan.pinshe.util.Md5Util;
import com.velbevan.pinshe.util.StatusBarUtils;
import com.velbevan.pinshe.util.ZLog;
import com.velbevan.push.util.BrandUtil;

import org.json.JSONObject;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "LoginActivity";
    //来源页面的标志
    String mComeFromActivityTag = "";
    //当前显示的页面索引,1：获取手机号，；2：输入验证码
    int mCurrentPageIndex = 1;
    //是否首次显示获取手机区域
    boolean isFirstShowGetCodeArea = true;
    //头部
    View mHeaderContainer;
    View mHeaderBack;
    ImageView mHeaderBackImg;
    TextView mHeaderTitle;
    View mHeaderLine;
    /**
     * Skip button, hidden in initSubViews and made visible only by the countdown's onTick when the
     * screen came from StartUpActivity; clicking it opens the main screen and finishes without
     * logging in.
     */
    TextView mTiaoguo;

    //用户手机号
    String mPhoneNumStr;
    //验证码，已使用md5加密
    String mVerificationCode;
    //获取手机号-区域关联id
    TextView mAreaId;
    //获取手机号-获取手机号的号码
    EditText mPhoneNum;
    //获取手机号-获取验证码
    TextView mGetYanzhengma;
    //获取手机号-阅读并遵守协议
    View mAgreeArea;
    //获取手机号-勾选框
    CheckBox mCheckBoxAgree;
    //获取手机号--阅读并遵守协议-可以点击的文本
    TextView mAgreeTip1;
    //获取手机号--阅读并遵守协议-服务协议
    TextView mAgreeFuwu;
    //获取手机号--阅读并遵守协议-隐私协议
    TextView mAgreeYinsi;
    //获取手机号-进入输入验证码区域
    TextView mGotoNextStep;
    //获取手机号区域
    View mGetCodeArea;


    //输入验证码-标题
    TextView mInputCodeTitle;
    //输入验证码-输入验证码
    EditText mPhoneCode;
    //输入验证码-重获验证码
    TextView mRegetCode;
    //输入验证码-登录
    TextView mLogin;
    //输入验证码-区域
    View mInputCodeArea;

    //倒计时辅助
    long mCountTimerStartTime = 0;
    /**
     * One shared timer, created lazily by renewCountDownTimer and reused for every later start, so
     * a resend or a resume re-arms it instead of adding a second timer on the same label.
     */
    CustomCountDownTimer mCountTimer = null;
    /**
     * Full resend countdown of 45 000 ms; onResume subtracts the elapsed time from this, e.g. 20
     * 000 ms elapsed leaves 25 000 ms.
     */
    long mMillisInFuture = 1000 * 45;
    long mCountDownInterval = 1000;

    /**
     * Cancels any running countdown and re-arms the shared timer with the given duration and
     * interval, or builds it on first use; callers must call start() on the result. Cancelling
     * first means a restart never leaves the old schedule ticking alongside the new one.
     */
    public CustomCountDownTimer renewCountDownTimer(long millisInFuture, long countDownInterval) {
        if (mCountTimer != null) {
            mCountTimer.cancel();
            mCountTimer.setMillisInFuture(millisInFuture);
            mCountTimer.setCountDownInterval(countDownInterval);
        } else {
            mCountTimer = new CustomCountDownTimer(millisInFuture, countDownInterval) {
                public void onTick(long millisUntilFinished) {
                    // Views are touched only while GlobalUtil.isActivityExist reports the
                    // activity; otherwise the timer cancels itself so no further ticks reach this
                    // screen.
                    if (GlobalUtil.isActivityExist(LoginActivity.this)) {
                        mRegetCode.setEnabled(false);
                        // Adds 1 so the label counts 45 down to 1 rather than 44 to 0: 44 999 ms
                        // left gives 44 + 1 = 45, and 999 ms left gives 0 + 1 = 1.
                        long second = millisUntilFinished / 1000 + 1;
                        // Once 10 seconds have passed (45 down to 35), the skip button is shown,
                        // and only for a start-up entry; no tick hides it again.
                        if (second <= 35 && StartUpActivity.TAG.equals(mComeFromActivityTag)) {
                            mTiaoguo.setVisibility(View.VISIBLE);
                        }
                        String timeShow = String.format(getString(R.string.login_input_code_regetcode_format), String.valueOf(second));
                        mRegetCode.setText(timeShow);
                        mRegetCode.setTextColor(getResources().getColor(R.color.login_regetcode_textcolor_unclickable));
                    } else {
                        mCountTimer.cancel();
                    }
                }

                // At the end the resend button becomes clickable again, and the start time is
                // reset to 0 so onResume no longer tries to resume a countdown.
                public void onFinish() {
                    if (GlobalUtil.isActivityExist(LoginActivity.this)) {
                        mRegetCode.setEnabled(true);
                        mRegetCode.setText(getString(R.string.login_input_code_regetcode));
                        mRegetCode.setTextColor(getResources().getColor(R.color.login_regetcode_textcolor_clickable));
                        mCountTimerStartTime = 0;
                    }
                }
            };
        }
        return mCountTimer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {

            // Counts entries to this screen; only when the stored count is still 0 is the
            // first-entry report sent, and the count rises on every entry whatever the report's
            // outcome. Any exception here is swallowed so the screen still opens.
            int goTimes = UserDatasManager.getGoinLoginActivityTimes(this);
            if (goTimes == 0) {
                reportUserActionOfGoinLogin();
            }
            UserDatasManager.addGoinLoginActivityTimes(this);
        } catch (Exception e) {

        }
    }

    /**
     * 处理启动的Intent
     */
    void handleIntent() {
        Intent intent = getIntent();

        Uri uri = intent.getData();
        if (uri != null) {
            // getQueryParameter gives null when "from" is absent; the isEmpty check below treats
            // null and empty alike and falls back to the extra.
            mComeFromActivityTag = uri.getQueryParameter("from");
            ZLog.i(TAG, uri.toString());
        }


        // The extra can also be missing, leaving the tag null; every later use is
        // StartUpActivity.TAG.equals(tag), which is false for null, so such an entry behaves like
        // any non-start-up source.
        if (intent != null && TextUtils.isEmpty(mComeFromActivityTag)) {
            mComeFromActivityTag = intent.getStringExtra("from");
        }
        ZLog.i(TAG, "login activity come from :" + mComeFromActivityTag);
    }


    @Override
    protected void initSubViews() {
        // Sets the source tag before the views are bound; onRestoreInstanceState also writes this
        // tag from saved state.
        handleIntent();
        setViewFullScreen();

        mHeaderContainer = findViewById(R.id.header_container);
        // On API 23 and up the header's top margin is set to the status bar height so it sits
        // below the bar; the cast requires the header's parent to be a RelativeLayout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int topMarginNew = StatusBarUtils.getStatusBarHeight(LoginActivity.this);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mHeaderContainer.getLayoutParams();
            layoutParams.setMargins(0, topMarginNew, 0, 0);
        }
        mHeaderBack = findViewById(R.id.header_back);
        mHeaderBackImg = findViewById(R.id.header_back_img);
        mHeaderTitle = findViewById(R.id.header_title);
        mHeaderTitle.setText(getString(R.string.login_start_header_title));
        mHeaderLine = findViewById(R.id.header_line);
        mTiaoguo = findViewById(R.id.input_code_tiaoguo);
        // INVISIBLE rather than GONE keeps the button's space, so showing it from onTick does not
        // shift the surrounding views.
        mTiaoguo.setVisibility(View.INVISIBLE);


        mAreaId = findViewById(R.id.area_id);
        mPhoneNum = findViewById(R.id.login_input_shoujihaoma);
        mGetYanzhengma = findViewById(R.id.login_get_phone_code);
        mGotoNextStep = findViewById(R.id.login_goto_loginarea);

        mInputCodeTitle = findViewById(R.id.input_code_title);
        mPhoneCode = findViewById(R.id.input_code_codenumber);
        mRegetCode = findViewById(R.id.input_code_reget_code);
        mLogin = findViewById(R.id.input_code_login);


        mGetCodeArea = findViewById(R.id.login_content_area);
        mInputCodeArea = findViewById(R.id.login_identify_code_area);

        mAgreeArea = findViewById(R.id.login_agree_area);
        mCheckBoxAgree = findViewById(R.id.login_agree_checkbox);
        mAgreeTip1 = findViewById(R.id.login_agree_tip1);
        mAgreeFuwu = findViewById(R.id.login_agree_fuwuxieyi);
        mAgreeYinsi = findViewById(R.id.login_agree_yinsi);


        // Defers opening the keyboard on the phone field until the main queue is idle.
        showSoftInputQueued();

        // When BrandUtil reports Huawei or Oppo the agreement box starts unchecked, so the user
        // must tick it before the login check at the agreement step passes; on other brands it
        // starts checked.
        if (BrandUtil.isBrandHuawei() || BrandUtil.isBrandOppo()) {
            mCheckBoxAgree.setChecked(false);
        } else {
            mCheckBoxAgree.setChecked(true);
        }

    }

    @Override
    protected void initData() {

    }

    /**
     * Shows page 1 and sets index 1. The next-step link back to page 2 stays hidden until page 2
     * has been shown once, because only showInputCodeArea clears isFirstShowGetCodeArea.
     */
    void showGetCodeArea() {
        mCurrentPageIndex = 1;
        mGetCodeArea.setVisibility(View.VISIBLE);
        mInputCodeArea.setVisibility(View.GONE);
        if (isFirstShowGetCodeArea) {
            mGotoNextStep.setVisibility(View.INVISIBLE);
        } else {
            mGotoNextStep.setVisibility(View.VISIBLE);
        }
        mPhoneNum.requestFocus();
        showGetCodeHeader();
    }

    /**
     * Shows page 2, sets index 2 and clears the first-show flag permanently, so later visits to
     * page 1 offer the next-step link. The title is built from mPhoneNumStr as it stands at this
     * moment.
     */
    void showInputCodeArea() {
        mCurrentPageIndex = 2;
        isFirstShowGetCodeArea = false;
        mGetCodeArea.setVisibility(View.GONE);
        mInputCodeArea.setVisibility(View.VISIBLE);

        mInputCodeTitle.setText(String.format(getString(R.string.login_input_code_title_format), mPhoneNumStr));

        mPhoneCode.requestFocus();
        showInputCodeHeader();
        KeyboardUtils.showSoftInput(mPhoneCode);
    }

    /**
     * Same header state as showInputCodeHeader: transparent background, back arrow visible,
     * divider hidden.
     */
    void showGetCodeHeader() {
        mHeaderContainer.setBackgroundResource(R.color.transparent);
        mHeaderBack.setVisibility(View.VISIBLE);

        mHeaderLine.setVisibility(View.GONE);
    }

    void showInputCodeHeader() {
        mHeaderContainer.setBackgroundResource(R.color.transparent);

        mHeaderBack.setVisibility(View.VISIBLE);

        mHeaderLine.setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume redraws the current page, which also restores the keyboard focus for that
        // page.
        if (mCurrentPageIndex == 1) {
            showGetCodeArea();
        } else {
            showInputCodeArea();
            // Resumes only a countdown that is still counted as running. renewCountDownTimer
            // cancels any live timer first, so an ordinary pause and resume also restarts the
            // timer with the true remaining time. Example: sent 20 000 ms ago gives 45 000 − 20
            // 000 = 25 000 ms left; sent 50 000 ms ago gives −5 000, so the start time is cleared
            // and no timer starts.
            if (mCountTimerStartTime != 0) {
                // Elapsed milliseconds since the successful code request.
                long millisUntilFinished = System.currentTimeMillis() - mCountTimerStartTime;
                long leftTime = mMillisInFuture - millisUntilFinished;
                if (leftTime > 0) {
                    renewCountDownTimer(leftTime, mCountDownInterval).start();
                } else {
                    mCountTimerStartTime = 0;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected int intView() {
        return R.layout.activity_login;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The phone number is saved only when non-empty, and the restore defaults it to "". The
        // timer start is a wall-clock time, so the countdown can be resumed after recreation.
        // mVerificationCode is not saved, so after recreation the local code check in the login
        // handler is skipped and only the server decides.
        if (outState != null) {
            if (!TextUtils.isEmpty(mPhoneNumStr)) {
                outState.putString("mPhoneNumStr", mPhoneNumStr);
            }
            outState.putBoolean("isFirstShowGetCodeArea", isFirstShowGetCodeArea);
            outState.putInt("mCurrentPageIndex", mCurrentPageIndex);
            outState.putLong("mCountTimerStartTime", mCountTimerStartTime);
            outState.putString("mComeFromActivityTag", mComeFromActivityTag);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restore defaults match the fields' initial values: empty number, first show, page 1, no
        // countdown, empty tag.
        mPhoneNumStr = savedInstanceState.getString("mPhoneNumStr", "");
        isFirstShowGetCodeArea = savedInstanceState.getBoolean("isFirstShowGetCodeArea", true);
        mCurrentPageIndex = savedInstanceState.getInt("mCurrentPageIndex", 1);
        mCountTimerStartTime = savedInstanceState.getLong("mCountTimerStartTime", 0);
        mComeFromActivityTag = savedInstanceState.getString("mComeFromActivityTag", "");
    }

    @Override
    protected void initEvent() {
        // Hides the keyboard, then opens the service agreement URL, read from the config key
        // "protocolUrlUser", in a web view page.
        mAgreeFuwu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideSoftInput(LoginActivity.this);
                String serviceUrl = GlobalUtil.getConfigStringValue(LoginActivity.this, "protocolUrlUser");
                GlobalUtil.openPageWebview(LoginActivity.this, serviceUrl, getString(R.string.login_url_fuwu_header_title));
            }
        });
        mAgreeYinsi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideSoftInput(LoginActivity.this);
                String yinsiUrl = GlobalUtil.getConfigStringValue(LoginActivity.this, "protocolUrlPrivate");
                GlobalUtil.openPageWebview(LoginActivity.this, yinsiUrl, getString(R.string.login_url_yinsi_header_title));
            }
        });

        // Returns to page 2 without requesting a new code, so the old countdown and stored hash
        // still apply.
        mGotoNextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInputCodeArea();
            }
        });

        mHeaderBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On page 2 the arrow goes back to page 1. On page 1 a start-up entry only shows a
                // toast and stays, and any other source hides the keyboard and finishes. System
                // back in onBackPressed does not apply this start-up block.
                if (mCurrentPageIndex == 1) {
                    //返回的禁用掉
                    if (StartUpActivity.TAG.equals(mComeFromActivityTag)) {
                        GlobalUtil.shortToast(LoginActivity.this, getString(R.string.login_click_back_tip));
                    } else {
                        KeyboardUtils.hideSoftInput(LoginActivity.this);
                        LoginActivity.this.finish();
                    }
                } else {
                    showGetCodeArea();
                }
            }
        });

        mGetYanzhengma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPhoneNumStr = mPhoneNum.getText().toString().trim();
                // Accepts only a trimmed string of exactly 11 characters beginning with '1'; other
                // characters are not checked. A 10-character entry, or one starting with '2',
                // shakes the field, shows a toast and sends nothing.
                if (TextUtils.isEmpty(mPhoneNumStr) || mPhoneNumStr.length() != 11 || '1' != mPhoneNumStr.charAt(0)) {
                    mPhoneNum.clearAnimation();
                    mPhoneNum.startAnimation(AnimationUtils.loadAnimation(LoginActivity.this, R.anim.common_repeat_tip_anim));
                    GlobalUtil.shortToast(LoginActivity.this, getString(R.string.common_tip_input_right_phonenum));
                    return;
                }
                // The loading dialog is dismissed in each callback except when the activity has
                // gone.
                showLoadingDialog();
                NetService.getPhoneCode(mPhoneNumStr, new NetworkUtil.HttpCallback() {
                    @Override
                    public void onServerError() {
                        GlobalUtil.shortToast(LoginActivity.this, getString(R.string.common_tip_server_error));
                        dismissDialog();
                    }

                    @Override
                    public void onNetworkError() {
                        GlobalUtil.shortToast(LoginActivity.this, getString(R.string.common_tip_network_error));
                        dismissDialog();
                    }

                    @Override
                    public void onApiResponse(String response) {
                        ZLog.i(TAG, response);
                        // If the activity has gone, this returns before dismissDialog, so the
                        // dialog is left to the activity's teardown.
                        if (!GlobalUtil.isActivityExist(LoginActivity.this)) {
                            ZLog.i(TAG, "activity is null");
                            return;
                        }
                        try {
                            JSONObject json = new JSONObject(response);
                            // "message" carries the status code and userMsg, and "data" carries
                            // the hashed code. A missing "message" makes status null, so optInt
                            // throws; the catch logs it and the dialog is still dismissed below.
                            JSONObject status = json.optJSONObject("message");
                            JSONObject result = json.optJSONObject("data");
                            int code = status.optInt("code", -1);
                            String msg = status.optString("userMsg", "");
                            // Code 1 means the code was sent: switch to page 2, start the full 45
                            // s countdown and record its start, which both the resume math and the
                            // 30 s local check measure from. A missing "data" throws at the hash
                            // read, after the page switch and timer start have already happened.
                            if (code == 1) {
                                showInputCodeArea();
                                renewCountDownTimer(mMillisInFuture, mCountDownInterval).start();
                                mCountTimerStartTime = System.currentTimeMillis();
                                mVerificationCode = result.optString("verificationCode", "");
                            } else {
                                if (!TextUtils.isEmpty(msg)) {
                                    GlobalUtil.shortToast(LoginActivity.this, msg);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dismissDialog();
                    }
                });
            }
        });
        mRegetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks only the length of the number stored at the last request, not its first
                // digit. No loading dialog is shown for a resend.
                if (TextUtils.isEmpty(mPhoneNumStr) || mPhoneNumStr.length() != 11) {
                    mPhoneNum.clearAnimation();
                    mPhoneNum.startAnimation(AnimationUtils.loadAnimation(LoginActivity.this, R.anim.common_repeat_tip_anim));
                    GlobalUtil.shortToast(LoginActivity.this, getString(R.string.common_tip_input_right_phonenum));
                    return;
                }

                NetService.getPhoneCode(mPhoneNumStr, new NetworkUtil.HttpCallback() {
                    @Override
                    public void onApiResponse(String response) {
                        ZLog.i(TAG, response);
                        if (!GlobalUtil.isActivityExist(LoginActivity.this)) {
                            ZLog.i(TAG, "activity is null");
                            return;
                        }
                        try {
                            JSONObject json = new JSONObject(response);
                            JSONObject status = json.optJSONObject("message");
                            JSONObject result = json.optJSONObject("data");
                            int code = status.optInt("code", -1);
                            String msg = status.optString("userMsg", "");
                            // On success the countdown restarts from 45 s and the start time and
                            // stored hash are replaced, which resets the 30 s local-check window.
                            if (code == 1) {
                                GlobalUtil.shortToast(LoginActivity.this, getString(R.string.login_input_code_regetcode_success));
                                renewCountDownTimer(mMillisInFuture, mCountDownInterval).start();
                                mCountTimerStartTime = System.currentTimeMillis();
                                mVerificationCode = result.optString("verificationCode", "");
                            } else {
                                if (!TextUtils.isEmpty(msg)) {
                                    GlobalUtil.shortToast(LoginActivity.this, msg);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onNetworkError() {
                        GlobalUtil.shortToast(LoginActivity.this, getString(R.string.common_tip_network_error));
                    }

                    @Override
                    public void onServerError() {
                        GlobalUtil.shortToast(LoginActivity.this, getString(R.string.common_tip_server_error));
                    }
                });
            }
        });
        mLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phoneCode = mPhoneCode.getText().toString().trim();
                // Codes shorter than 4 characters shake the field and stop; longer codes are
                // allowed through.
                if (TextUtils.isEmpty(phoneCode) || phoneCode.length() < 4) {
                    mPhoneCode.clearAnimation();
                    mPhoneCode.startAnimation(AnimationUtils.loadAnimation(LoginActivity.this, R.anim.common_repeat_tip_anim));
                    GlobalUtil.shortToast(LoginActivity.this, getString(R.string.common_tip_input_right_four_codenum));
                    return;
                }
                // An unchecked agreement box shakes the agreement row and blocks the request.
                if (!mCheckBoxAgree.isChecked()) {
                    mAgreeArea.clearAnimation();
                    mAgreeArea.startAnimation(AnimationUtils.loadAnimation(LoginActivity.this, R.anim.common_repeat_tip_anim));
                    GlobalUtil.shortToast(LoginActivity.this, getString(R.string.login_tip_agree_yinsi_fuwu));
                    return;
                }
                //验证码匹配
                //获取验证码后30秒内，在本地比对输入的验证码
                if (!TextUtils.isEmpty(mVerificationCode)) {
                    long codeExpireTime = 1000 * 30;
                    long phoneCodeInputTime = System.currentTimeMillis() - mCountTimerStartTime;
                    if (phoneCodeInputTime <= codeExpireTime && phoneCodeInputTime > 0) {
                        try {
                            String localCode = Md5Util.MD5Encode(phoneCode, "utf-8");
                            if (!localCode.equals(mVerificationCode)) {
                                GlobalUtil.shortToast(LoginActivity.this, getString(R.string.common_tip_input_right_codenum));
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                KeyboardUtils.hideSoftInput(LoginActivity.this);
                showLoadingDialog();
                // Sends the phone number and the plain typed code, not the hash.
                NetService.sendLoginRequest(mPhoneNumStr, phoneCode, new NetworkUtil.HttpCallback() {
                    @Override
                    public void onApiResponse(String response) {
                        if (!GlobalUtil.isActivityExist(LoginActivity.this)) {
                            ZLog.i(TAG, "activity is null");
                            return;
                        }
                        try {
                            JSONObject json = new JSONObject(response);
                            JSONObject status = json.optJSONObject("message");
                            JSONObject result = json.optJSONObject("data");
                            int code = status.optInt("code", -1);
                            String msg = status.optString("userMsg", "");
                            // Needs both code 1 and a "data" object; code 1 without data is shown
                            // as a server error and the screen stays. On success the token and
                            // user id are stored and the success broadcast is sent before
                            // finishing. The main screen is opened only for a start-up entry;
                            // other sources simply return to the screen below.
                            if (code == 1) {
                                if (result != null) {
                                    String userToken = result.optString("token", "");
                                    String userId = result.optString("userId", "");
                                    UserManager.insertUserTokenAndId(userToken, userId);
                                    BroadcastUtil.sendLocalBroadcast(new Intent("com.velbevan.pinse.login.success"));
                                    if (StartUpActivity.TAG.equals(mComeFromActivityTag)) {
                                        GlobalUtil.openMainActivity(LoginActivity.this);
                                    }
                                    LoginActivity.this.finish();
                                } else {
                                    GlobalUtil.shortToast(LoginActivity.this, getString(R.string.common_tip_server_error));
                                }
                            } else {
                                if (!TextUtils.isEmpty(msg)) {
                                    GlobalUtil.shortToast(LoginActivity.this, msg);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Also runs after finish() on success, closing the dialog of the finishing
                        // activity.
                        dismissDialog();
                    }

                    @Override
                    public void onNetworkError() {
                        GlobalUtil.shortToast(LoginActivity.this, getString(R.string.common_tip_network_error));
                        dismissDialog();
                    }

                    @Override
                    public void onServerError() {
                        GlobalUtil.shortToast(LoginActivity.this, getString(R.string.common_tip_server_error));
                        dismissDialog();
                    }
                });
            }
        });
        mTiaoguo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideSoftInput(LoginActivity.this);
                // Leaves without logging in; reachable only once onTick has shown the button.
                GlobalUtil.openMainActivity(LoginActivity.this);
                LoginActivity.this.finish();
            }
        });
        // Tapping the agreement text toggles the box, so the text works as part of the checkbox.
        mAgreeTip1.setOnClickListener(v -> mCheckBoxAgree.setChecked(!mCheckBoxAgree.isChecked()));
    }

    /**
     * 将显示输入框的操作放到消息队列空闲时执行
     */
    void showSoftInputQueued() {
        // The handler runs once the main queue has no pending messages, after the first layout
        // work, so the field can take the keyboard. Returning false removes it, so it runs only
        // once.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                if (GlobalUtil.isActivityExist(LoginActivity.this)) {
                    KeyboardUtils.showSoftInput(mPhoneNum);
                }
                return false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // On page 2, back returns to page 1 instead of leaving. On page 1 it closes the screen
        // even for a start-up entry, unlike the header arrow.
        if (mCurrentPageIndex != 1) {
            showGetCodeArea();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 上报用户首次进入登录页
     */
    void reportUserActionOfGoinLogin() {
        // Sends the ENTER_LOGIN_PAGE event and only logs the outcome. There is no retry, and
        // because onCreate has already raised the entry count, a failed report is not sent again.
        NetService.sendUserActionToZhuanfan("ENTER_LOGIN_PAGE", new NetworkUtil.HttpCallback() {
            @Override
            public void onServerError() {
                ZLog.e(TAG + "reportUserAction", "上报首次进入登录页失败");
            }

            @Override
            public void onNetworkError() {
                ZLog.e(TAG + "reportUserAction", "上报首次进入登录页失败");
            }

            @Override
            public void onApiResponse(String response) {
                ZLog.i(TAG, response);
                ZLog.e(TAG + "reportUserAction", "上报首次进入登录页成功");
            }
        });
    }
}
