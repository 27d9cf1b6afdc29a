/*
 * Runs the checkout screen for a paid online appraisal consultation: it shows the product,
 * appraiser and fee from the launching intent, lets the user apply a coupon, then pays through
 * WeChat. A pay tap, once the agreement box is checked, first creates an appraisal order, and that
 * order's number feeds a second request that creates the pay order. When the server says nothing
 * is owed, payment is skipped and the supplement page opens directly. After the WeChat request is
 * sent, a confirm dialog appears three seconds later, and closing it queries the pay order status;
 * the result opens the supplement page, retries payment or shows a failure dialog. The coupon id
 * and amount, both order numbers and the retry flag are fields shared across these callbacks, and
 * all four request handles are stopped in onDestroy.
 */
package com.velbevan.pinshe.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.velbevan.httpmanagerv2.NetService;
import com.velbevan.httpmanagerv2.NetworkUtil;
import com.velbevan.image_loader.ImageLoaderManager;
import com.velbevan.pinshe.Constants;
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.UserSettingsManager;
import com.velbevan.pinshe.bean.AppraiserOrderData;
import com.velbevan.pinshe.bean.PaymentDataBean;
import com.velbevan.pinshe.ui.CommonPayFailedDialog;
import com.velbevan.pinshe.ui.CommonPayResultConfirmDialog;
import com.velbevan.pinshe.util.GlobalUtil;
import com.velbevan.pinshe.util.ShareWeChatUtil;
import com.velbevan.pinshe.util.ZLog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Calendar;

import org.json.JSONObject;

/**
 * The screen is built through BaseActivity hooks: intView gives the layout, initSubViews binds
 * views, initData fills them and initEvent sets listeners. initData reads appraiserOrderData and
 * the bound views, so it depends on initSubViews having run first.
 */
public class AppraiserOrderActivity extends BaseActivity {
    public static final String TAG = "AppraiserOrderActivity";

    private RelativeLayout mHeaderBack;
    private TextView mHeaderTitle;
    /**
     * Order details from the intent extra "data". Every label and both order requests read from
     * it, and handleIntent calls toString on it, so the extra must be present.
     */
    private AppraiserOrderData appraiserOrderData;
    private ImageView productImageView;
    private TextView tvCategory;
    private TextView tvBrand;
    private TextView tvName;
    private ImageView ivIcon;
    private TextView tvPrice;
    private TextView tvAllPrice;
    private TextView tvPayPrice;
    private TextView tvPay;
    private CheckBox cbAgreement;
    private TextView tvProtocol;
    //微信支付实例
    IWXAPI mIWXApi;
    /**
     * Time of the WeChat pay order in seconds since the epoch, parsed from its timestamp. A value
     * of 0 means not yet set, and isWorkTime then fills it with the current time.
     */
    long mCreateOrderTime = 0L;
    /**
     * Recreated for each payment attempt in showPayresultConfirmDialog; its dismiss listener
     * starts the status check.
     */
    CommonPayResultConfirmDialog mConfirmDialog;
    /**
     * Request handles are kept so onDestroy can stop whatever is left. The order and status
     * handles are also stopped before a new request replaces them.
     */
    NetworkUtil.AsyncHttpRequest mRequestCheckOrderStatus;
    LinearLayout mCouponArea;
    TextView mCouponCount, mCouponAmount;
    CheckBox mSelectCoupon;
    ImageView mCounponLogo, mCouponRightLogo;
    NetworkUtil.AsyncHttpRequest mRequestUsableCoupon;
    /**
     * The coupon is first filled from the usable-coupon response and is replaced when the coupon
     * picker returns. It is only subtracted or sent while the coupon area is visible and the box
     * is checked.
     */
    String mUseCouponId = "";
    Double mUseCouponAmount = 0.0d;
    NetworkUtil.AsyncHttpRequest mRequestCreateJiandingOrder;  //创建鉴定订单请求
    NetworkUtil.AsyncHttpRequest mRequestCreatePayOrder;
    /**
     * mTempAppraisalOrderNum is the appraisal order from the first request; it is reused for every
     * pay retry and passed to the supplement page. mPayOrderNum is the trade number that the
     * status check queries.
     */
    String mTempAppraisalOrderNum, mPayOrderNum;
    /**
     * Request code for the coupon picker; onActivityResult matches it to read the chosen coupon.
     */
    public static final int REQUEST_CODE_SELECT_COUPON = 10006;

