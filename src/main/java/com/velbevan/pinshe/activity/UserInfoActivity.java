/*
 * Shows another user's profile page: the user id comes from the launching intent, the profile is
 * fetched from the server, and the parsed UserInfo fills the bound views. The id is read from the
 * data URI's "userId" query parameter, or else from the "userId" extra, and an empty id closes the
 * activity. While the profile request runs, a skeleton placeholder covers the content container. A
 * reply with code 1 and a "data" object stores mUserInfo, shows the content and starts the
 * portrait download, while other outcomes show the error area, whose reload view repeats the
 * request. The follow button sends a follow or unfollow request and redraws from the updated
 * mUserInfo. Each of the three requests is held in a field so that a new call is ignored while the
 * last one runs, and onDestroy stops all three.
 */
package com.velbevan.pinshe.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;
import com.velbevan.httpmanagerv2.FileDownloader;
import com.velbevan.httpmanagerv2.NetService;
import com.velbevan.httpmanagerv2.NetworkUtil;
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.UserManager;
import com.velbevan.pinshe.ui.CircleImageView;
import com.velbevan.pinshe.util.GlobalUtil;
import com.velbevan.pinshe.util.NumberUtil;
import com.velbevan.pinshe.util.OnClickEvent;
import com.velbevan.pinshe.util.StatusBarUtils;
import com.velbevan.pinshe.util.ZLog;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.json.JSONObject;

/*
 * 用户信息展示页面（非个人）
 */
public class UserInfoActivity extends BaseActivity {

    /**
     * 用户id
     */
    String mUserId = "";

    /**
     * 用户信息
     */
    UserManager.UserInfo mUserInfo;

    //内容container
    @BindView(R.id.userinfo_content_container)
    RelativeLayout mContentContainer;

    //网络请求出错
    @BindView(R.id.network_error_area)
    RelativeLayout mNetworkErrorArea;

    //点击重新加载
    @BindView(R.id.reload)
    View mReload;

    //头布局
    @BindView(R.id.header_title_view_for_userinfoactivity)
    RelativeLayout mHeaderTitleView;

    //后退按钮
    @BindView(R.id.header_back_for_userinfoactivity)
    RelativeLayout mBack;

    //展示个人信息的root view
    @BindView(R.id.personal_info_content)
    View mPersonInfoContainer;

    /**
     * 头像
     */
    @BindView(R.id.portrait_image)
    CircleImageView mPortraitImage;

    //用户昵称
    @BindView(R.id.login_nickname)
    TextView mLoginNickname;

    //用户番号
    @BindView(R.id.login_fanhao)
    TextView mLoginFanHao;

    @BindView(R.id.edit_profile_view)
    RelativeLayout mEditProfileView;

    //编辑个人资料按钮
    @BindView(R.id.edit_profile)
    TextView mEditProfile;

    //用户个性签名
    @BindView(R.id.profile_content)
    TextView mProfileContent;

    //用户个性签名为空提示
    @BindView(R.id.profile_tv_null)
    TextView mProfileNullTv;

    //用户被点赞（关注可行）的数量
    @BindView(R.id.liked_num)
    TextView mLikedNum;

    //关注
    @BindView(R.id.follow_view)
    LinearLayout mFollowView;

    //已关注的用户数量
    @BindView(R.id.follow_num)
    TextView mAttentionNum;

    //粉丝
    @BindView(R.id.fans_view)
    LinearLayout mFansView;

    @BindView(R.id.fans_num)
    TextView mFansNum;

    private SkeletonScreen skeletonScreen;
    private FileDownloader.AsyncFileDownloadRequest mDownloadImgRequest;

