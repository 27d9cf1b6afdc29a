/*
 * Shows the invite-rebate page: it loads invite data from the server, draws the rebate image,
 * friend count, coupon amount and a row of helper slots, and lets the user invite friends or
 * reopen the invite by sharing a WeChat mini-program card. Each page load goes through
 * requestInvitePage, whose callback stores the parsed InviteInfo in mInfo and then calls
 * showViewWithData. The button clicks call requestInvite; when it succeeds it builds and sends the
 * share request, and for REOPEN it also reloads the page. mInfo is null until the first successful
 * load, and every error path checks it to choose between the full-screen error area and a toast
 * that keeps the old content.
 */
package com.velbevan.pinshe.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.velbevan.httpmanagerv2.NetService;
import com.velbevan.httpmanagerv2.NetworkUtil;
import com.velbevan.pinshe.Constants;
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.UserManager;
import com.velbevan.pinshe.bean.InviteInfo;
import com.velbevan.pinshe.bean.PersonInfo;
import com.velbevan.pinshe.ui.CircleImageView;
import com.velbevan.pinshe.util.GlobalUtil;
import com.velbevan.pinshe.util.ImageUtils;
import com.velbevan.pinshe.util.ShareWeChatUtil;
import com.velbevan.pinshe.util.ZLog;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteRebateActivity extends BaseActivity {

    public static final String TAG = "InviteRebateActivity";

    /**
     * Cache of inflated helper-slot views, indexed by slot position and reused across refreshes;
     * each view carries its ViewHolder as its tag. Entries are only ever appended, never removed.
     */
    List<View> mHelpUserViewList = new ArrayList<>();

    private TextView mHeaderTitle;

    private SwipeRefreshLayout mSwipeRefresh;
    private RelativeLayout mNetworkError;
    private TextView mReload;

    private ImageView mRebateImg;
    private TextView mCount;
    private TextView mAmount;
    private LinearLayout mHelpPersonList;
    private TextView mInviteFriendOrAppraisal;
    private TextView mInviteReopen;

    private InviteInfo mInfo;
    /**
     * Value of the "from" intent extra, or null when absent; the invite button compares it with
     * PublishActivity.TAG to decide whether to return a result or open other screens.
     */
    private String mComeFrom;

    /**
     * Types passed to requestInvite. They are only compared inside the callback, where REOPEN adds
     * a page reload; the network call itself receives no type.
     */
    private static String INVITE = "INVITE";
    private static String REOPEN = "REOPEN";

    /**
     * Handle of the most recently started request; requestInvite writes to this same field, so it
     * holds whichever request, page or invite, was started last.
     */
    NetworkUtil.AsyncHttpRequest mRequestInvitePage;

    IWXAPI mIWXApi;

    @Override
    protected int intView() {
        return R.layout.activity_invite_rebate;
    }

    private void handleIntent() {

        Intent intent = getIntent();

        if(intent != null) {
            if(intent.hasExtra("from")) {
                mComeFrom = intent.getStringExtra("from");
            }
        }

    }

    @Override
    protected void initSubViews() {

        // Must run before the click handlers can fire, because they read mComeFrom.
        handleIntent();

        mHeaderTitle = (TextView) findViewById(R.id.header_title);
        mSwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);

        mRebateImg = (ImageView) findViewById(R.id.invite_rebate_img);
        mCount = (TextView) findViewById(R.id.invite_person_count);
        mAmount = (TextView) findViewById(R.id.invite_coupon_amount);
        mHelpPersonList = (LinearLayout) findViewById(R.id.person_list);
        mInviteFriendOrAppraisal = (TextView) findViewById(R.id.invite_friend_or_appraisal);
        mInviteReopen = (TextView) findViewById(R.id.invite_reopen);

        mNetworkError = (RelativeLayout) findViewById(R.id.network_error_area);
        mReload = (TextView) findViewById(R.id.reload);

    }

    @Override
    protected void initData() {
        mHeaderTitle.setText(R.string.invite_rebate_title);

        // Hide the error area and show the spinner before the first load, so the screen shows
        // loading rather than a stale error.
        mNetworkError.setVisibility(View.GONE);

        mSwipeRefresh.setRefreshing(true);

        requestInvitePage();
    }

    @Override
    protected void initEvent() {
        addFinishActionTo(R.id.header_back);

        mSwipeRefresh.setOnRefreshListener(() -> {
            mSwipeRefresh.setRefreshing(true);
            requestInvitePage();
        });

        mReload.setOnClickListener(v -> {
            mSwipeRefresh.setRefreshing(true);
            requestInvitePage();
        });

        mInviteFriendOrAppraisal.setOnClickListener(v -> {

            // The login check comes first: a logged-out user is sent to login whether or not page
            // data has arrived.
            if(!UserManager.isUserLogin()) {

                GlobalUtil.openLoginActivity(InviteRebateActivity.this, TAG);

            } else if(mInfo != null) {// 页面数据返回前不响应

                if(InviteInfo.INVITED.equals(mInfo.status)) {//已参加邀请

                    // When opened from the publish screen, RESULT_OK is returned and the activity
                    // finishes so the caller can continue. Otherwise the main screen is opened and
                    // then the category screen.
                    if(!PublishActivity.TAG.equals(mComeFrom)) {

                        GlobalUtil.openMainActivity(InviteRebateActivity.this);

                        GlobalUtil.openFenleiActivity(InviteRebateActivity.this);

                    } else {

                        setResult(RESULT_OK);

                        finish();
                    }

                } else {

                    showLoadingDialog();

                    requestInvite(INVITE);
                }

            }

        });

        // Unlike the other button there is no login or mInfo check here; the button is visible
        // only when showViewWithData has seen status INVITED.
        mInviteReopen.setOnClickListener(v -> {

            showLoadingDialog();

            requestInvite(REOPEN);
        });

    }

    private void showNetworkErrorView() {
        mNetworkError.setVisibility(View.VISIBLE);
    }

    private void showContentView() {
        mNetworkError.setVisibility(View.GONE);
    }

    /**
     * Renders mInfo into the views and does nothing while mInfo is null. Helper slots are rebuilt
     * on each call from the cached item views.
     */
    private void showViewWithData() {

        if(mInfo != null) {

            //加载返利图片
            Glide.with(this).load(mInfo.image).into(mRebateImg);

            mCount.setText(String.valueOf(mInfo.friendsCount));

            mAmount.setText(GlobalUtil.getPriceStrValue(mInfo.couponAmount));

            if(InviteInfo.INVITED.equals(mInfo.status)) {
                mInviteFriendOrAppraisal.setText(R.string.invite_go_to_appraisal);
                mInviteReopen.setVisibility(View.VISIBLE);
            } else {
                mInviteFriendOrAppraisal.setText(R.string.invite_friend);
                mInviteReopen.setVisibility(View.GONE);
            }

            // Cached item views are added again below, and adding a view that still has a parent
            // throws IllegalStateException, so the old children must be detached first.
            if(mHelpPersonList.getChildCount() > 0) {
                mHelpPersonList.removeAllViews();
            }

            // One slot is drawn per friendsCount. The first helpUsers.size() slots show real
            // helpers and the rest show placeholders. Example: friendsCount 3 with one helper
            // gives slot 0 bindData and slots 1 and 2 bindNullData.
            for(int i = 0; i< mInfo.friendsCount ; i++) {

                int helpUserCount = 0;

                if(mInfo.helpUsers != null) {
                    helpUserCount = mInfo.helpUsers.size();
                }

                // A cached view is rebound rather than inflated again. Its holder keeps the total
                // count it was created with, which drives the line layout.
                if(mHelpUserViewList.size() > i) {//已经解析过的

                    if(helpUserCount - 1 >= i) {

                        ViewHolder holder = (ViewHolder) mHelpUserViewList.get(i).getTag();
                        holder.bindData(mInfo.helpUsers.get(i), i);

                    } else {

                        ViewHolder holder = (ViewHolder) mHelpUserViewList.get(i).getTag();
                        holder.bindNullData(i);

                    }

                } else {//没有解析过则新建条目

                    View itemView = LayoutInflater.from(this).inflate(R.layout.item_help_friend, null);
                    ViewHolder holder = new ViewHolder(InviteRebateActivity.this, itemView, mInfo.friendsCount);

                    if(helpUserCount - 1 >= i) {

                        holder.bindData(mInfo.helpUsers.get(i), i);

                    } else {

                        holder.bindNullData(i);

                    }

                    itemView.setTag(holder);
                    mHelpUserViewList.add(itemView);

                }

                // Weight 1F gives each slot an equal share of the spare space along the row's
                // orientation.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1F);

                mHelpPersonList.addView(mHelpUserViewList.get(i), params);

            }

        }

    }

    /**
     * Loads the page data. On server error, failure code or bad JSON, it shows the error area if
     * nothing is loaded yet and otherwise shows a toast over the old content. A network error with
     * existing data only stops the spinner.
     */
    private void requestInvitePage() {

        mRequestInvitePage = NetService.requestInvitePage(new NetworkUtil.HttpCallback() {

            @Override
            public void onServerError() {

                mSwipeRefresh.setRefreshing(false);

                if(mInfo == null) {
                    showNetworkErrorView();
                } else {
                    GlobalUtil.shortToast(InviteRebateActivity.this, getString(R.string.common_tip_server_error));
                }

            }

            @Override
            public void onNetworkError() {

                mSwipeRefresh.setRefreshing(false);

                if(mInfo == null) {
                    showNetworkErrorView();
                }

            }

            @Override
            public void onApiResponse(String response) {

                mSwipeRefresh.setRefreshing(false);

                ZLog.i(TAG, response);

                try {
                    JSONObject result = new JSONObject(response);

                    JSONObject message = result.getJSONObject("message");

                    int code = message.optInt("code", -1);

                    // A missing "code" defaults to -1 and falls into the failure branch.
                    if(code == 1) {//成功

                        showContentView();

                        // A missing "data" object makes getJSONObject throw, which is handled by
                        // the catch block below instead of clearing mInfo.
                        mInfo = InviteInfo.fromJson(result.getJSONObject("data"));

                        showViewWithData();

                    } else {//失败

                        if(mInfo == null) {

                            showNetworkErrorView();

                        } else {
                            String userMsg = message.optString("userMsg", getString(R.string.common_tip_data_error));

                            GlobalUtil.shortToast(InviteRebateActivity.this, userMsg);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                    if(mInfo == null) {

                        showNetworkErrorView();

                    } else {
                        GlobalUtil.shortToast(InviteRebateActivity.this, getString(R.string.common_tip_data_error));
                    }
                }
            }

        });

    }

    /**
     * Sends the invite or reopen request and, on code 1, shares the mini-program card to a WeChat
     * chat. The loading dialog is dismissed first in every callback. A network error here shows
     * the error area even when content is already loaded.
     */
    private void requestInvite(String inviteType) {

        mRequestInvitePage = NetService.requestInvite(new NetworkUtil.HttpCallback() {

            @Override
            public void onServerError() {

                dismissDialog();

                GlobalUtil.shortToast(InviteRebateActivity.this, getString(R.string.common_tip_server_error));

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
                    JSONObject result = new JSONObject(response);

                    JSONObject message = result.getJSONObject("message");

                    int code = message.optInt("code", -1);

                    if(code == 1) {//成功

                        // The reload runs before the WeChat install check, so the page refreshes
                        // even when sharing is then abandoned.
                        if(REOPEN.equals(inviteType)) {
                            requestInvitePage();
                        }

                        if(!ShareWeChatUtil.isWechatInstall(InviteRebateActivity.this)) {

                            GlobalUtil.shortToast(InviteRebateActivity.this, getString(R.string.wechat_uninstall));
                            return;
                        }

                        // The API object is created and registered with the app id on each
                        // successful request, just before it is used.
                        mIWXApi = WXAPIFactory.createWXAPI(getApplicationContext(), Constants.WECHAT_APP_ID);

                        mIWXApi.registerApp(Constants.WECHAT_APP_ID);

                        // The card opens the invitation page with the current user's id appended
                        // as a userId query parameter.
                        WXMiniProgramObject miniProgram = new WXMiniProgramObject();

                        //低版本微信打开分享的小程序走的webpageUrl
                        miniProgram.webpageUrl = Constants.WECHAT_BASE_USER_WEB_URL;
                        //微信小程序的原始id
                        miniProgram.userName = Constants.WECHAT_BASE_USER_NAME;
                        //点击分享链接打开小程序后的页面，
                        miniProgram.path = Constants.WECHAT_PAGE_PATH_INVITATION + "?userId=" + UserManager.getUserId();

                        WXMediaMessage wxMessage = new WXMediaMessage(miniProgram);

                        wxMessage.title = "助我获得奢侈品鉴定机会，快来帮我点一下～";//微信小程序分享标题

                        wxMessage.description = "识上奢侈品鉴定";//微信小程序分享描述

                        Bitmap bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(),
                                R.drawable.icon_share_mini_logo);

                        // The share thumbnail is a fixed 420×336 copy; the decoded original is
                        // recycled straight away because only the scaled copy is used after this.
                        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 420, 336, true);

                        bitmap.recycle();

                        wxMessage.thumbData = ImageUtils.bmpToByteArray(scaledBitmap, true);

                        SendMessageToWX.Req req = new SendMessageToWX.Req();

                        req.transaction = "";

                        // WXSceneSession targets a chat conversation rather than the timeline or
                        // favourites.
                        req.scene = SendMessageToWX.Req.WXSceneSession;

                        req.message = wxMessage;

                        mIWXApi.sendReq(req);

                    } else {//失败

                            String userMsg = message.optString("userMsg", getString(R.string.common_tip_data_error));

                            GlobalUtil.shortToast(InviteRebateActivity.this, userMsg);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                    GlobalUtil.shortToast(InviteRebateActivity.this, getString(R.string.common_tip_data_error));
                }
            }

        });

    }

    /**
     * Binds one helper-slot item. mCount is the total number of slots and sets which connector
     * lines show: the first slot hides its left line, the last hides its right line, and a single
     * slot hides both.
     */
    class ViewHolder {

        private Context mContext;

        private CircleImageView mPortrait;
        private ImageView mCircleImg;
        private TextView mNickName;

        private View mRightLine;
        private View mLeftLine;

        private ImageView mStatus;

        private int mCount;

        public ViewHolder(Context context, View itemView, int totalCount) {
            mContext = context;

            mCount = totalCount;

            mPortrait = (CircleImageView) itemView.findViewById(R.id.portrait_normal);

            mCircleImg = (ImageView) itemView.findViewById(R.id.im_pic_circle);

            mNickName = (TextView) itemView.findViewById(R.id.user_nickname);

            mRightLine = itemView.findViewById(R.id.right_line);

            mLeftLine = itemView.findViewById(R.id.left_line);

            mStatus = (ImageView) itemView.findViewById(R.id.status_bar);

        }

        /**
         * Draws an empty slot: the default portrait, the circle overlay hidden, the status text
         * and icon, and every visible line in the normal colour.
         */
        void bindNullData(int position) {

            if(mCount == 1) {
                mLeftLine.setVisibility(View.GONE);
                mRightLine.setVisibility(View.GONE);
            } else {
                if(position == 0) {

                    mLeftLine.setVisibility(View.GONE);
                    mRightLine.setVisibility(View.VISIBLE);
                    mRightLine.setBackgroundResource(R.color.invite_normal);

                } else if(position == mCount - 1) {
                    mRightLine.setVisibility(View.GONE);
                    mLeftLine.setVisibility(View.VISIBLE);
                    mLeftLine.setBackgroundResource(R.color.invite_normal);
                } else {
                    mLeftLine.setVisibility(View.VISIBLE);
                    mRightLine.setVisibility(View.VISIBLE);
                    mLeftLine.setBackgroundResource(R.color.invite_normal);
                    mRightLine.setBackgroundResource(R.color.invite_normal);
                }
            }

            mPortrait.setImageResource(R.drawable.invite_normal_portrait);

            mCircleImg.setVisibility(View.GONE);

            mNickName.setText(R.string.invite_friend_status);
            mStatus.setImageResource(R.drawable.invite_normal);

        }

        /**
         * Draws a slot filled by a helper. Line colours come from the outer activity's
         * mInfo.helpUsers. Slots before the last helper get both lines in the success colour, and
         * the last helper's slot is success on the left and normal on the right. Example: with two
         * helpers among four slots, slot 0 is success on both sides and slot 1 is success on the
         * left and normal on the right.
         */
        void bindData(PersonInfo info, int position) {

            if(mCount == 1) {
                mLeftLine.setVisibility(View.GONE);
                mRightLine.setVisibility(View.GONE);
            } else {
                if(position == 0) {

                    mLeftLine.setVisibility(View.GONE);
                    mRightLine.setVisibility(View.VISIBLE);

                } else if(position == mCount - 1) {
                    mRightLine.setVisibility(View.GONE);
                    mLeftLine.setVisibility(View.VISIBLE);
                } else {
                    mLeftLine.setVisibility(View.VISIBLE);
                    mRightLine.setVisibility(View.VISIBLE);
                }
            }

            if(mInfo != null && mInfo.helpUsers != null) {

                if(position < mInfo.helpUsers.size() - 1) {
                    mLeftLine.setBackgroundResource(R.color.invite_success);
                    mRightLine.setBackgroundResource(R.color.invite_success);
                } else if(position == mInfo.helpUsers.size() - 1) {
                    mLeftLine.setBackgroundResource(R.color.invite_success);
                    mRightLine.setBackgroundResource(R.color.invite_normal);
                }

            }

            // The default portrait is shown while the image loads and also when loading fails.
            Glide.with(mContext).load(info.portrait).placeholder(R.drawable.invite_normal_portrait).error(R.drawable.invite_normal_portrait).into(mPortrait);

            mCircleImg.setVisibility(View.VISIBLE);

            mNickName.setText(info.nickName);
            mStatus.setImageResource(R.drawable.invite_succuss);

        }

    }

}