    /**
     * Set by the confirm dialog's buttons just before it closes. If the status check finds the
     * order unpaid while this is true, a new pay order starts at once instead of the failure
     * dialog. The flag is reset first, so it fires only once.
     */
    boolean mPayAgain = false;

    void handleIntent() {
        appraiserOrderData = (AppraiserOrderData) getIntent().getSerializableExtra("data");
        ZLog.i(TAG, "appraiserOrderData: " + appraiserOrderData.toString());
    }


    @Override
    protected int intView() {
        return R.layout.activity_appraiser_order;
    }

    @Override
    protected void initSubViews() {
        // handleIntent runs before any view is bound, so the order data is ready by the time
        // initData runs.
        handleIntent();
        mHeaderTitle = findViewById(R.id.header_title);
        mHeaderBack = findViewById(R.id.header_back);
        productImageView = findViewById(R.id.iv_image);
        tvCategory = findViewById(R.id.tv_category);
        tvBrand = findViewById(R.id.tv_brand);
        tvName = findViewById(R.id.tv_jd_name);
        ivIcon = findViewById(R.id.tv_jd_icon);
        tvPrice = findViewById(R.id.tv_price);
        tvAllPrice = findViewById(R.id.tv_total_price);
        tvPayPrice = findViewById(R.id.tv_pay_price);
        tvPay = findViewById(R.id.tv_pay);
        cbAgreement = findViewById(R.id.cb_agreement);
        mCouponArea = findViewById(R.id.bottom_coupon_area);
        mCouponAmount = findViewById(R.id.coupon_amount);
        mCouponCount = findViewById(R.id.coupon_count);
        mCouponRightLogo = findViewById(R.id.coupon_right_logo);
        mCounponLogo = findViewById(R.id.coupon_amount_logo);
        mSelectCoupon = findViewById(R.id.select_coupon);
        tvProtocol = findViewById(R.id.tv_protocol);
    }

    @Override
    protected void onDestroy() {
        if (mRequestCreateJiandingOrder != null) {
            mRequestCreateJiandingOrder.stopRequest();
            mRequestCreateJiandingOrder = null;
        }
        if (mRequestCreatePayOrder != null) {
            mRequestCreatePayOrder.stopRequest();
            mRequestCreatePayOrder = null;
        }
        if (mRequestCheckOrderStatus != null) {
            mRequestCheckOrderStatus.stopRequest();
            mRequestCheckOrderStatus = null;
        }
        if (mRequestUsableCoupon != null) {
            mRequestUsableCoupon.stopRequest();
            mRequestUsableCoupon = null;
        }
        super.onDestroy();
    }

    @Override
    protected void initData() {
        // The category line is the product name plus a fixed suffix. Unit price, total and payable
        // all start at the full fee until a coupon changes them.
        mHeaderTitle.setText("订单支付");
        ImageLoaderManager.getInstance().displayImageForView(productImageView, appraiserOrderData.productImageUrl);
        tvCategory.setText(appraiserOrderData.productName + "在线鉴定咨询");
        tvBrand.setText(appraiserOrderData.productBrandName);
        ImageLoaderManager.getInstance().displayImageForCircle(ivIcon, appraiserOrderData.appraiserIcon);
        tvName.setText(appraiserOrderData.appraiserName);
        tvPrice.setText("¥" + appraiserOrderData.appraiserFee);
        tvAllPrice.setText("¥" + appraiserOrderData.appraiserFee);
        tvPayPrice.setText("¥" + appraiserOrderData.appraiserFee);
        // A zero fee hides the coupon area here, and the coupon response also keeps it hidden in
        // that case. Since the area never becomes visible, a coupon is never subtracted or sent
        // for a free consultation.
        if (appraiserOrderData.appraiserFee == 0) {
            mCouponArea.setVisibility(View.GONE);
        }
        // The coupon lookup starts after the full fee is shown; its response may lower the
        // displayed price.
        requestRequestUsableCoupon();
    }

