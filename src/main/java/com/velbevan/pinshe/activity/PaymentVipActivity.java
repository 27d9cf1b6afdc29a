/*
 * Shows the VIP purchase page: it fetches price plans and payment channels from the server,
 * renders them, creates an order for the chosen plan and channel, launches the WeChat payment SDK
 * when that channel is chosen, and then checks the order with the server. Page data flows from
 * requestVipPageInfo into mPaymentBean, mPriceList and a cache of inflated price rows. The
 * selected row index, product id and pay method live in fields that the order request reads. A
 * pay_success broadcast marks the payment as done and extends the stored VIP expiry. Closing the
 * confirm dialog runs requestCheckOrderStatus, which shows a success or failure dialog and may
 * create the order again; dismissing the success dialog finishes the activity.
 */
package com.velbevan.pinshe.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.velbevan.httpmanagerv2.NetService;
import com.velbevan.httpmanagerv2.NetworkUtil;
import com.velbevan.pinshe.Constants;
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.UserManager;
import com.velbevan.pinshe.bean.PaymentBean;
import com.velbevan.pinshe.bean.PaymentDataBean;
import com.velbevan.pinshe.ui.CommonPayFailedDialog;
import com.velbevan.pinshe.ui.CommonPayResultConfirmDialog;
import com.velbevan.pinshe.ui.CommonPaySuccessDialog;
import com.velbevan.pinshe.ui.CommonReloginDialog;
import com.velbevan.pinshe.util.GlobalUtil;
import com.velbevan.pinshe.util.GsonUtil;
import com.velbevan.pinshe.util.NumberUtil;
import com.velbevan.pinshe.util.OnClickEvent;
import com.velbevan.pinshe.util.ShareWeChatUtil;
import com.velbevan.pinshe.util.StatusBarUtils;
import com.velbevan.pinshe.util.ZLog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PaymentVipActivity extends BaseActivity {
    private static final String TAG = "PaymentVipActivity";
    static String ALI_PAY = "ali_pay", WECHAT_PAY = "wechat_pay";

    @BindView(R.id.title) TextView mHeaderTitle;
    @BindView(R.id.reload) TextView mReload;
    @BindView(R.id.id_swipe_ly) SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.more_arrow_up) ImageView mMoreArrowUp;
    @BindView(R.id.more_arrow_down) ImageView mMoreArrowDown;
    @BindView(R.id.more_price_ll) LinearLayout mMorePriceView;
    @BindView(R.id.more_text) TextView mMoreText;
    @BindView(R.id.open_vip_btn) Button mOpenVipBtn;
    @BindView(R.id.privileges_desc) TextView mPrivilegesDesc;
    @BindView(R.id.network_error_area) RelativeLayout mNetworkErrorArea;
    @BindView(R.id.price_item_layout) LinearLayout mPriceListLayout;
    @BindView(R.id.agreement_cb) CheckBox mAgreeDeal;
    TextView mAgreeDealTv;
    TextView mAgreePrivacyPolicyTv;
    /**
     * Time of the last accepted tap on the open-VIP button, in milliseconds. Taps less than 1000
     * ms after it are ignored.
     */
    private long mClickLastTime;
    /**
     * True while the price list shows every plan. False shows only the first two or three rows,
     * depending on mSmallPhone.
     */
    private boolean mShowMorePrice = false;
    /**
     * Set in initSubViews when screen density is below 320 dpi. Such screens show two collapsed
     * price rows instead of three.
     */
    private boolean mSmallPhone = false;
    RelativeLayout mPaymentView, mPaymentView2;
    ImageView mPaymentLogo, mPaymentLogo2;
    TextView mPaymentTitle, mPaymentTitle2;
    TextView mPaymentSubTitle, mPaymentSubTitle2;
    TextView mPayVipBindPhone;
    /**
     * Set by PayReceiver once the payment broadcast arrives. When true, requestCheckOrderStatus
     * shows the success dialog whatever the response code is.
     */
    boolean mVipPaySuccess = false;
    /**
     * Plans from the last successful page response. mSelectPricePosition indexes into it, and
     * PayReceiver and the success dialogs read the selected plan's days and name from it.
     */
    List<PaymentBean.DataBean.PriceConfigsBean> mPriceList = new ArrayList<>();
    /**
     * Inflated price row views kept across refreshes, each tagged with its ViewHolder. Index i
     * matches mPriceList index i. The list only grows, so a later response with fewer plans leaves
     * the extra cached rows unused.
     */
    List<View> mPriceViewList = new ArrayList<>();

    /**
     * Index of the chosen plan, shared by every ViewHolder. It is reset to 0 when a new response
     * has fewer plans than this index.
     */
    int mSelectPricePosition = 0;
    /**
     * Channel code sent with the order: 1 for the channel named wechat and 2 for alipay, taken
     * from the channel views' tags. Only 1 sends a WeChat pay request.
     */
    int mPayMethod = 0;
    /**
     * Product id of the selected plan. ViewHolder.bind writes it for the selected row and a row
     * tap writes it again; the order request sends it.
     */
    String mProductId = "";
    IWXAPI mIWXApi;
    /**
     * Server time from the order response, in seconds as PayReceiver treats it. It is the start of
     * the new VIP term when the user is not already VIP.
     */
    long mCurrentTime;
    private PaymentBean mPaymentBean;
    /**
     * Trade number of the last created order. requestCheckOrderStatus does nothing while it is
     * empty.
     */
    String mTradeNo;
    NetworkUtil.AsyncHttpRequest mPriceDataRequest, mGetOrderRequest, mCheckOrderRequest;
    PayReceiver mPayReceiver;
    /**
     * True after the user picks complete in the confirm dialog and false after pay again. On an
     * unpaid order, false creates a new order at once instead of showing the failure dialog.
     */
    boolean mDialogSelectPaySuccess = true;//已经选择完成

    @Override
    protected int intView() {
        return R.layout.activity_pay_function;
    }

    /**
     * Posts the delayed confirm dialog. onDestroy clears its queue and sets it to null.
     */
    private Handler mHandler = new Handler();

    /**
     * Caller tag from the start intent. When it equals CategoryActivity.TAG, the success dialog
     * sets RESULT_OK before finishing.
     */
    String mComeFromActivityTag = "";

    /**
     * Reads the caller tag from the from query parameter of the intent's data URI. It falls back
     * to the from string extra when there is no URI or the parameter is empty.
     */
    void handleIntent() {
        Intent intent = getIntent();
        Uri data = intent.getData();
        if (null != data) {
            mComeFromActivityTag = data.getQueryParameter("from");
            ZLog.i(TAG, data.toString());
        }
        if (null != intent && TextUtils.isEmpty(mComeFromActivityTag)) {
            mComeFromActivityTag = intent.getStringExtra("from");
        }
        ZLog.i(TAG, "login activity come from :" + mComeFromActivityTag);
    }


    /**
     * Reads the caller tag, hides the error view and looks up the channel and agreement views.
     * mSmallPhone is set here, before the first price response lays out rows with it.
     */
    @Override
    protected void initSubViews() {
        handleIntent();
        mHeaderTitle.setText(R.string.title_vip);
        showErrorView(false);
        DisplayMetrics dis = this.getResources().getDisplayMetrics();
        // Example: a 240 dpi screen sets mSmallPhone to true and shows two rows while collapsed. A
        // screen of 320 dpi or more shows three.
        if (dis.densityDpi < 320.0f) {
            mSmallPhone = true;
        } else {
            mSmallPhone = false;
        }
        mPaymentLogo = (ImageView) findViewById(R.id.image);
        mPaymentTitle = (TextView) findViewById(R.id.payment_title);
        mPaymentView = (RelativeLayout) findViewById(R.id.payment_rl);
        mPaymentSubTitle = (TextView) findViewById(R.id.subtitle);

        mPaymentLogo2 = (ImageView) findViewById(R.id.image2);
        mPaymentTitle2 = (TextView) findViewById(R.id.payment_title2);
        mPaymentView2 = (RelativeLayout) findViewById(R.id.payment_rl2);
        mPaymentSubTitle2 = (TextView) findViewById(R.id.subtitle2);
        mPayVipBindPhone = (TextView) findViewById(R.id.pay_vip_bind_phone);
        mAgreeDealTv = (TextView) findViewById(R.id.agreement_deal);
        mAgreePrivacyPolicyTv = (TextView) findViewById(R.id.agree_privacy_policy);


        // Fills the bind-phone hint with the phone number stored in UserManager.
        mPayVipBindPhone.setText(getString(R.string.pay_vip_bind_phone, UserManager.getPhone()));
    }

    /**
     * Sets up the status bar, registers the payment receiver once and starts the first page
     * request with the refresh spinner on.
     */
    @Override
    protected void initData() {
        TextView statusBarView = (TextView) findViewById(R.id.status_bar);
        // On API 23 and up the content is drawn under a transparent status bar with dark icons.
        // The placeholder view is given the bar's height to push content below it. Older versions
        // hide the placeholder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //透明状态栏
            setViewFullScreen();
            //黑色状态栏字体
            StatusBarUtils.statusBarDarkMode(this);
            //设置高度为状态栏高度
            statusBarView.setHeight(StatusBarUtils.getStatusBarHeight(this));
            statusBarView.setVisibility(View.VISIBLE);
        } else {
            statusBarView.setVisibility(View.GONE);
        }

        // The null check keeps the receiver from being registered twice if initData runs again.
        // onDestroy unregisters it.
        if (mPayReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("pay_success");
            mPayReceiver = new PayReceiver();
            // From API 33 the export flag can be passed. RECEIVER_NOT_EXPORTED keeps other apps
            // from delivering pay_success to this receiver.
            if (Build.VERSION.SDK_INT >= 33) {
                registerReceiver(mPayReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(mPayReceiver, filter);
            }
        }

        // onNetworkFinish turns the spinner off on every outcome of the page request, including a
        // parse exception.
        mSwipeRefreshLayout.setRefreshing(true);
        requestVipPageInfo();
    }

    /**
     * Wires pull-to-refresh and the reload link to the same page request. It also wires the
     * open-VIP button to order creation, plus the expand toggle, the two channel views and the two
     * agreement links.
     */
    @Override
    protected void initEvent() {
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            mSwipeRefreshLayout.setRefreshing(true);
            requestVipPageInfo();
        });
        mReload.setOnClickListener(v -> {
            mSwipeRefreshLayout.setRefreshing(true);
            requestVipPageInfo();
        });

        addFinishActionTo(R.id.title_back_vip);
        mOpenVipBtn.setOnClickListener(v -> {
            long currentTime = System.currentTimeMillis();
            // Example: taps at 0 ms and 600 ms create one order, and a tap at 1000 ms passes
            // again. The time is stored only when the agreement box is checked, so an unchecked
            // tap shows the hint and does not block the next tap.
            if (currentTime - mClickLastTime >= 1000) {
                if(mAgreeDeal.isChecked()) {
                    mClickLastTime = currentTime;
                    requestCreatePayOrder();
                }else{
                    GlobalUtil.shortToast(this,getString(R.string.agree_select));
                }
            }
        });

        // Switches between every cached row and the first two or three. Rows are re-added from
        // mPriceViewList, so their bound content and selection are kept.
        mMorePriceView.setOnClickListener(new OnClickEvent() {
            @Override
            public void singleClick(View v) {
                if (!mShowMorePrice) {
                    if (mPriceListLayout.getChildCount() > 0) {
                        mPriceListLayout.removeAllViews();
                    }
                    for (int i = 0; i < mPriceList.size(); i++) {
                        mPriceListLayout.addView(mPriceViewList.get(i));
                    }
                    mShowMorePrice = true;
                    mMoreArrowUp.setVisibility(View.VISIBLE);
                    mMoreArrowDown.setVisibility(View.GONE);
                    mMoreText.setText(R.string.vip_take_back_price);
                } else {
                    if (mPriceListLayout.getChildCount() > 0) {
                        mPriceListLayout.removeAllViews();
                    }
                    for (int i = 0; i < mPriceList.size(); i++) {
                        // Example on a small phone with five plans: indices 0 and 1 are added, and
                        // the loop breaks at 2.
                        if ((mSmallPhone && i < 2) || (!mSmallPhone && i < 3)) {
                            mPriceListLayout.addView(mPriceViewList.get(i));
                        } else {
                            break;
                        }
                    }
                    mShowMorePrice = false;
                    mMoreArrowUp.setVisibility(View.GONE);
                    mMoreArrowDown.setVisibility(View.VISIBLE);
                    mMoreText.setText(R.string.vip_more_price);
                }
            }
        });

        // Each channel view carries its pay method code as an Integer tag set in
        // setAllPaymentData. Tapping copies it into mPayMethod and swaps the two backgrounds.
        mPaymentView.setOnClickListener(view -> {
            mPayMethod = (int) mPaymentView.getTag();
            mPaymentView.setBackgroundResource(R.drawable.payment_select);
            mPaymentView2.setBackgroundResource(R.drawable.payment_not_select);
        });

        mPaymentView2.setOnClickListener(view -> {
            mPayMethod = (int) mPaymentView2.getTag();
            mPaymentView2.setBackgroundResource(R.drawable.payment_select);
            mPaymentView.setBackgroundResource(R.drawable.payment_not_select);
        });
        // Both agreement links open the terms or the privacy policy in the in-app web page, each
        // with its own title.
        mAgreeDealTv.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                GlobalUtil.openPageWebview(PaymentVipActivity.this, Constants.URL_AGREE_FUWUXIEYI, getString(R.string.login_url_fuwu_header_title));
            }
        });
        mAgreePrivacyPolicyTv.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                GlobalUtil.openPageWebview(PaymentVipActivity.this, Constants.URL_AGREE_YINSI, getString(R.string.login_url_yinsi_header_title));
            }
        });
    }

    /**
     * Fetches the page config and fills the privileges text. It rebinds or inflates one row per
     * plan, adds the visible rows, then sets up the channels. Each failure path ends in
     * onNetworkFinish with an error message.
     */
    private void requestVipPageInfo() {
        mPriceDataRequest = NetService.getDepositConfig(new NetworkUtil.HttpCallback() {
            @Override
            public void onServerError() {
                onNetworkFinish(true, getString(R.string.common_tip_server_error));
            }

            @Override
            public void onNetworkError() {
                onNetworkFinish(true, getString(R.string.common_tip_network_error));
            }

            @Override
            public void onApiResponse(String body) {
                ZLog.i("vip", body);
                try {
                    // Assigned before the success check. Any body that parses to a bean, even an
                    // unsuccessful one, makes later failures only toast instead of showing the
                    // full-page error view.
                    mPaymentBean = GsonUtil.create().fromJson(body, PaymentBean.class);
                    if ((mPaymentBean != null) && (mPaymentBean.isSuccessful())) {
                        onNetworkFinish(false, "");
                        if (mPaymentBean.data != null) {
                            mPrivilegesDesc.setText(mPaymentBean.data.getVantageDesc());

                            if (mPaymentBean.data.getPriceConfigs() != null) {
                                // The list is replaced, not copied into. The layout is emptied
                                // first so rows are re-added in order without duplicates.
                                mPriceList = mPaymentBean.data.getPriceConfigs();
                                if (mPriceListLayout.getChildCount() > 0) {
                                    mPriceListLayout.removeAllViews();
                                }
                                // Example: with the third plan selected (index 2) and a new
                                // response of two plans, the selection falls back to the first
                                // plan.
                                if (mSelectPricePosition >= mPriceList.size()) {
                                    mSelectPricePosition = 0;
                                }
                                for (int i = 0; i < mPriceList.size(); i++) {
                                    ViewHolder mViewHolder;
                                    // Cached rows are reused and rebound. New rows are inflated
                                    // without a parent, wrapped in a ViewHolder stored as the
                                    // view's tag, and appended, so the cache index stays equal to
                                    // the plan index.
                                    if (mPriceViewList.size() > i) {
                                        mViewHolder = (ViewHolder) mPriceViewList.get(i).getTag();
                                        mViewHolder.bind(mPriceList.get(i), i);
                                    } else {
                                        View mVView = LayoutInflater.from(PaymentVipActivity.this).inflate(R.layout.item_price, null);
                                        mViewHolder = new ViewHolder(mVView);
                                        mViewHolder.bind(mPriceList.get(i), i);
                                        mVView.setTag(mViewHolder);
                                        mPriceViewList.add(mVView);
                                    }

                                    // Every row is bound, so mProductId follows the selection even
                                    // for a hidden row. When the list is collapsed, only rows
                                    // within the limit are added.
                                    if (!mShowMorePrice && mSmallPhone && i >= 2) {
                                        continue;
                                    } else if (!mShowMorePrice && !mSmallPhone && i >= 3) {
                                        continue;
                                    }
                                    mPriceListLayout.addView(mPriceViewList.get(i));
                                }
                            }
                            // Runs only when data is present. Otherwise the channel views keep
                            // their previous state.
                            setAllPaymentData();
                        } else {
                            onNetworkFinish(true, mPaymentBean.message.userMsg);
                        }
                    } else {
                        onNetworkFinish(true, mPaymentBean.message.userMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onNetworkFinish(true, getString(R.string.common_tip_data_error));
                    if (Constants.IS_DEBUG_MODE) {
                        GlobalUtil.shortToast(PaymentVipActivity.this, e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Shows up to two channel views from the response. The switch has no break: with two channels,
     * case 2 fills the second view and falls into case 1 for the first. With one channel only the
     * first view is filled. With none, or more than two, both views stay hidden. mPayMethod is set
     * from the first channel only.
     */
    private void setAllPaymentData() {
        List<PaymentBean.DataBean.PayChannelsBean> mPaymentList = mPaymentBean.data.getPayChannels();

        // Both views are hidden first so a response with fewer channels does not leave an old one
        // showing.
        mPaymentView.setVisibility(View.GONE);
        mPaymentView2.setVisibility(View.GONE);

        if (mPaymentList != null) {
            switch (mPaymentList.size()) {
                case 2:
                    // A null or empty subtitle hides the subtitle line.
                    if ((mPaymentList.get(1).getSubTitle() != null) && !TextUtils.isEmpty(mPaymentList.get(1).getSubTitle())) {
                        mPaymentSubTitle2.setVisibility(View.VISIBLE);
                        mPaymentSubTitle2.setText(mPaymentList.get(1).getSubTitle());
                    } else {
                        mPaymentSubTitle2.setVisibility(View.GONE);
                    }
                    mPaymentTitle2.setText(mPaymentList.get(1).getTitle());
                    // Channel names map to codes: wechat gives 1 and alipay gives 2. Any other
                    // name leaves the earlier logo and tag in place.
                    if ("wechat".equals(mPaymentList.get(1).getPayChannelName())) {
                        mPaymentLogo2.setImageResource(R.drawable.icon_wechat);
                        mPaymentView2.setTag(1);
                    } else if ("alipay".equals(mPaymentList.get(1).getPayChannelName())) {
                        mPaymentLogo2.setImageResource(R.drawable.icon_ali);
                        mPaymentView2.setTag(2);
                    }

                    mPaymentView2.setVisibility(View.VISIBLE);
                // Reached directly for one channel and by fall-through for two.
                case 1:
                    if ((mPaymentList.get(0).getSubTitle() != null) && !TextUtils.isEmpty(mPaymentList.get(0).getSubTitle())) {
                        mPaymentSubTitle.setVisibility(View.VISIBLE);
                        mPaymentSubTitle.setText(mPaymentList.get(0).getSubTitle());
                    } else {
                        mPaymentSubTitle.setVisibility(View.GONE);
                    }
                    mPaymentTitle.setText(mPaymentList.get(0).getTitle());
                    if ("wechat".equals(mPaymentList.get(0).getPayChannelName())) {
                        mPaymentLogo.setImageResource(R.drawable.icon_wechat);
                        // Selecting the first channel's code here makes it the default method
                        // until a channel view is tapped.
                        mPayMethod = 1;
                        mPaymentView.setTag(1);
                    } else if ("alipay".equals(mPaymentList.get(0).getPayChannelName())) {
                        mPaymentLogo.setImageResource(R.drawable.icon_ali);
                        mPayMethod = 2;
                        mPaymentView.setTag(2);
                    }

                    mPaymentView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Holds the views of one price row. bind fills it from a plan and refresh only redraws its
     * selected state; both read the activity's mSelectPricePosition.
     */
    class ViewHolder {
        RelativeLayout priceRl;
        TextView nowPrice, oldPrice, priceDesc;
        TextView redTag, newUserTag, dailyPriceTag, preferentialTag;
        TextView mergeTv;
        ImageView selectIv;

        ViewHolder(View v) {
            priceRl = (RelativeLayout) v.findViewById(R.id.price_rl);
            nowPrice = (TextView) v.findViewById(R.id.now_price);
            oldPrice = (TextView) v.findViewById(R.id.old_price);
            priceDesc = (TextView) v.findViewById(R.id.price_desc);
            redTag = (TextView) v.findViewById(R.id.red_tag_tv);
            newUserTag = (TextView) v.findViewById(R.id.new_user_tag_tv);
            dailyPriceTag = (TextView) v.findViewById(R.id.price_daily_tag);
            preferentialTag = (TextView) v.findViewById(R.id.preferential_tv);
            selectIv = (ImageView) v.findViewById(R.id.select_status);
            mergeTv = (TextView) v.findViewById(R.id.merge);
        }

        /**
         * Shows the discounted price, the struck-through list price, a daily price tag, the plan
         * name and up to three optional badges. It then draws the selection state and sets the
         * row's tap handler.
         */
        void bind(PaymentBean.DataBean.PriceConfigsBean priceConfig, int itemPosition) {
            if (priceConfig != null) {
                nowPrice.setText(priceConfig.getPreferentialPrice());
                oldPrice.setText(priceConfig.getPrice());
                oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

                try {
                    // An empty discounted price is stored back as "0" after it has already been
                    // shown, so the daily price below parses to 0.
                    if (TextUtils.isEmpty(priceConfig.getPreferentialPrice())) {
                        priceConfig.setPreferentialPrice("0");
                    }
                    // Zero days hides the tag, which keeps the division from running. A price that
                    // fails to parse goes to the catch, which also hides the tag.
                    if (priceConfig.getExpireDays() == 0) {
                        dailyPriceTag.setVisibility(View.GONE);
                    } else {
                        // Example: a discounted price of 30 over 30 days gives 1.0 per day,
                        // formatted by NumberUtil.decimalFormat into the price_daily_tag text.
                        double dailyPrice = Double.parseDouble(priceConfig.getPreferentialPrice()) / priceConfig.getExpireDays();
                        dailyPriceTag.setText(String.format(getString(R.string.price_daily_tag), NumberUtil.decimalFormat(dailyPrice)));
                        dailyPriceTag.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    dailyPriceTag.setVisibility(View.GONE);
                }

                priceDesc.setText(priceConfig.getName());
                // The top badge and the merge text are shown or hidden together.
                if (!TextUtils.isEmpty(priceConfig.getTopBackgroundDesc())) {
                    preferentialTag.setText(priceConfig.getTopBackgroundDesc());
                    preferentialTag.setVisibility(View.VISIBLE);
                    mergeTv.setVisibility(View.VISIBLE);
                } else {
                    preferentialTag.setVisibility(View.GONE);
                    mergeTv.setVisibility(View.GONE);
                }

                if (TextUtils.isEmpty(priceConfig.getGoldBackgroundDesc())) {
                    newUserTag.setVisibility(View.GONE);
                } else {
                    newUserTag.setVisibility(View.VISIBLE);
                    newUserTag.setText(priceConfig.getGoldBackgroundDesc());
                }

                if (TextUtils.isEmpty(priceConfig.getRedBackgroundDesc())) {
                    redTag.setVisibility(View.GONE);
                } else {
                    redTag.setVisibility(View.VISIBLE);
                    redTag.setText(priceConfig.getRedBackgroundDesc());
                }
            }

            // The selected row also sets its product id, so after a refresh mProductId matches the
            // selected plan without a tap.
            if (mSelectPricePosition == itemPosition) {
                mProductId = priceConfig.getProductId();
                selectIv.setImageResource(R.drawable.price_select);
                priceRl.setBackgroundResource(R.drawable.vip_select_bg);
                nowPrice.setTextColor(getResources().getColor(R.color.vip_price_select));
                oldPrice.setTextColor(getResources().getColor(R.color.vip_old_price_select));
            } else {
                selectIv.setImageResource(R.drawable.price_not_select);
                priceRl.setBackgroundResource(R.color.transparent);
                nowPrice.setTextColor(getResources().getColor(R.color.vip_price_not_select));
                oldPrice.setTextColor(getResources().getColor(R.color.vip_old_price_not_select));
            }

            // Tapping a row moves the selection, and only the old and new rows are redrawn through
            // refresh. Tapping the row that is already selected redraws it twice with no change.
            priceRl.setOnClickListener(view -> {
                int beforeTag = mSelectPricePosition;
                mProductId = priceConfig.getProductId();
                mSelectPricePosition = itemPosition;

                // Finds the previous row in the cache by its old index. That index stays valid
                // because the cache never shrinks.
                ViewHolder mViewHolder = (ViewHolder) mPriceViewList.get(beforeTag).getTag();
                mViewHolder.refresh(beforeTag);
                mViewHolder = (ViewHolder) mPriceViewList.get(mSelectPricePosition).getTag();
                mViewHolder.refresh(mSelectPricePosition);
            });
        }

        /**
         * Redraws only the selected or unselected look of the row at index tag. Text and badges
         * stay as bound.
         */
        void refresh(int tag) {
            if (mSelectPricePosition == tag) {
                selectIv.setImageResource(R.drawable.price_select);
                priceRl.setBackgroundResource(R.drawable.vip_select_bg);
                nowPrice.setTextColor(getResources().getColor(R.color.vip_price_select));
                oldPrice.setTextColor(getResources().getColor(R.color.vip_old_price_select));
            } else {
                selectIv.setImageResource(R.drawable.price_not_select);
                priceRl.setBackgroundResource(R.color.transparent);
                nowPrice.setTextColor(getResources().getColor(R.color.vip_price_not_select));
                oldPrice.setTextColor(getResources().getColor(R.color.vip_old_price_not_select));
            }
        }
    }

    /**
     * Receives the pay_success broadcast and marks payment as done. It saves VIP status 1 with a
     * longer expiry, counted from the current expiry for an existing VIP and from the order's
     * server time otherwise. Any exception, such as an empty plan list, is caught and logged, and
     * mVipPaySuccess stays set.
     */
    class PayReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            mVipPaySuccess = true;
            try {
                int expireDays = mPriceList.get(mSelectPricePosition).getExpireDays();
                long originTime = UserManager.getUserIsVip() ? UserManager.getVipExpiredTime() : mCurrentTime;
                // Times are in seconds. Example: a 30-day plan adds 30 × 86400 = 2,592,000 to the
                // start time. The long literal keeps the product in long arithmetic.
                long newVipExpiredTime = originTime + expireDays * 86400L;

                // Multiplied by 1000 because DateFormat.format takes milliseconds.
                ZLog.i(TAG, DateFormat.format("yyyy-MM-dd", newVipExpiredTime * 1000).toString());
                UserManager.saveVip(PaymentVipActivity.this, 1);
                UserManager.saveVipExpiredTime(PaymentVipActivity.this, newVipExpiredTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates an order for mPayMethod and mProductId. On code 1 it records the trade number and
     * server time, sends the WeChat pay request for method 1, and one second later shows the
     * confirm dialog whose dismissal runs the order check. Codes 1001 and 1002 offer to log in
     * again, and other codes toast the server's message.
     */
    private void requestCreatePayOrder() {
        showLoadingDialog();
        // An unfinished earlier order request is stopped so that only the newest response drives
        // the dialogs.
        if (mGetOrderRequest != null) {
            if (!mGetOrderRequest.isFinished()) {
                mGetOrderRequest.stopRequest();
            }
        }
        mGetOrderRequest = NetService.getOrderInfo(
                mPayMethod, mProductId, new NetworkUtil.HttpCallback() {
                    @Override
                    public void onServerError() {
                        dismissDialog();
                        GlobalUtil.shortToast(PaymentVipActivity.this, getString(R.string.common_tip_server_error));
                    }

                    @Override
                    public void onNetworkError() {
                        dismissDialog();
                        GlobalUtil.shortToast(PaymentVipActivity.this, getString(R.string.common_tip_network_error));
                    }

                    @Override
                    public void onApiResponse(String body) {
                        dismissDialog();
                        ZLog.i(TAG, body);
                        try {
                            JSONObject jo = new JSONObject(body);
                            JSONObject messageObj = jo.optJSONObject("message");
                            JSONObject dataObj = jo.optJSONObject("data");
                            // A missing code reads as -1, which falls through to the toast branch.
                            int code = messageObj.optInt("code", -1);
                            String userMsg = messageObj.optString("userMsg", getString(R.string.common_tip_data_error));

                            if (code == 1) {
                                PaymentDataBean payData = PaymentDataBean.fromJson(dataObj);
                                mTradeNo = payData.tradeNo;
                                mCurrentTime = payData.currentTime;
                                // The WeChat order block is needed for every pay method here, not
                                // only method 1. Without it the flow stops with a pay error toast
                                // and no confirm dialog.
                                if (payData.orderInfoForWeChat == null) {
                                    GlobalUtil.shortToast(PaymentVipActivity.this, getString(R.string.pay_error));
                                    return;
                                }
                                PaymentDataBean.OrderInfoForWeChat orderInfo = payData.orderInfoForWeChat;
                                // Only method 1 sends a pay request. Other methods go straight to
                                // the confirm dialog.
                                if (mPayMethod == 1) {
                                    if (!ShareWeChatUtil.isWechatInstall(PaymentVipActivity.this)) {
                                        GlobalUtil.shortToast(PaymentVipActivity.this, getString(R.string.wechat_uninstall));
                                        return;
                                    }

                                    // The app id comes from the order and is written into the
                                    // shared Constants field before the API is created and
                                    // registered with it.
                                    Constants.WECHAT_APP_ID = orderInfo.appid;
                                    mIWXApi = WXAPIFactory.createWXAPI(getApplicationContext(), Constants.WECHAT_APP_ID);
                                    mIWXApi.registerApp(Constants.WECHAT_APP_ID);

                                    // Copies each signed field of the server's order into the SDK
                                    // request unchanged.
                                    PayReq req = new PayReq();
                                    req.appId = Constants.WECHAT_APP_ID;
                                    req.partnerId = orderInfo.partnerid;
                                    req.prepayId = orderInfo.prepayid;
                                    req.packageValue = orderInfo.packageMsg;
                                    req.nonceStr = orderInfo.noncestr;
                                    req.timeStamp = orderInfo.timestamp;
                                    req.sign = orderInfo.sign;
                                    mIWXApi.sendReq(req);
                                }

                                // Reset before each new dialog so an earlier pay-again choice does
                                // not carry over.
                                mDialogSelectPaySuccess = true;
                                final CommonPayResultConfirmDialog commonPayResultConfirmDialog = new CommonPayResultConfirmDialog(PaymentVipActivity.this);
                                // Any dismissal, by either button or otherwise, runs the order
                                // check.
                                commonPayResultConfirmDialog.setOnDismissListener(dialog -> {
                                    requestCheckOrderStatus();
                                });
                                commonPayResultConfirmDialog.setOnClickListener(new CommonPayResultConfirmDialog.OnClickListener() {
                                    @Override
                                    public void onCompleteBtnClick(Dialog dialog) {
                                        mDialogSelectPaySuccess = true;
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onPayAgainBtnClick(Dialog dialog) {
                                        mDialogSelectPaySuccess = false;
                                        dialog.dismiss();
                                    }
                                });
                                // Shown after 1000 ms. onDestroy removes pending posts, so the
                                // dialog is not shown once the activity is destroyed.
                                mHandler.postDelayed(() -> {
                                    commonPayResultConfirmDialog.show();
                                }, 1000);

                            } else if (code == 1001) {
                                // Codes 1001 and 1002 both offer the login page and differ only in
                                // the message shown.
                                final CommonReloginDialog commonReloginDialog = new CommonReloginDialog(PaymentVipActivity.this);
                                commonReloginDialog.setContentText(getString(R.string.xiangqing_tip_1001)).show();
                                commonReloginDialog.setOnClickListener(new CommonReloginDialog.OnClickListener() {
                                    @Override
                                    public void onEnsureClick(Dialog dialog) {
                                        dialog.dismiss();
                                        GlobalUtil.openLoginActivity(PaymentVipActivity.this);
                                    }

                                    @Override
                                    public void onCloseClick(Dialog dialog) {
                                        dialog.dismiss();
                                    }
                                });
                            } else if (code == 1002) {
                                final CommonReloginDialog commonReloginDialog = new CommonReloginDialog(PaymentVipActivity.this);
                                commonReloginDialog.setContentText(getString(R.string.xiangqing_tip_1002)).show();
                                commonReloginDialog.setOnClickListener(new CommonReloginDialog.OnClickListener() {
                                    @Override
                                    public void onEnsureClick(Dialog dialog) {
                                        dialog.dismiss();
                                        GlobalUtil.openLoginActivity(PaymentVipActivity.this);
                                    }

                                    @Override
                                    public void onCloseClick(Dialog dialog) {
                                        dialog.dismiss();
                                    }
                                });
                            } else {
                                // Any other code shows the server's userMsg, or the data error
                                // text when the response has none.
                                GlobalUtil.shortToast(PaymentVipActivity.this, userMsg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            GlobalUtil.shortToast(PaymentVipActivity.this, getString(R.string.common_tip_data_error));
                        }
                    }
                });
    }

    /**
     * Asks the server about mTradeNo. If the broadcast already reported payment, it shows the
     * success dialog and saves the server's status when the order is SUCCESS, otherwise VIP status
     * 1. Without the broadcast, the success dialog needs code 1 and order status SUCCESS. Any
     * other order status either shows the failure dialog or creates the order again.
     */
    private void requestCheckOrderStatus() {
        if (TextUtils.isEmpty(mTradeNo)) {
            return;
        }
        showLoadingDialog();
        mCheckOrderRequest = NetService.checkOrderInfo(
                mTradeNo, new NetworkUtil.HttpCallback() {
                    @Override
                    public void onServerError() {
                        dismissDialog();
                        GlobalUtil.shortToast(PaymentVipActivity.this, getString(R.string.common_tip_server_error));
                    }

                    @Override
                    public void onNetworkError() {
                        dismissDialog();
                        GlobalUtil.shortToast(PaymentVipActivity.this, getString(R.string.common_tip_network_error));
                    }

                    @Override
                    public void onApiResponse(String body) {
                        dismissDialog();
                        ZLog.i(TAG, body);
                        try {
                            JSONObject jo = new JSONObject(body);
                            JSONObject messageObj = jo.optJSONObject("message");
                            JSONObject dataObj = jo.optJSONObject("data");
                            int code = messageObj.optInt("code", -1);
                            String userMsg = messageObj.optString("userMsg", getString(R.string.common_tip_data_error));
                            // Missing fields default to an empty status, user status 0 and expiry
                            // 0.
                            String orderStatus = dataObj.optString("orderStatus", "");
                            int userStatus = dataObj.optInt("userStatus", 0);
                            long vipExpiredTime = dataObj.optLong("vipExpiredTime", 0);

                            // A payment reported by the broadcast takes priority over the response
                            // code, so the success dialog appears even when code is not 1.
                            if (mVipPaySuccess) {
                                CommonPaySuccessDialog commonPaySuccessDialog = new CommonPaySuccessDialog(PaymentVipActivity.this);
                                commonPaySuccessDialog.setPayResultSubTitle(getString(R.string.pay_result_success_desc, mPriceList.get(mSelectPricePosition).getName()));
                                commonPaySuccessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        //标记，告知上一个页面，是从哪个页面过来的
                                        if (CategoryActivity.TAG.equals(mComeFromActivityTag)) {
                                            setResult(RESULT_OK);
                                        }
                                        finish();
                                    }
                                });
                                commonPaySuccessDialog.setOnClickListener(new CommonPaySuccessDialog.OnClickListener() {
                                    @Override
                                    public void onEnsureClick(Dialog dialog) {
                                        dialog.dismiss();
                                    }
                                });
                                commonPaySuccessDialog.show();
                                // The dialog is already shown before this check, so dismissing it
                                // still finishes the activity whatever is saved.
                                if (dataObj == null) {
                                    return;
                                }
                                // A SUCCESS order saves the server's user status and expiry,
                                // replacing the expiry PayReceiver computed. Otherwise only VIP
                                // status 1 is saved, and PayReceiver's expiry stays.
                                if ("SUCCESS".equals(orderStatus)) {
                                    UserManager.saveVip(PaymentVipActivity.this, userStatus);
                                    UserManager.saveVipExpiredTime(PaymentVipActivity.this, vipExpiredTime);
                                } else {
                                    UserManager.saveVip(PaymentVipActivity.this, 1);
                                }
                            } else {
                                // Without the broadcast, code 1 with order status SUCCESS is the
                                // only path to the success dialog and to saving the server's VIP
                                // data.
                                if (code == 1) {
                                    if ("SUCCESS".equals(orderStatus)) {
                                        final CommonPaySuccessDialog commonPaySuccessDialog = new CommonPaySuccessDialog(PaymentVipActivity.this);
                                        commonPaySuccessDialog.setPayResultSubTitle(getString(R.string.pay_result_success_desc, mPriceList.get(mSelectPricePosition).getName()));
                                        commonPaySuccessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                //标记，告知上一个页面，是从哪个页面过来的
                                                if (CategoryActivity.TAG.equals(mComeFromActivityTag)) {
                                                    setResult(RESULT_OK);
                                                }
                                                finish();
                                            }
                                        });
                                        commonPaySuccessDialog.setOnClickListener(new CommonPaySuccessDialog.OnClickListener() {
                                            @Override
                                            public void onEnsureClick(Dialog dialog) {
                                                dialog.dismiss();
                                            }
                                        });
                                        commonPaySuccessDialog.show();
                                        UserManager.saveVip(PaymentVipActivity.this, userStatus);
                                        UserManager.saveVipExpiredTime(PaymentVipActivity.this, vipExpiredTime);
                                    } else {
                                        // The order is not paid. After complete, the failure
                                        // dialog offers pay again; after pay again, a new order is
                                        // created at once.
                                        if (mDialogSelectPaySuccess) {
                                            CommonPayFailedDialog commonPayFailedDialog = new CommonPayFailedDialog(PaymentVipActivity.this);
                                            commonPayFailedDialog.setPayResultSubTitle(getString(R.string.pay_result_fail_desc)).show();
                                            commonPayFailedDialog.setOnClickListener(new CommonPayFailedDialog.OnClickListener() {
                                                @Override
                                                public void onPayAgainClick(Dialog dialog) {
                                                    // Starts a fresh order with the current plan and
                                                    // method. The new flow shows its own confirm dialog.
                                                    requestCreatePayOrder();
                                                    dialog.dismiss();
                                                }

                                                @Override
                                                public void onCancelClick(Dialog dialog) {
                                                    dialog.dismiss();
                                                }
                                            });
                                        } else {
                                            requestCreatePayOrder();
                                        }
                                    }
                                } else {
                                    // A code other than 1 only toasts the server message and keeps
                                    // the page open.
                                    GlobalUtil.shortToast(PaymentVipActivity.this, userMsg);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            GlobalUtil.shortToast(PaymentVipActivity.this, getString(R.string.common_tip_data_error));
                        }
                    }
                });
    }

    /**
     * Ends a page request: hides the spinner and toasts any error, using the network error text
     * when the message is empty. The full-page error view is shown only for an error while
     * mPaymentBean is still null, so a failed refresh over a loaded page keeps the page.
     */
    private void onNetworkFinish(boolean error, String msg) {
        showErrorView(error && (mPaymentBean == null));
        mSwipeRefreshLayout.setRefreshing(false);
        if (error) {
            GlobalUtil.shortToast(this, TextUtils.isEmpty(msg) ? getString(R.string.common_tip_network_error) : msg);
        }
    }

    private void showErrorView(boolean error) {
        if (error) {
            mNetworkErrorArea.setVisibility(View.VISIBLE);
        } else {
            mNetworkErrorArea.setVisibility(View.GONE);
        }
    }

    /**
     * Stops all three requests, unregisters the receiver registered in initData, detaches the
     * WeChat API and drops pending handler posts such as the delayed confirm dialog.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPriceDataRequest != null) {
            mPriceDataRequest.stopRequest();
        }
        if (mGetOrderRequest != null) {
            mGetOrderRequest.stopRequest();
        }
        if (mCheckOrderRequest != null) {
            mCheckOrderRequest.stopRequest();
        }
        if (mPayReceiver != null) {
            unregisterReceiver(mPayReceiver);
        }
        if (mIWXApi != null) {
            mIWXApi.detach();
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }
}