    public static final String TAG = UserInfoActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // handleIntent must run before the empty check. finish() only marks the activity to close
        // and does not return from this method, so super.onCreate still runs, which Android
        // requires of every onCreate.
        handleIntent();
        if (TextUtils.isEmpty(mUserId)) {
            finish();
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * The URI query parameter takes priority, and the "userId" extra is used only when the URI
     * gave null or empty. For example, data "...?userId=42" gives "42" whatever the extras hold. A
     * missing extra is turned into "", so mUserId is not null after the fallback, which the
     * equals() calls in inflateViewWithUserData and the follow click rely on.
     */
    void handleIntent() {
        Intent intent = getIntent();
        Uri uri = intent.getData();
        if (uri != null) {
            mUserId = uri.getQueryParameter("userId");
        }
        if (intent != null && TextUtils.isEmpty(mUserId)) {
            mUserId = intent.getStringExtra("userId");
            if (mUserId == null) {
                mUserId = "";
            }
        }
    }

    @Override
    protected void initSubViews() {
        setViewFullScreen();
    }

    @Override
    protected void initData() {
        // On API 23 and above, the header gets a top margin equal to the status bar height, and
        // the info container's existing top margin grows by the same amount, so both sit below the
        // status bar. The casts assume the header's parent is a FrameLayout and the container's
        // parent a RelativeLayout; any other parent in the layout throws ClassCastException.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FrameLayout.LayoutParams marginLayoutParams = (FrameLayout.LayoutParams) mHeaderTitleView.getLayoutParams();
            marginLayoutParams.setMargins(0, StatusBarUtils.getStatusBarHeight(UserInfoActivity.this), 0, 0);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mPersonInfoContainer.getLayoutParams();
            lp.setMargins(lp.leftMargin, lp.topMargin + StatusBarUtils.getStatusBarHeight(UserInfoActivity.this), lp.rightMargin, lp.bottomMargin);
        }

        requestUserInfo();
    }

    /**
     * Needs a non-null mUserInfo. It runs after each successful fetch and again after every follow
     * change, so each branch sets every view state it touches, and a rerun leaves nothing stale
     * from the previous call.
     */
    private void inflateViewWithUserData() {
        mLoginNickname.setText(mUserInfo.nickName);
        mLoginFanHao.setText(getString(R.string.login_id, mUserInfo.psNum));
        requestPortraitImg();
        // The button is first reset to VISIBLE and then hidden only when a logged-in user is
        // viewing their own id, so a rerun cannot leave it hidden for someone else.
        mEditProfile.setVisibility(View.VISIBLE);
        if (UserManager.isUserLogin() && mUserId.equals(UserManager.getUserId())) {//判断是否是自己
            mEditProfile.setVisibility(View.GONE);//自己进自己的主页不显示此按钮
        }

        // An empty signature shows the placeholder text. The real text view is cleared and made
        // INVISIBLE rather than GONE, so it still takes its layout space.
        if (TextUtils.isEmpty(mUserInfo.personalProfile)) {
            String nullString = getString(R.string.user_mainpage_profile_null);
            mProfileNullTv.setText(nullString);
            mProfileContent.setText("");
            mProfileContent.setVisibility(View.INVISIBLE);
            mProfileNullTv.setVisibility(View.VISIBLE);
        } else {
            mProfileContent.setText(mUserInfo.personalProfile);
            mProfileContent.setVisibility(View.VISIBLE);
            mProfileNullTv.setVisibility(View.GONE);
        }

        mLikedNum.setText(NumberUtil.getNumberFormat(mUserInfo.likedNumber));
        mAttentionNum.setText(NumberUtil.getNumberFormat(mUserInfo.attentionNumber));
        mFansNum.setText(NumberUtil.getNumberFormat(mUserInfo.fansNumber));

        // Only the button's look depends on isPaidAttention: a followed background, text and
        // colour, or a follow background with white text.
        if (mUserInfo.isPaidAttention) {//已经关注
            mEditProfile.setBackgroundResource(R.drawable.user_info_followed_btn_bg);
            mEditProfile.setText(R.string.followed);
            mEditProfile.setTextColor(getResources().getColor(R.color.followed_text_color_for_user_center));
        } else {
            mEditProfile.setBackgroundResource(R.drawable.user_info_follow_btn_bg);
            mEditProfile.setText(R.string.follow);
            mEditProfile.setTextColor(getResources().getColor(R.color.white));
        }
    }

    private NetworkUtil.AsyncHttpRequest mUserInfoRequest;

