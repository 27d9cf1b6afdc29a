/*
 * Builds the settings screen: initSubViews binds the row views, initData fills the title, hides
 * the account rows for logged-out users and loads the feedback and FAQ URLs from stored config,
 * and initEvent wires one click handler per row. Logging out clears the user's stored identity and
 * cached article lists, sends a local broadcast, logs out of TUIKit and closes the screen.
 * requestRemoveAccount runs the same local cleanup, but only after the server confirms the
 * removal. onDestroy stops a removal request that is still pending, so its callbacks cannot run
 * after the activity is gone.
 */
package com.velbevan.pinshe.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velbevan.httpmanagerv2.NetService;
import com.velbevan.httpmanagerv2.NetworkUtil;
import com.velbevan.pinshe.Constants;
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.UserDatasManager;
import com.velbevan.pinshe.UserManager;
import com.velbevan.pinshe.ui.CommonOutLoginDialog;
import com.velbevan.pinshe.util.BroadcastUtil;
import com.velbevan.pinshe.util.GlobalUtil;
import com.velbevan.pinshe.util.OnClickEvent;
import com.velbevan.pinshe.util.ZLog;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity {
    public static final String TAG = "SettingActivity";
    private TextView mHeaderTitle;
    private LinearLayout mFeedbackView;
    private LinearLayout mDealView;
    private LinearLayout mPrivacyPolicyView;
    private LinearLayout mOutLoginView;
    private LinearLayout mAboutView;
    private LinearLayout mRemoveAccountView;

    /**
     * Start as the Constants defaults and stay so unless getUrl parses values from the stored
     * config.
     */
    String urlCommonProblem = Constants.COMMON_PROBLEM_URL;
    String urlFeedback = Constants.FEEDBACK_URL;

    @Override
    protected int intView() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initSubViews() {
        mHeaderTitle = (TextView) findViewById(R.id.header_title);
        mFeedbackView = (LinearLayout) findViewById(R.id.setting_feedback_view);
        mDealView = (LinearLayout) findViewById(R.id.setting_deal_view);
        mPrivacyPolicyView = (LinearLayout) findViewById(R.id.setting_privacy_policy_view);
        mAboutView = (LinearLayout) findViewById(R.id.settings_about_view);
        mOutLoginView = (LinearLayout) findViewById(R.id.setting_out_login_view);
        mRemoveAccountView = (LinearLayout) findViewById(R.id.setting_remove_account_view);

    }

    @Override
    protected void initData() {
        mHeaderTitle.setText(R.string.setting_title);
        // Logged-out users get no logout or remove-account row; this uses the views bound in
        // initSubViews.
        if (!UserManager.isUserLogin()) {
            mOutLoginView.setVisibility(View.GONE);
            mRemoveAccountView.setVisibility(View.GONE);
        }
        getUrl();
    }

    /**
     * Overwrites the two URL fields from the config JSON; absent keys fall back to the Constants
     * defaults, and a parse failure is only printed, keeping whatever values the fields held
     * before.
     */
    private void getUrl() {
        String result = UserManager.getConfigInfo(this);
        try {
            JSONObject jsonObject = new JSONObject(result);

            urlCommonProblem = jsonObject.optString("urlCommonProblem", Constants.COMMON_PROBLEM_URL);
            urlFeedback = jsonObject.optString("urlFeedback", Constants.FEEDBACK_URL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initEvent() {
        addFinishActionTo(R.id.header_back);
        mFeedbackView.setOnClickListener(new OnClickEvent() {
            @Override
            public void singleClick(View v) {
                // The base info JSON, extended with system version and phone model, is passed to
                // String.format as the single argument for the urlFeedback template; with a
                // template such as "...?info=%s", the JSON text fills the %s, and a template with
                // no specifier is returned unchanged.
                try {
                    JSONObject jsonObject = NetService.newBaseInfoJson();
                    jsonObject.put("systemVersion", GlobalUtil.getSystemVersion());
                    jsonObject.put("deviceType", GlobalUtil.getPhoneModel());
                    GlobalUtil.openPageWebview(SettingActivity.this, String.format(urlFeedback, jsonObject.toString()), getString(R.string.setting_itemtitle_info_feedback));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reports the feedback-page visit on every click, whether or not the page opened.
                reportUserActionOfGoinFeedbackPage();
            }

        });
        mDealView.setOnClickListener(new OnClickEvent() {
            @Override
            public void singleClick(View v) {
                // The user agreement and privacy rows read their URLs from config on each click
                // instead of from the cached fields.
                GlobalUtil.openPageWebview(SettingActivity.this, GlobalUtil.getConfigStringValue(SettingActivity.this, "protocolUrlUser"), getString(R.string.setting_itemtitle_deal));
            }
        });
        mPrivacyPolicyView.setOnClickListener(new OnClickEvent() {
            @Override
            public void singleClick(View v) {
                GlobalUtil.openPageWebview(SettingActivity.this, GlobalUtil.getConfigStringValue(SettingActivity.this, "protocolUrlPrivate"), getString(R.string.setting_itemtitle_privacy_policy));
            }
        });
        mAboutView.setOnClickListener(new OnClickEvent() {
            @Override
            public void singleClick(View v) {
                GlobalUtil.openAboutActivity(SettingActivity.this);
            }
        });
        mOutLoginView.setOnClickListener(new OnClickEvent() {
            @Override
            public void singleClick(View v) {
                // Nothing is cleared until the user confirms in this dialog; cancel only closes
                // it.
                CommonOutLoginDialog outLoginDialog = new CommonOutLoginDialog(SettingActivity.this);
                outLoginDialog.setOnClickListener(new CommonOutLoginDialog.OnClickListener() {
                    @Override
                    public void onCancelClick(Dialog dialog) {
                        dialog.cancel();
                    }

                    @Override
                    public void onEnsureClick(Dialog dialog) {
                        dialog.dismiss();
                        // Wipes the session: user record, token and id set to empty, invite id,
                        // link channel and letter ids; the same sequence runs in
                        // requestRemoveAccount, so a change here likely belongs there too.
                        UserManager.clearUser();
                        UserManager.insertUserTokenAndId("", "");
                        UserManager.putInviteUserId(SettingActivity.this, "");
                        UserManager.putLinkChannel(SettingActivity.this, "");
                        UserManager.clearLettersId();

                        //clear local article lists
                        UserDatasManager.clearLocalCollectedArticles(SettingActivity.this);
                        UserDatasManager.clearLocalPurchasedArticles(SettingActivity.this);
                        UserDatasManager.clearLocalPublishedArticles(SettingActivity.this);

                        // Local broadcast so that other components registered for this action can
                        // react to the logout.
                        Intent intent = new Intent("com.velbevan.pinse.loginout");
                        BroadcastUtil.sendLocalBroadcast(intent);

                        // 注销IM
                        TUIKit.unInit();
                        TUIKit.logout(new IUIKitCallBack() {
                            @Override
                            public void onSuccess(Object data) {
                                ZLog.i(TAG, "TUIKit logout onSuccess");
                            }

                            @Override
                            public void onError(String module, int errCode, String errMsg) {
                                ZLog.i(TAG, "TUIKit logout onError " + errMsg);
                            }
                        });
                        finish();
                    }
                });
                outLoginDialog.show();
            }
        });
        // This row opens a separate activity rather than sending the removal request from here.
        mRemoveAccountView.setOnClickListener(v -> GlobalUtil.openQuitUserActivity(SettingActivity.this));
    }

    /**
     * Fire-and-forget analytics call; both failure paths and the success path only write to the
     * log, so nothing the user sees depends on it.
     */
    void reportUserActionOfGoinFeedbackPage() {
        NetService.sendUserActionToZhuanfan("ENTER_SUGGESTION_PAGE", new NetworkUtil.HttpCallback() {
            @Override
            public void onServerError() {
                ZLog.e(TAG + "reportUserAction", "上报进入意见反馈页面失败");
            }

            @Override
            public void onNetworkError() {
                ZLog.e(TAG + "reportUserAction", "上报进入意见反馈页面失败");
            }

            @Override
            public void onApiResponse(String result) {
                ZLog.i(TAG, result);
                ZLog.e(TAG + "reportUserAction", "上报进入意见反馈页面成功");
            }
        });
    }

    /**
     * Holds the latest removal request so onDestroy can stop it; a second call replaces the
     * reference to the first.
     */
    private NetworkUtil.AsyncHttpRequest mRemoveAccountRequest;

    void requestRemoveAccount() {
        // dismissDialog is the first step in every callback, so the progress UI closes whatever
        // the outcome.
        mRemoveAccountRequest = NetService.removeAccount(new NetworkUtil.HttpCallback() {
            @Override
            public void onServerError() {
                dismissDialog();
                GlobalUtil.shortToast(SettingActivity.this, getString(R.string.common_tip_server_error));
            }

            @Override
            public void onNetworkError() {
                dismissDialog();
                GlobalUtil.shortToast(SettingActivity.this, getString(R.string.common_tip_network_error));
            }

            @Override
            public void onApiResponse(String result) {
                dismissDialog();
                ZLog.i(TAG, result);
                try {
                    // Expects a "message" object in the response; if it is absent, optJSONObject
                    // yields null, the next call throws, and the catch below shows the data-error
                    // toast.
                    JSONObject messageObject = new JSONObject(result).optJSONObject("message");
                    // Only code 1 counts as success; a missing code defaults to -1 and takes the
                    // error branch.
                    if (messageObject.optInt("code", -1) == 1) {
                        UserManager.clearUser();
                        UserManager.insertUserTokenAndId("", "");
                        UserManager.putInviteUserId(SettingActivity.this, "");
                        UserManager.putLinkChannel(SettingActivity.this, "");
                        UserManager.clearLettersId();
                        //clear local article lists
                        UserDatasManager.clearLocalCollectedArticles(SettingActivity.this);
                        UserDatasManager.clearLocalPurchasedArticles(SettingActivity.this);
                        UserDatasManager.clearLocalPublishedArticles(SettingActivity.this);
                        // After a confirmed removal the screen closes without a local broadcast or
                        // a TUIKit logout, unlike the logout path.
                        finish();
                    } else {
                        // Shows the server's userMsg when present, otherwise the generic
                        // data-error text.
                        String userMsg = messageObject.optString("userMsg", getString(R.string.common_tip_data_error));
                        GlobalUtil.shortToast(SettingActivity.this, userMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    GlobalUtil.shortToast(SettingActivity.this, getString(R.string.common_tip_data_error));
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when no removal request has been made in this activity instance.
        if (mRemoveAccountRequest != null) {
            mRemoveAccountRequest.stopRequest();
        }
    }
}
