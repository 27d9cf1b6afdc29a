/*
 * Shows the customer-service phone number and WeChat ID on a full-screen page. Both come from the
 * stored config JSON, with constants as fallbacks. initData moves the header below the status bar
 * and then calls readConfig, which overwrites the two fields and fills the text views. The click
 * handlers in initEvent read those same fields, so copying and dialing use whatever readConfig
 * last stored. Tapping the copy view puts the WeChat ID on the clipboard, and tapping the number
 * opens the dialer.
 */
package com.velbevan.pinshe.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbevan.pinshe.Constants;
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.UserManager;
import com.velbevan.pinshe.util.GlobalUtil;
import com.velbevan.pinshe.util.StatusBarUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系客服
 */
public class ContactCustomerServiceActivity extends BaseActivity {
    public static final String TAG = "ContactCustomerServiceActivity";

    private TextView mPhoneNumber;
    private TextView mWechat;
    private TextView mCopyWechat;

    /**
     * These start as the built-in constants; if the config cannot be parsed as JSON, they stay in
     * effect for the click handlers.
     */
    private String mCustomerServiceWechat = Constants.CUSTOMER_SERVICE_WECHAT;
    private String mCustomerServicePhone = Constants.CUSTOMER_SERVICE_PHONE;

    private RelativeLayout mHeaderTitleView;

    @Override
    protected int intView() {
        return R.layout.activity_contact_customer_service;
    }

    @Override
    protected void initSubViews() {
        mHeaderTitleView = findViewById(R.id.header_title_view);
        mPhoneNumber = findViewById(R.id.contact_customer_service_phone);
        mWechat = findViewById(R.id.contact_customer_service_wechat);
        mCopyWechat = findViewById(R.id.contact_customer_service_copy_wechat);
    }

    @Override
    protected void initData() {
        setViewFullScreen();
        // From API 23 (M) on, the header's top margin is set to the status bar height so that it
        // sits below the status bar after setViewFullScreen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mHeaderTitleView.getLayoutParams();
            layoutParams.setMargins(0, StatusBarUtils.getStatusBarHeight(ContactCustomerServiceActivity.this), 0, 0);
        }
        readConfig();
    }

    private void readConfig() {
        String configInfo = UserManager.getConfigInfo(ContactCustomerServiceActivity.this);
        try {
            JSONObject jsonObject = new JSONObject(configInfo);
            // optString falls back to the constant only when the key is absent. A key holding an
            // empty string yields "", so the checks below leave the layout text unchanged and the
            // matching click handler does nothing.
            mCustomerServicePhone = jsonObject.optString("kefuPhoneNumber", Constants.CUSTOMER_SERVICE_PHONE);
            mCustomerServiceWechat = jsonObject.optString("kefuWechat", Constants.CUSTOMER_SERVICE_WECHAT);

            if (!TextUtils.isEmpty(mCustomerServicePhone)) {
                mPhoneNumber.setText(mCustomerServicePhone);
            }
            if (!TextUtils.isEmpty(mCustomerServiceWechat)) {
                mWechat.setText(mCustomerServiceWechat);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initEvent() {
        addFinishActionTo(R.id.header_back);
        mCopyWechat.setOnClickListener(view -> {
            if (!TextUtils.isEmpty(mCustomerServiceWechat)) {
                if (GlobalUtil.clipTextData(ContactCustomerServiceActivity.this, mCustomerServiceWechat)) {
                    GlobalUtil.shortToast(ContactCustomerServiceActivity.this, getString(R.string.contact_customer_service_copied_wechat));
                }
            }
        });
        mPhoneNumber.setOnClickListener(view -> {
            if (!TextUtils.isEmpty(mCustomerServicePhone)) {
                // ACTION_DIAL only opens the dialer with the number filled in, e.g. "tel:12345"
                // for "12345"; it does not place the call itself.
                Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + mCustomerServicePhone));
                startActivity(intent);
            }
        });
    }
}