    /**
     * A request that has not finished blocks a new one, so repeated reload taps do not stack up. A
     * fresh skeleton is bound over the content container each time, and each callback hides it
     * before choosing which area to show.
     */
    private void requestUserInfo() {
        if (mUserInfoRequest != null && (!mUserInfoRequest.isFinished())) {
            return;
        }
        mNetworkErrorArea.setVisibility(View.GONE);
        skeletonScreen = Skeleton.bind(mContentContainer)
                .load(R.layout.skeleton_layout_info_page)
                .duration(1000)
                .color(R.color.skeleton_shimmer_color)
                .angle(0)
                .show();

        mUserInfoRequest = NetService.getOtherUserInfo(mUserId, new NetworkUtil.HttpCallback() {
            @Override
            public void onServerError() {
                ZLog.e(TAG, getString(R.string.common_tip_server_error));
                skeletonScreen.hide();
                showErrorArea();
            }

            @Override
            public void onNetworkError() {
                ZLog.e(TAG, getString(R.string.common_tip_network_error));
                skeletonScreen.hide();
                showErrorArea();
            }

            @Override
            public void onApiResponse(String result) {
                ZLog.i(TAG, result);
                skeletonScreen.hide();
                try {
                    JSONObject root = new JSONObject(result);
                    JSONObject msg = root.optJSONObject("message");
                    JSONObject data = root.optJSONObject("data");

                    // The reply is expected to hold {"message":{"code","userMsg"},"data":{...}},
                    // and code 1 means success. A reply without "message" makes msg null, so
                    // optInt throws NullPointerException. The catch below then shows the error
                    // area and the data-error toast, as it does for text that is not JSON.
                    int statusCode = msg.optInt("code", -1);
                    String message = msg.optString("userMsg", "");
                    if (statusCode == 1) {//成功
                        if (data != null) {
                            mUserInfo = UserManager.UserInfo.fromJson(data);
                            showContentArea();
                            inflateViewWithUserData();
                        } else {
                            ZLog.e(TAG, " requestUserInfo failed ");
                            showErrorArea();
                        }
                    } else {
                        // Any code other than 1 shows the error area, but the toast appears only
                        // when the server sent a non-empty userMsg.
                        showErrorArea();
                        if (!TextUtils.isEmpty(message)) {
                            ZLog.e(TAG, " statusCode is :" + statusCode + " message is :" + message);
                            GlobalUtil.shortToast(UserInfoActivity.this, message);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showErrorArea();
                    GlobalUtil.shortToast(UserInfoActivity.this, getString(R.string.common_tip_data_error));
                }
            }
        });
    }


    //下载头像
    private void requestPortraitImg() {
        // A download still in progress blocks a new one. An empty portrait URL shows the app logo
        // instead.
        if (mDownloadImgRequest != null && !mDownloadImgRequest.isFinished()) {
            return;
        }

        String urlStr = mUserInfo.portrait;
        if (!TextUtils.isEmpty(urlStr)) {
            mDownloadImgRequest = FileDownloader.startDownload(urlStr, new FileDownloader.FileDownloadCallback() {
                @Override
                public void onServerError() {
                    ZLog.i(TAG, "onServerError");
                }

                @Override
                public void onNetworkError() {
                    ZLog.i(TAG, "onNetworkError");
                }

                @Override
                public void onResponse(String filePath) {
                    ZLog.i(TAG, filePath);
                    try {
                        // The stream is closed right after decoding. A file that cannot be decoded
                        // gives a null bitmap and falls back to the logo. A missing file and the
                        // download error callbacks are only logged, which leaves the current image
                        // in place.
                        FileInputStream fileInput = new FileInputStream(filePath);
                        Bitmap bm = BitmapFactory.decodeStream(fileInput);
                        try {
                            fileInput.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (bm != null) {
                            mPortraitImage.setImageBitmap(bm);
                        } else {
                            mPortraitImage.setImageResource(R.drawable.icon_logo);
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            mPortraitImage.setImageResource(R.drawable.icon_logo);
        }
    }

    private NetworkUtil.AsyncHttpRequest mCancelOrPayAttentionRequest;

    /**
     * 关注或者取消关注
     */
    private void requestCancelOrPayAttention() {
        if (mCancelOrPayAttentionRequest != null && (!mCancelOrPayAttentionRequest.isFinished())) {
            return;
        }

        // The request asks for the opposite of the local follow state, so true means follow and
        // false means unfollow.
        mCancelOrPayAttentionRequest = NetService.requestFollowOrCancelAttentionUsers(mUserId, !mUserInfo.isPaidAttention, new NetworkUtil.HttpCallback() {
            @Override
            public void onServerError() {
                ZLog.e(TAG, getString(R.string.common_tip_server_error));
            }

            @Override
            public void onNetworkError() {
                ZLog.e(TAG, getString(R.string.common_tip_network_error));
            }

            @Override
            public void onApiResponse(String result) {
                ZLog.i(TAG, result);
                try {
                    JSONObject root = new JSONObject(result);
                    JSONObject msg = root.optJSONObject("message");
                    JSONObject data = root.optJSONObject("data");

                    int statusCode = msg.optInt("code", -1);
                    String message = msg.optString("userMsg", "");
                    // Code 1 flips the local flag. Codes 6000 and 6001 set it to followed or not
                    // followed outright, whatever it was before. For example, with a local false,
                    // a tap sends follow, and a 6000 reply sets true and redraws the button as
                    // followed. Server and network errors in the callbacks above are only logged,
                    // so the button is left unchanged.
                    if (statusCode == 1) {
                        //success
                        mUserInfo.isPaidAttention = !mUserInfo.isPaidAttention;
                        inflateViewWithUserData();
                    } else if (statusCode == 6000) {
                        mUserInfo.isPaidAttention = true;//已关注此用户
                        inflateViewWithUserData();
                    } else if (statusCode == 6001) {
                        mUserInfo.isPaidAttention = false;//未关注此用户
                        inflateViewWithUserData();
                    } else {//error
                        if (!TextUtils.isEmpty(message)) {
                            GlobalUtil.shortToast(UserInfoActivity.this, message);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    GlobalUtil.shortToast(UserInfoActivity.this, getString(R.string.common_tip_data_error));
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Each request that was ever started is stopped, whether or not it has finished, and this
        // happens before super.onDestroy.
        if (mUserInfoRequest != null) {
            mUserInfoRequest.stopRequest();
        }
        if (mCancelOrPayAttentionRequest != null) {
            mCancelOrPayAttentionRequest.stopRequest();
        }
        if (mDownloadImgRequest != null) {
            mDownloadImgRequest.stopRequest();
        }
        super.onDestroy();
    }

    /**
     * The error area and the content container are always toggled as a pair, so exactly one of
     * them is visible after either call.
     */
    private void showErrorArea() {
        mNetworkErrorArea.setVisibility(View.VISIBLE);
        mContentContainer.setVisibility(View.GONE);
    }

    private void showContentArea() {
        mNetworkErrorArea.setVisibility(View.GONE);
        mContentContainer.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initEvent() {
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfoActivity.this.finish();
            }
        });

        // Reload goes through requestUserInfo's in-flight guard, so taps during a running request
        // are ignored.
        mReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestUserInfo();
            }
        });

        mPortraitImage.setOnClickListener(new OnClickEvent() {
            @Override
            public void singleClick(View v) {
                GlobalUtil.openChangePortraitActivity(UserInfoActivity.this, mUserInfo.portrait);
            }
        });

        mLoginNickname.setOnClickListener(new OnClickEvent() {
            @Override
            public void singleClick(View v) {
            }
        });

        mLoginFanHao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user's ID is copied to the clipboard only when it is non-empty, and the
                // toast appears only when clipTextData reports success.
                if (!TextUtils.isEmpty(mUserInfo.psNum)) {
                    boolean isOk = GlobalUtil.clipTextData(UserInfoActivity.this, mUserInfo.psNum);
                    if (isOk) {
                        GlobalUtil.shortToast(UserInfoActivity.this, getString(R.string.copy_fan_hao));
                    }
                }
            }
        });

        mFollowView.setOnClickListener(new OnClickEvent() {
            @Override
            public void singleClick(View v) {
                // The follow view and the fans view open the same activity with the same data and
                // differ only in the last argument: 0 here and 1 for the fans view.
                GlobalUtil.openFollowAndFansActivity(UserInfoActivity.this, mUserId, mUserInfo.nickName, mUserInfo.fansNumber, mUserInfo.attentionNumber, 0);
            }
        });
        mFansView.setOnClickListener(new OnClickEvent() {
            @Override
            public void singleClick(View v) {
                GlobalUtil.openFollowAndFansActivity(UserInfoActivity.this, mUserId, mUserInfo.nickName, mUserInfo.fansNumber, mUserInfo.attentionNumber, 1);
            }
        });
        mEditProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login check comes before the self check. The self check repeats the rule
                // that hides this button on the user's own page, in case the button is still
                // showing.
                if (!UserManager.isUserLogin()) {
                    GlobalUtil.shortToast(UserInfoActivity.this, getString(R.string.common_login_first));
                    GlobalUtil.openLoginActivity(UserInfoActivity.this, TAG);
                    return;
                }

                if (mUserId.equals(UserManager.getUserId())) {
                    GlobalUtil.shortToast(UserInfoActivity.this, getString(R.string.user_center_cannot_guanzhu_self));
                    return;
                }
                requestCancelOrPayAttention();//关注或者取消关注
            }
        });
    }

    @Override
    protected int intView() {
        // The layout id returned here must contain every id that UserInfoActivity_ViewBinding
        // looks up.
        return R.layout.userinfo_activity_layout;
    }
}
