/*
 * Shows one appraiser's profile, fetched by the id passed in the launching intent, and lets the
 * user open an appraisal order, view the avatar full size or share the profile as a WeChat
 * mini-program card. handleIntent fills appraiserId and price before any view work, initData
 * starts requestAppraiserDetail, and the response callback builds appraiserDetail and hands it to
 * fillViewData. Until that object exists, the order, avatar and share actions refuse to run.
 * fillViewData also caches the loaded avatar bitmap in mSourceBitmap, which the enlarged avatar
 * and the share thumbnail reuse.
 */
package com.velbevan.pinshe.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velbevan.httpmanagerv2.NetService;
import com.velbevan.httpmanagerv2.NetworkUtil;
import com.velbevan.image_loader.ImageLoaderManager;
import com.velbevan.pinshe.Constants;
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.UserManager;
import com.velbevan.pinshe.bean.AppraiserDetail;
import com.velbevan.pinshe.bean.AppraiserOrderData;
import com.velbevan.pinshe.util.GlobalUtil;
import com.velbevan.pinshe.util.ImageUtils;
import com.velbevan.pinshe.util.ToastUtils;
import com.velbevan.pinshe.util.ZLog;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class AppraiserDetailActivity extends BaseActivity {

    private static final String TAG = "AppraiserDetailActivity";

    /**
     * Stays null when the intent has no "appraiserId" extra, and initData then goes straight to
     * the error view.
     */
    private String appraiserId;
    /**
     * Fee passed in by the caller, 0.0 when the "price" extra is absent; it is only forwarded into
     * the order data and never shown here.
     */
    private double price;
    /**
     * Null until the first successful response. The error callbacks use this to choose between the
     * full error page (nothing loaded yet) and a toast that keeps the old content on screen.
     */
    private AppraiserDetail appraiserDetail = null;

    private SwipeRefreshLayout mSwipeRefresh;
    private NestedScrollView mNestedScrollView;

    private TextView mHeaderTitle;
    private TextView mReload;

    private LinearLayout mShowContentView;
    private RelativeLayout mNetworkError;

    private ImageView ivAvatar, ivAvatarLarge, ivTag;
    private TextView tvName, tvAvgTimes, tvDesc, tvTitle, tvDetailInfo;
    private RelativeLayout rlInvite;
    private TextView tvAppraise;
    private View mShareBtn;

    IWXAPI mIWXApi;
    NetworkUtil.AsyncHttpRequest mRequest;
    /**
     * Set asynchronously by the image loader once the circular avatar loads; it stays null until
     * then, so readers fall back to loading by URL or to the bundled logo.
     */
    Bitmap mSourceBitmap = null;



    @Override
    protected int intView() {
        return R.layout.activity_appraiser_detail_info;
    }

    @Override
    protected void initSubViews() {
        // Runs first so appraiserId and price are set before initData reads them.
        handleIntent();
        mSwipeRefresh = findViewById(R.id.swipe_refresh);
        // Pull-to-refresh is switched off; the layout is only used for its loading spinner, driven
        // by setRefreshing.
        mSwipeRefresh.setEnabled(false);

        mNestedScrollView = findViewById(R.id.nest_scrollview);

        mHeaderTitle = findViewById(R.id.header_title);

        mShareBtn = findViewById(R.id.header_right_iv);
        mShareBtn.setVisibility(View.VISIBLE);

        mShowContentView = findViewById(R.id.show_content_area);
        mNetworkError = findViewById(R.id.network_error_area);
        mReload = findViewById(R.id.reload);

        ivAvatar = findViewById(R.id.iv_avatar);
        ivAvatarLarge = findViewById(R.id.iv_avatar_large);
        ivTag = findViewById(R.id.iv_tag);
        tvName = findViewById(R.id.tv_name);
        tvAvgTimes = findViewById(R.id.tv_avgtimes);
        tvDesc = findViewById(R.id.tv_desc);
        tvTitle = findViewById(R.id.tv_title);
        tvDetailInfo = findViewById(R.id.tv_detail);
        rlInvite = findViewById(R.id.rl_invite);
        tvAppraise = findViewById(R.id.tv_appraise_now);
    }

    /**
     * Relies on the views found in initSubViews. Both panels are hidden while the spinner runs, so
     * neither stale content nor the error page shows during the first load.
     */
    @Override
    protected void initData() {
        mHeaderTitle.setText("鉴定师详情");
        if (!TextUtils.isEmpty(appraiserId)) {
            mNetworkError.setVisibility(View.GONE);
            mShowContentView.setVisibility(View.GONE);
            mSwipeRefresh.setRefreshing(true);

            requestAppraiserDetail();
        } else {
            showNetworkErrorView();
        }
    }

    private void requestAppraiserDetail() {

        // Stops an unfinished earlier request so that only the latest call's callback updates the
        // screen, for example after a quick double tap on reload.
        if (mRequest != null && !mRequest.isFinished()) {
            mRequest.stopRequest();
        }

        mRequest = NetService.appraiserDetail(appraiserId, new NetworkUtil.HttpCallback() {

            @Override
            public void onServerError() {
                mSwipeRefresh.setRefreshing(false);
                if (appraiserDetail == null) {
                    showNetworkErrorView();
                } else {
                    GlobalUtil.shortToast(AppraiserDetailActivity.this, AppraiserDetailActivity.this.getString(R.string.common_tip_server_error));
                }
            }

            @Override
            public void onNetworkError() {
                mSwipeRefresh.setRefreshing(false);
                if (appraiserDetail == null) {
                    showNetworkErrorView();
                } else {
                    GlobalUtil.shortToast(AppraiserDetailActivity.this, AppraiserDetailActivity.this.getString(R.string.common_tip_network_error));
                }

            }

            @Override
            public void onApiResponse(String response) {
                mSwipeRefresh.setRefreshing(false);
                ZLog.i(TAG, response);
                JSONObject responseJSON = null;
                try {
                    responseJSON = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (responseJSON == null) {
                    GlobalUtil.shortToast(AppraiserDetailActivity.this, AppraiserDetailActivity.this.getString(R.string.common_tip_data_error));
                    return;
                }

                JSONObject message = responseJSON.optJSONObject("message");
                if (message == null) {
                    GlobalUtil.shortToast(AppraiserDetailActivity.this, AppraiserDetailActivity.this.getString(R.string.common_tip_data_error));
                    return;
                }
                int code = message.optInt("code", -1);

                // The server marks success with code 1; a missing code reads as -1 and takes the
                // failure branch.
                if (code == 1) {
                    // The content panel is shown before data is checked, so a success reply
                    // without "data" leaves an empty panel with no toast.
                    showContentView();
                    JSONObject data = responseJSON.optJSONObject("data");
                    if (data == null) {
                        return;
                    }
                    appraiserDetail = new AppraiserDetail();
                    // optString gives "" for missing keys, so every field is non-null even when
                    // the server omits it.
                    appraiserDetail.appraiserId = data.optString("appraiserId");
                    appraiserDetail.nickName = data.optString("nickName");
                    appraiserDetail.portrait = data.optString("portrait");
                    appraiserDetail.identity = data.optString("identity");
                    appraiserDetail.avgTimes = data.optString("avgTimes");
                    appraiserDetail.categoryNames = data.optString("categoryNames");
                    appraiserDetail.feature = data.optString("feature");
                    appraiserDetail.qualification = data.optString("qualification");
                    appraiserDetail.description = data.optString("description");

                    fillViewData();
                } else {
                    // Shows the server's "userMsg" when present, otherwise the generic data-error
                    // text.
                    String msg = message.optString("userMsg", AppraiserDetailActivity.this.getString(R.string.common_tip_data_error));
                    GlobalUtil.shortToast(AppraiserDetailActivity.this, msg);
                }
            }
        });
    }

    @Override
    protected void initEvent() {
        addFinishActionTo(R.id.header_back);

        mSwipeRefresh.setOnRefreshListener(() -> {
            mSwipeRefresh.setRefreshing(true);

            requestAppraiserDetail();
        });

        mReload.setOnClickListener(view -> {
            mSwipeRefresh.setRefreshing(true);
            requestAppraiserDetail();
        });

        // Opens the invite screen; it does not depend on the appraiser data having loaded.
        rlInvite.setOnClickListener(view -> {
            GlobalUtil.openInviteRebateActivity(this);
        });

        tvAppraise.setOnClickListener(view -> {
            if (appraiserDetail == null) {
                ToastUtils.showShort("数据还未返回，请耐心等候");
                return;
            }

            // Copies the id, portrait and name from the loaded detail and the fee from the intent,
            // then lets GlobalUtil continue the order flow with them.
            AppraiserOrderData data = new AppraiserOrderData();
            data.appraiserId = appraiserDetail.appraiserId;
            data.appraiserIcon = appraiserDetail.portrait;
            data.appraiserName = appraiserDetail.nickName;
            data.appraiserFee = price;
            GlobalUtil.findAppraiserVersedCategories(this, data);
        });

        ivAvatar.setOnClickListener(view -> {
            if (appraiserDetail == null) {
                ToastUtils.showShort("数据还未返回，请耐心等候");
                return;
            }

            // Prefers the bitmap already decoded for the small avatar, so the large view needs no
            // second download when the first load has finished.
            ivAvatarLarge.setVisibility(View.VISIBLE);
            if (mSourceBitmap != null) {
                ivAvatarLarge.setImageBitmap(mSourceBitmap);
            } else {
                ImageLoaderManager.getInstance().displayImageForView(ivAvatarLarge, appraiserDetail.portrait);
            }
        });

        ivAvatarLarge.setOnClickListener(view -> {
            // 点击大图后隐藏
            if (ivAvatarLarge.getVisibility() == View.VISIBLE) {
                ivAvatarLarge.setVisibility(View.GONE);
            }
        });

        mShareBtn.setOnClickListener(view -> {
            if (appraiserDetail == null || TextUtils.isEmpty(appraiserDetail.appraiserId)) {
                GlobalUtil.shortToast(this, getString(R.string.common_tip_network_error));
                return;
            }

            // The API object is created and registered on every tap, so sharing does not depend on
            // any earlier setup in this screen.
            mIWXApi = WXAPIFactory.createWXAPI(getApplicationContext(), Constants.WECHAT_APP_ID);
            mIWXApi.registerApp(Constants.WECHAT_APP_ID);
            // 小程序消息对象
            WXMiniProgramObject miniProgram = new WXMiniProgramObject();
            // 兼容低版本的网页链接
            miniProgram.webpageUrl = Constants.WECHAT_BASE_USER_WEB_URL;
            // 小程序原始id
            miniProgram.userName = Constants.WECHAT_BASE_USER_NAME;
            // 小程序页面路径，带上参数
            miniProgram.path = Constants.WECHAT_PAGE_PATH_SHARE_JIANDINGSHI + "?userId=" + UserManager.getUserId() + "&appraiserId=" + appraiserDetail.appraiserId;
            WXMediaMessage msg = new WXMediaMessage(miniProgram);
            msg.title = "优鉴平台鉴定师-" + appraiserDetail.nickName + "，点我提交鉴定";
            msg.description = "优鉴奢侈品鉴定";

            // Uses the avatar when it has loaded, otherwise the bundled mini-program logo, so a
            // thumbnail is always attached.
            Bitmap thumbBitmap = mSourceBitmap != null ? mSourceBitmap :
                    BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.icon_share_mini_logo);
            // Scales to a fixed 460 by 460 square with filtering before JPEG encoding, whatever
            // the source size.
            Bitmap resultBm = Bitmap.createScaledBitmap(thumbBitmap, 460, 460, true);
            byte[] thumbData = ImageUtils.bmpToJPGByteArray(resultBm, true);
            // 小程序消息封面图片
            msg.thumbData = thumbData;
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = "";
            // 分享到会话
            req.scene = SendMessageToWX.Req.WXSceneSession;
            req.message = msg;
            mIWXApi.sendReq(req);
        });
    }

    /**
     * Safe to call only after a successful parse. The avatar callback fills mSourceBitmap later,
     * so it may still be null right after this returns.
     */
    private void fillViewData() {
        if (appraiserDetail == null) {
            return;
        }
        ImageLoaderManager.getInstance().displayImageForCircle(ivAvatar, appraiserDetail.portrait,
                new ImageLoaderManager.onSourceBitmapCallback(){
            @Override
            public void onSourceBitmapGetted(Bitmap lSourceBitmap) {
                mSourceBitmap = lSourceBitmap;
            }
        });

        // Picks tag icon, title text, background and text colour from identity. Any value other
        // than the two known ones, including an empty string, gets the transparent tag and the
        // platform styling.
        if (TextUtils.equals("PLATFORM_COOPERATION", appraiserDetail.identity)) {
            //平台鉴定师
            ivTag.setImageResource(R.drawable.icon_cooperation_detail_tag);
            tvTitle.setText("平台鉴定师");
            tvTitle.setBackgroundResource(R.drawable.bg_appraiser_co_title);
            tvTitle.setTextColor(Color.parseColor("#FFFFFF"));
        } else if (TextUtils.equals("PLATFORM_COOPERATION_MAJOR", appraiserDetail.identity)) {
            //专家鉴定师
            ivTag.setImageResource(R.drawable.icon_expert_detail_tag);
            tvTitle.setText("专家鉴定师");
            tvTitle.setBackgroundResource(R.drawable.bg_appraiser_zhuanjia_title);
            tvTitle.setTextColor(Color.parseColor("#513200"));
        } else {
            ivTag.setImageResource(R.drawable.transparent);
            tvTitle.setText("平台鉴定师");
            tvTitle.setBackgroundResource(R.drawable.bg_appraiser_platform_title);
            tvTitle.setTextColor(Color.parseColor("#F9C844"));
        }

        tvName.setText(appraiserDetail.nickName);
        tvAvgTimes.setText("平均用时：" + appraiserDetail.avgTimes);
        tvDesc.setText(appraiserDetail.description);
        tvDetailInfo.setText(appraiserDetail.qualification);
    }

    private void handleIntent() {
        Intent intent = getIntent();
        // The hasExtra check keeps appraiserId null, not empty, when the key is absent.
        if (intent.hasExtra("appraiserId")) {
            appraiserId = intent.getStringExtra("appraiserId");
        }
        price = intent.getDoubleExtra("price", 0.00);
    }

    private void showNetworkErrorView() {
        mShowContentView.setVisibility(View.GONE);
        mNetworkError.setVisibility(View.VISIBLE);
    }

    private void showContentView() {
        mShowContentView.setVisibility(View.VISIBLE);
        mNetworkError.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        // Drops the cached bitmap reference and cancels a pending request, so no callback updates
        // the views of a finished activity.
        mSourceBitmap = null;
        if (mRequest != null && !mRequest.isFinished()) {
            mRequest.stopRequest();
            mRequest = null;
        }
        super.onDestroy();
    }
}