    @Override
    protected void initEvent() {
        mHeaderBack.setOnClickListener(view -> backPage());
        tvPay.setOnClickListener(view -> {
            // Nothing is sent until the agreement box is checked; otherwise a toast asks the user
            // to accept first.
            if (!cbAgreement.isChecked()) {
                GlobalUtil.shortToast(AppraiserOrderActivity.this, "请先同意识上在线鉴定服务协议");
                return;
            }
            createAppraiserOrder();
        });
        // Both the count text and the arrow open the coupon list for a result, and the pick comes
        // back in onActivityResult.
        mCouponCount.setOnClickListener(view -> GlobalUtil.openMyCouponsActivityWithCode(this, TAG,
                REQUEST_CODE_SELECT_COUPON));
        mCouponRightLogo.setOnClickListener(view -> GlobalUtil.openMyCouponsActivityWithCode(this, TAG,
                REQUEST_CODE_SELECT_COUPON));
        // Taps on the amount, its icon or the whole area just flip the checkbox, so the listener
        // below recomputes the price.
        mCouponAmount.setOnClickListener(view -> mSelectCoupon.setChecked(!mSelectCoupon.isChecked()));
        mCounponLogo.setOnClickListener(view -> mSelectCoupon.setChecked(!mSelectCoupon.isChecked()));
        mCouponArea.setOnClickListener(view -> mSelectCoupon.setChecked(!mSelectCoupon.isChecked()));
        mSelectCoupon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the fee after the coupon and unchecked shows the full fee. Only
                // the display changes here; the amount actually sent is recomputed in
                // createAppraiserOrder.
                if (isChecked) {
                    double price = GlobalUtil.getPriceMinusCoupon(appraiserOrderData.appraiserFee, mUseCouponAmount);
                    updatePrice(price);
                } else {
                    double price = appraiserOrderData.appraiserFee;
                    updatePrice(price);
                }
            }
        });
        tvProtocol.setOnClickListener(view -> GlobalUtil.openPageWebview(this,
                UserSettingsManager.getProtocolUrlEvaluteService(), "在线鉴定咨询服务协议"));
    }

    @Override
    public void onBackPressed() {
        backPage();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SELECT_COUPON) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // A returned coupon replaces the one from the usable-coupon response. A
                    // cancelled or data-less result keeps the previous coupon.
                    mUseCouponId = data.getStringExtra("couponId");
                    mUseCouponAmount = data.getDoubleExtra("amount", 0.0d);
                    mCouponAmount.setText(getString(R.string.coupon_amount, GlobalUtil.getPriceStrValue(mUseCouponAmount)));
                    mSelectCoupon.setChecked(true);
                    // setChecked fires the listener only when the state changes, so this explicit
                    // update also covers a box that was already checked.
                    double price = GlobalUtil.getPriceMinusCoupon(appraiserOrderData.appraiserFee, mUseCouponAmount);
                    updatePrice(price);
                }
            }
        }
    }

    public void backPage() {
        finish();
    }

    private void createAppraiserOrder() {
        // The loading dialog stays up through this request and the pay-order request that follows.
        // It is closed on each error path here and by the pay-order response.
        showLoadingDialog();
        // A request still in flight from an earlier tap is stopped before the new one replaces the
        // handle.
        if (mRequestCreateJiandingOrder != null && !mRequestCreateJiandingOrder.isFinished()) {
            mRequestCreateJiandingOrder.stopRequest();
        }
        // The amount sent is the fee minus the coupon amount when the coupon applies, never below
        // zero. For example, fee 30 with a 50 coupon gives -20, which is sent as "0.0".
        double price = appraiserOrderData.appraiserFee;
        if (mCouponArea.getVisibility() == View.VISIBLE && mSelectCoupon.isChecked()) {
            price -= mUseCouponAmount;
        }
        if (price <= 0) {
            price = 0.0d;
        }
        // The amount goes as Java's double text, so a price of 25 becomes "25.0". Brand, category
        // and appraiser ids come from the order data.
        mRequestCreateJiandingOrder = NetService.requestCreateAppraiserOrder(true, "",
                null, String.valueOf(price), "", "", appraiserOrderData.brandId,
                appraiserOrderData.categoryId, appraiserOrderData.appraiserId,
                new NetworkUtil.HttpCallback() {
                    @Override
                    public void onServerError() {
                        dismissDialog();
                        GlobalUtil.shortToast(AppraiserOrderActivity.this, getString(R.string.common_tip_server_error));
                    }

                    @Override
                    public void onNetworkError() {
                        dismissDialog();
                        GlobalUtil.shortToast(AppraiserOrderActivity.this, getString(R.string.common_tip_network_error));
                    }

                    @Override
                    public void onApiResponse(String response) {
                        ZLog.i(TAG, "createAppraiserOrder: " + response);
                        try {
                            JSONObject rootObj = new JSONObject(response);
                            JSONObject dataObj = rootObj.optJSONObject("data");
                            JSONObject messageObj = rootObj.optJSONObject("message");
                            // A missing code reads as -1 and takes the error branch. A missing
                            // message object throws into the catch, which still closes the loading
                            // dialog.
                            int code = messageObj.optInt("code", -1);
                            // On success the appraisal order number is kept for retries and for
                            // the supplement page, and the pay order is requested with the loading
                            // dialog still showing.
                            if (code == 1) {
                                mTempAppraisalOrderNum = dataObj.optString("appraisalOrderNum", "");
                                requestCreateOrder(mTempAppraisalOrderNum);
                            } else {
                                dismissDialog();
                                // Codes 1000 and 1002 send the user to login. Any other code shows
                                // the server's userMsg, or a generic data-error text when it is
                                // absent.
                                if (code == 1000 || code == 1002) {
                                    GlobalUtil.shortToast(AppraiserOrderActivity.this, getString(R.string.common_login_first));
                                    GlobalUtil.openLoginActivity(AppraiserOrderActivity.this, TAG);
                                } else {
                                    String userMessage = messageObj.optString("userMsg", getString(R.string.common_tip_data_error));
                                    GlobalUtil.shortToast(AppraiserOrderActivity.this, userMessage);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            dismissDialog();
                        }
                    }
                });
    }

    /**
     * Creates the WeChat pay order for an existing appraisal order. It is called after the
     * appraisal order is made, from the failure dialog's pay-again button, and from the status
     * check when a retry was asked for.
     */
    void requestCreateOrder(String appraisalOrderNum) {
        if (mRequestCreatePayOrder != null && !mRequestCreatePayOrder.isFinished()) {
            mRequestCreatePayOrder.stopRequest();
        }
        //只有优惠券区域可见且已勾选时才使用优惠券
        String couponId = "";
        if (mCouponArea.getVisibility() == View.VISIBLE && mSelectCoupon.isChecked()) {
            couponId = mUseCouponId;
        }
        mRequestCreatePayOrder = NetService.requestCreatePayOrderAppraiser("wechat",
                appraiserOrderData.appraiserId, appraisalOrderNum, couponId, new NetworkUtil.HttpCallback() {
                    @Override
                    public void onServerError() {
                        dismissDialog();
                        GlobalUtil.shortToast(AppraiserOrderActivity.this, getString(R.string.common_tip_server_error));
                    }

                    @Override
                    public void onNetworkError() {
                        dismissDialog();
                        GlobalUtil.shortToast(AppraiserOrderActivity.this, getString(R.string.common_tip_network_error));
                    }

                    @Override
                    public void onApiResponse(String response) {
                        // The loading dialog closes as soon as any response arrives, before it is
                        // parsed.
                        dismissDialog();
                        ZLog.i(TAG, "requestCreatePayOrderAppraiser: " + response);
                        try {
                            JSONObject rootObj = new JSONObject(response);
                            JSONObject messageObj = rootObj.optJSONObject("message");
                            JSONObject object = rootObj.optJSONObject("data");
                            int code = messageObj.optInt("code", -1);
                            if (code == 1) {
                                PaymentDataBean paymentDataBean = PaymentDataBean.fromJson(object);
                                // When the server reports that nothing needs to be paid, the flow
                                // goes straight to the supplement page without any WeChat step.
                                if (!paymentDataBean.needToPay) {
                                    showPayAndSubmitSuccessDialog();
                                    return;
                                }
                                // The trade number is stored before the WeChat step, because the
                                // later status check queries it.
                                mPayOrderNum = paymentDataBean.tradeNo;
                                // If the response has no WeChat order info, nothing further
                                // happens: no payment is launched and no dialog appears.
                                if (paymentDataBean.orderInfoForWeChat != null) {
                                    //创建微信订单返回的数据
                                    PaymentDataBean.OrderInfoForWeChat orderInfoForWeChat = paymentDataBean.orderInfoForWeChat;
                                    try {
                                        //创建微信订单的时间
                                        mCreateOrderTime = Long.valueOf(orderInfoForWeChat.timestamp);
                                        ZLog.i(TAG, "微信支付订单创建时间：" + mCreateOrderTime);
                                    } catch (Exception e) {
                                        // A timestamp that will not parse falls back to the
                                        // current time in seconds, the unit isWorkTime expects.
                                        mCreateOrderTime = System.currentTimeMillis() / 1000;
                                    }
                                    if (ShareWeChatUtil.isWechatInstall(AppraiserOrderActivity.this)) {
                                        // The app id from the response is written to the shared
                                        // Constants field first, so the same id is used to create
                                        // the API, register it and build the request.
                                        Constants.WECHAT_APP_ID = orderInfoForWeChat.appid;
                                        //这个id是商家在微信平台注册的id
                                        mIWXApi = WXAPIFactory.createWXAPI(getApplicationContext(), Constants.WECHAT_APP_ID);
                                        //这个id是商家在微信平台注册的id
                                        mIWXApi.registerApp(Constants.WECHAT_APP_ID);
                                        // Every PayReq field is copied from the server's order
                                        // info; packageValue comes from packageMsg.
                                        PayReq request = new PayReq();
                                        request.appId = Constants.WECHAT_APP_ID;
                                        request.partnerId = orderInfoForWeChat.partnerid;
                                        request.prepayId = orderInfoForWeChat.prepayid;
                                        request.packageValue = orderInfoForWeChat.packageMsg;
                                        request.nonceStr = orderInfoForWeChat.noncestr;
                                        request.timeStamp = orderInfoForWeChat.timestamp;
                                        request.sign = orderInfoForWeChat.sign;
                                        mIWXApi.sendReq(request);
                                        // The confirm dialog is scheduled right after the request
                                        // is handed to WeChat. The payment outcome is learned only
                                        // from the later status check.
                                        showPayresultConfirmDialog();
                                    } else {
                                        // Without WeChat installed only a toast is shown, but the
                                        // pay order already exists and mPayOrderNum is already
                                        // set.
                                        GlobalUtil.shortToast(AppraiserOrderActivity.this, getString(R.string.wechat_uninstall));
                                    }
                                }
                            } else {
                                dismissDialog();
                                if (code == 1000 || code == 1002) {
                                    GlobalUtil.shortToast(AppraiserOrderActivity.this, getString(R.string.common_login_first));
                                    GlobalUtil.openLoginActivity(AppraiserOrderActivity.this, TAG);
                                } else {
                                    String userMessage = messageObj.optString("userMsg", getString(R.string.common_tip_data_error));
                                    GlobalUtil.shortToast(AppraiserOrderActivity.this, userMessage);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Opens the supplement page with the order data and appraisal order number, then finishes this
     * checkout so back does not return to it.
     */
    void showPayAndSubmitSuccessDialog() {
        GlobalUtil.openSupplementActivity(this, appraiserOrderData, mTempAppraisalOrderNum);
        finish();
    }

    /**
     * Shown when the status check finds the order unpaid and no retry was asked for. Pay again
     * reuses the same appraisal order number rather than creating a new appraisal order.
     */
    void showPayFailedDialog() {
        CommonPayFailedDialog dialog = new CommonPayFailedDialog(this);
        dialog.setPayResultSubTitle("").show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnClickListener(new CommonPayFailedDialog.OnClickListener() {
            @Override
            public void onPayAgainClick(Dialog dialog) {
                dialog.dismiss();
                requestCreateOrder(mTempAppraisalOrderNum);
            }

            @Override
            public void onCancelClick(Dialog dialog) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Either button records the user's choice in mPayAgain and dismisses the dialog. Any dismiss,
     * by button or otherwise, runs the status check.
     */
    void showPayresultConfirmDialog() {
        mConfirmDialog = new CommonPayResultConfirmDialog(this);
        mConfirmDialog.setOnDismissListener(dialog -> requestCheckOrderStatus());
        mConfirmDialog.setOnClickListener(new CommonPayResultConfirmDialog.OnClickListener() {
            @Override
            public void onCompleteBtnClick(Dialog dialog) {
                mPayAgain = false;
                dialog.dismiss();
            }

            @Override
            public void onPayAgainBtnClick(Dialog dialog) {
                mPayAgain = true;
                dialog.dismiss();
            }
        });
        // Showing waits 3000 ms and is skipped if the activity no longer exists by then.
        GlobalUtil.postOnUIThreadDelayed(new Runnable() {
            @Override
            public void run() {
                if (GlobalUtil.isActivityExist(AppraiserOrderActivity.this)) {
                    if (mConfirmDialog != null) {
                        mConfirmDialog.show();
                    }
                }
            }
        }, 3000);
    }

    private void requestCheckOrderStatus() {
        // With no trade number there is nothing to query, so this returns without showing the
        // loading dialog.
        if (TextUtils.isEmpty(mPayOrderNum))
            return;
        if (mRequestCheckOrderStatus != null && !mRequestCheckOrderStatus.isFinished()) {
            mRequestCheckOrderStatus.stopRequest();
        }
        showLoadingDialog();
        mRequestCheckOrderStatus = NetService.checkOrderInfo(mPayOrderNum, new NetworkUtil.HttpCallback() {
            @Override
            public void onServerError() {
                dismissDialog();
                GlobalUtil.shortToast(AppraiserOrderActivity.this, getString(R.string.common_tip_server_error));
            }

            @Override
            public void onNetworkError() {
                dismissDialog();
                GlobalUtil.shortToast(AppraiserOrderActivity.this, getString(R.string.common_tip_network_error));
            }

            @Override
            public void onApiResponse(String response) {
                dismissDialog();
                ZLog.i(TAG, response);
                try {
                    JSONObject rootObj = new JSONObject(response);
                    JSONObject messageObj = rootObj.optJSONObject("message");
                    JSONObject object = rootObj.optJSONObject("data");
                    int code = messageObj.optInt("code", -1);
                    if (code == 1) {
                        String orderStatus = object.optString("orderStatus", "");
                        // Only the exact status "SUCCESS" counts as paid; any other value,
                        // including an empty or missing one, is treated as unpaid.
                        if ("SUCCESS".equals(orderStatus)) {
                            showPayAndSubmitSuccessDialog();
                        } else {
                            if (mPayAgain) {
                                mPayAgain = false;
                                requestCreateOrder(mTempAppraisalOrderNum);
                            } else {
                                showPayFailedDialog();
                            }
                        }
                    } else {
                        // A non-success code, including the -1 default, only shows a toast;
                        // neither a retry nor the failure dialog follows.
                        String userMessage = messageObj.optString("userMsg", getString(R.string.common_tip_data_error));
                        GlobalUtil.shortToast(AppraiserOrderActivity.this, userMessage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    GlobalUtil.shortToast(AppraiserOrderActivity.this, getString(R.string.common_tip_data_error));
                }
            }
        });
    }

    /**
     * Called once from initData. The response supplies a count plus a default coupon id and
     * amount. On a server or network error the area is hidden, so no coupon is subtracted or sent.
     */
    private void requestRequestUsableCoupon() {
        mRequestUsableCoupon = NetService.getUsableCoupon(new NetworkUtil.HttpCallback() {
            @Override
            public void onServerError() {
                GlobalUtil.shortToast(AppraiserOrderActivity.this, getString(R.string.common_tip_server_error));
                mCouponArea.setVisibility(View.GONE);
            }

            @Override
            public void onNetworkError() {
                GlobalUtil.shortToast(AppraiserOrderActivity.this, getString(R.string.common_tip_network_error));
                mCouponArea.setVisibility(View.GONE);
            }

            @Override
            public void onApiResponse(String response) {
                ZLog.i(TAG, "requestRequestUsableCoupon: " + response);
                try {
                    JSONObject rootObj = new JSONObject(response);
                    JSONObject messageObj = rootObj.optJSONObject("message");
                    JSONObject data = rootObj.optJSONObject("data");
                    int code = messageObj.optInt("code", -1);
                    if (code == 1) {
                        int total = data.optInt("usableCouponCount", 0);
                        // The default coupon is stored even when the area ends up hidden, because
                        // it is only used while the area is visible.
                        mUseCouponId = data.optString("couponId", "");
                        mUseCouponAmount = data.optDouble("amount", 0.0d);
                        //没有可用优惠券或鉴定费用是0时，优惠券区域隐藏
                        if (total == 0 || appraiserOrderData.appraiserFee == 0) {
                            mCouponArea.setVisibility(View.GONE);
                        } else {
                            mCouponArea.setVisibility(View.VISIBLE);
                            mCouponAmount.setText(getString(R.string.coupon_amount,
                                    GlobalUtil.getPriceStrValue(mUseCouponAmount)));
                            mCouponCount.setText(getString(R.string.coupon_count, total));
                            // The displayed price subtracts the default coupon here whatever the
                            // checkbox state is.
                            double price = GlobalUtil.getPriceMinusCoupon(appraiserOrderData.appraiserFee, mUseCouponAmount);
                            updatePrice(price);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Writes the same value to all three price labels. Zero or negative shows "¥0"; otherwise
     * Java's double text is used, so 25.0 shows "¥25.0" and 12.5 shows "¥12.5".
     */
    private void updatePrice(double price) {
        if (price <= 0) {
            tvAllPrice.setText("¥0");
            tvPrice.setText("¥0");
            tvPayPrice.setText("¥0");
        } else {
            tvAllPrice.setText("¥" + price);
            tvPrice.setText("¥" + price);
            tvPayPrice.setText("¥" + price);
        }
    }

    /**
     * 在 23:00~次日 7:00不提供服务。
     */
    boolean isWorkTime() {
        // Uses the pay order time when known. Otherwise it stamps the current time in seconds,
        // which then sticks for later calls.
        if (mCreateOrderTime == 0) {
            mCreateOrderTime = System.currentTimeMillis() / 1000;
        }
        Calendar calendar = Calendar.getInstance();
        long milliSeconds = mCreateOrderTime * 1000;
        calendar.setTimeInMillis(milliSeconds);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // Hours 7 through 22 in the device's default time zone count as working time. For example,
        // 06:59 gives hour 6 and false, 22:59 gives 22 and true, and 23:00 gives false.
        if (hour < 23 && hour > 6) {
            return true;
        }
        return false;
    }
}
