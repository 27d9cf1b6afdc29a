/*
 * Shows the user's profile screen (nickname, ID, portrait, profile text and liked/follow/fans
 * counts) from stored user info, and refreshes it from the server. onCreateView inflates and binds
 * the views, then onActivityCreated runs initData before initEvent. initData registers a
 * preference-change listener and an "icon" broadcast receiver, turns the spinner on, draws the
 * cached data, and requests fresh user info. A successful response is handed to UserManager and
 * the screen is redrawn through showXMLData. Most click handlers open the login screen when no
 * user is logged in. onDestroy unregisters the receiver and listener and stops any pending
 * requests.
 */
package com.velbevan.pinshe.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.velbevan.httpmanagerv2.FileDownloader;
import com.velbevan.httpmanagerv2.NetService;
import com.velbevan.httpmanagerv2.NetworkUtil;
import com.velbevan.pinshe.Constants;
import com.velbevan.pinshe.MyApplication;
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.UserManager;
import com.velbevan.pinshe.ui.CircleImageView;
import com.velbevan.pinshe.ui.ZFSwipeRefreshLayout;
import com.velbevan.pinshe.util.GlobalUtil;
import com.velbevan.pinshe.util.NumberUtil;
import com.velbevan.pinshe.util.OnClickEvent;
import com.velbevan.pinshe.util.StatusBarUtils;
import com.velbevan.pinshe.util.XMLPrefUtil;
import com.velbevan.pinshe.util.ZLog;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.json.JSONObject;

public class PageMyFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Passed to most openLoginActivity calls below, and used as the log tag.
     */
    public static String TAG = "PageMyFragment";
    /**
     * Created once in initData and registered on the fragment's context; unregistered in
     * onDestroy.
     */
    IconReceiver iconReceiver;
    @BindView(R.id.profile_content)
    TextView mProfileContent;
    @BindView(R.id.img_red_circular)
    ImageView mImgCircular;
    @BindView(R.id.portrait_image)
    CircleImageView mPortraitImage;
    @BindView(R.id.person_center_swipe_refresh)
    ZFSwipeRefreshLayout mSwipeRefresh;
    @BindView(R.id.header_title)
    TextView mHeaderTitle;
    @BindView(R.id.header_title_view)
    RelativeLayout mHeaderTitleView;
    @BindView(R.id.login_fanhao)
    TextView mLoginFanHao;
    @BindView(R.id.login_nickname)
    TextView mLoginNickname;
    @BindView(R.id.setting_view)
    LinearLayout mSettingView;
    @BindView(R.id.my_coupons_view)
    LinearLayout mCouponsView;
    @BindView(R.id.message_center_view)
    RelativeLayout mMessageCenterView;
    @BindView(R.id.help_and_customer_service_view)
    LinearLayout mHelpAndCustomerServiceView;
    @BindView(R.id.my_identification_view)
    LinearLayout mIdentificationView;
    @BindView(R.id.fans_num)
    TextView mFansNum;
    @BindView(R.id.fans_view)
    LinearLayout mFansView;
    @BindView(R.id.follow_num)
    TextView mFollowNum;
    @BindView(R.id.follow_view)
    LinearLayout mFollowView;
    @BindView(R.id.liked_num)
    TextView mLikedNum;
    @BindView(R.id.liked_view)
    LinearLayout mLikedView;
    @BindView(R.id.profile_tv_null)
    TextView mProfileNullTv;
    @BindView(R.id.edit_profile)
    TextView mEditProfile;
    /**
     * Built lazily by getPrefListener and kept in this field so onDestroy removes the same
     * instance that initData registered.
     */
    SharedPreferences.OnSharedPreferenceChangeListener mPrefListener;
    /**
     * Latest user-info request; requestUserInfo stops it before replacing it.
     */
    private NetworkUtil.AsyncHttpRequest mUserInfoRequest;
    /**
     * Current portrait download; requestPortraitImg starts a new one only when this is null or
     * finished, so repeated redraws do not stack downloads.
     */
    private FileDownloader.AsyncFileDownloadRequest mDownloadImgRequest;
    Unbinder unBinder;

    /**
     * Inflated without a parent; onCreateView calls this and then binds the fields to the result.
     */
    public View initView() {
        return View.inflate(getContext(), R.layout.fragment_my, null);

    }

    @Nullable
    @Override
    public View getContentView() {
        // Returns null; the layout comes from initView through onCreateView.
        return null;
    }

    /**
     * Runs after initData from onActivityCreated, so every bound view already exists. Login-gated
     * handlers check UserManager.isUserLogin first and open the login screen, passing TAG, instead
     * of the target.
     */
    public void initEvent() {
        mPortraitImage.setOnClickListener(new OnClickEvent() {

            @Override
            public void singleClick(View v) {
                if (!UserManager.isUserLogin()) {
                    GlobalUtil.openLoginActivity(getContext(),TAG);
                    return;
                }
                GlobalUtil.openChangePortraitActivity(getContext());
            }
        });
        mSwipeRefresh.setOnRefreshListener(this);
        // Unlike the other gated handlers, this one passes no TAG and does nothing when a user is
        // already logged in.
        mLoginNickname.setOnClickListener(new OnClickEvent() {
            @Override
            public void singleClick(View v) {
                if (!UserManager.isUserLogin()) {
                    GlobalUtil.openLoginActivity(getContext());
                }
            }
        });
        mLoginFanHao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No login check: an empty ID does nothing. The toast appears only when
                // clipTextData reports success.
                String fanHao = UserManager.getPsNum();
                if (!TextUtils.isEmpty(fanHao)) {
                    if (GlobalUtil.clipTextData(getContext(), fanHao)) {
                        GlobalUtil.shortToast(getContext(),
                                getString(R.string.copy_fan_hao));
                    }
                }
            }
        });
        mFollowView.setOnClickListener(new OnClickEvent() {
            @Override
            public void singleClick(View v) {
                if (!UserManager.isUserLogin()) {
                    GlobalUtil.openLoginActivity(getContext(),TAG);
                    return;
                }
                // The follow row passes 0 and the fans row passes 1 to the same opener.
                GlobalUtil.openFollowAndFansActivity(getContext(),
                        0);
            }
        });
        mFansView.setOnClickListener(new OnClickEvent() {
            @Override
            public void singleClick(View v) {
                if (!UserManager.isUserLogin()) {
                    GlobalUtil.openLoginActivity(getContext(),TAG);
                    return;
                }
                GlobalUtil.openFollowAndFansActivity(getContext(),
                        1);
            }
        });
        // Not login-gated; the button is only visible while stored user info exists, because
        // showHasUserInfoView shows it and showUserInfoNullView hides it.
        mEditProfile.setOnClickListener(new OnClickEvent() {
            @Override
            public void singleClick(View v) {
                GlobalUtil.openEditProfileActivity(getContext());
            }
        });
        mProfileNullTv.setOnClickListener(new OnClickEvent() {
            @Override
            public void singleClick(View v) {
                if (!UserManager.isUserLogin()) {
                    GlobalUtil.openLoginActivity(getContext(),TAG);
                    return;
                }
                GlobalUtil.openChangeProfileActivity(getContext(),
                        2);
            }
        });
        mIdentificationView.setOnClickListener(v -> {
            if (!UserManager.isUserLogin()) {
                GlobalUtil.openLoginActivity(getContext(),TAG);
                return;
            }
            GlobalUtil.openMyAppraisalOrdersActivity(getContext());
        });
        mMessageCenterView.setOnClickListener(v -> {

            if (!UserManager.isUserLogin()) {
                GlobalUtil.openLoginActivity(getContext(),TAG);
                return;
            }

            // When the red dot is showing, hide it and store the current newest letter id through
            // insertNewestLetters before opening the message screen. The preference listener shows
            // the dot again only when that value changes.
            if (mImgCircular.getVisibility() == View.VISIBLE) {
                mImgCircular.setVisibility(View.GONE);
                String newestId = UserManager.getNewestLettersNotice(getContext());
                UserManager.insertNewestLetters(getContext(), newestId);
            }

            GlobalUtil.openMessageInfoActivity(getContext());
        });
        // Help and settings open without a login check.
        mHelpAndCustomerServiceView.setOnClickListener(v -> {
            GlobalUtil.openHelpAndCustomerService(getContext());
        });
        mSettingView.setOnClickListener(v -> {
            GlobalUtil.openSettingActivity(getContext());
        });
        mCouponsView.setOnClickListener(v -> {
            if (!UserManager.isUserLogin()) {
                GlobalUtil.openLoginActivity(getContext(),TAG);
                return;
            }
            GlobalUtil.openMyCouponsActivity(getContext());
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Creates the listener once; later calls return the same object.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener getPrefListener() {
        if (mPrefListener == null) {
            mPrefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences prefs,
                                                      String key) {

                    ZLog.i(TAG + XMLPrefUtil.TAG,
                            "onSharedPreferenceChanged key is :" + key);
                    // Ignores changes that arrive after the activity is gone, since every branch
                    // below touches views or the context.
                    if (!GlobalUtil.isActivityExist(getActivity())) {
                        ZLog.e(TAG,
                                "error: MainActivity not exist ,but XML data changed to refresh UI ");
                        return;
                    }
                    // The keys are checked independently. A token change refetches user info, a
                    // user-info JSON change redraws the screen, and a newest-letter change shows
                    // the red dot when the stored id is non-empty and hides it otherwise.
                    if ("key_app_token".equals(key)) {
                        requestUserInfo();
                    }
                    if ("key_userinfo_json".equals(key)) {
                        showXMLData();
                    }
                    if ("key_category_letter_id_newest".equals(key)) {
                        if (!TextUtils.isEmpty(UserManager
                                .getNewestLettersNotice(getContext()))) {
                            mImgCircular.setVisibility(View.VISIBLE);
                        } else {
                            mImgCircular.setVisibility(View.GONE);
                        }
                    }
                }
            };
        }
        return mPrefListener;
    }

    @Override
    public void onBottomTabReClick() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void initData() {
        mHeaderTitle.setVisibility(View.VISIBLE);
        // On API 23 and above, pushes the header down by the status bar height through a top
        // margin on its existing layout params.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mHeaderTitleView
                    .getLayoutParams();
            params.setMargins(
                    0,
                    StatusBarUtils.getStatusBarHeight(getActivity()),
                    0, 0);
        }

        // Registered against the application instance, so onDestroy must remove it.
        XMLPrefUtil.registerChangeListener(MyApplication.getInstance(),
                getPrefListener());


        // The null check keeps the receiver to a single registration if initData runs again.
        if (iconReceiver==null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("icon");
            iconReceiver = new IconReceiver();
            getContext().registerReceiver(iconReceiver,intentFilter);
        }

        // The spinner is switched on here and turned off by each requestUserInfo callback. Cached
        // data is drawn first, so stored values show while the request runs.
        mSwipeRefresh.setRefreshing(true);
        showXMLData();
        requestUserInfo();
    }

    /**
     * Any broadcast with the action "icon" refetches user info.
     */
    class IconReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            requestUserInfo();
        }
    }

    /*
     * 从XML文件读取数据
     */
    private void showXMLData() {
        // With no stored user info, the logged-out layout is shown.
        if (UserManager.getUserinfo() == null) {
            showUserInfoNullView();
        } else {
            showHasUserInfoView();
        }
    }

    private void showUserInfoNullView() {
        mLoginNickname.setText(getString(R.string.login_now));
        mLoginFanHao.setText(getString(R.string.not_login_desc));
        mPortraitImage.setImageResource(R.drawable.icon_logo);

        // Colors the part of the profile prompt after the first full-width comma "，", up to the
        // end of the string. For "abc，def" (length 7), the comma is at 3, so the span covers 4 to
        // 7, which is "def". With no comma, indexOf gives -1 + 1 = 0 and the whole string is
        // colored.
        String tag = getString(R.string.profile);
        int profileColorLeft = tag.indexOf("，") + 1;
        int profileColorRight = tag.length();
        SpannableString hitStr = new SpannableString(
                getString(R.string.profile));
        ForegroundColorSpan hitSpan = new ForegroundColorSpan(getContext()
                .getResources().getColor(R.color.center_add_profile));
        hitStr.setSpan(hitSpan, profileColorLeft, profileColorRight,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mProfileNullTv.setText(hitStr);

        // INVISIBLE keeps the profile text's layout space. The counts reset to "0".
        mProfileContent.setText("");
        mProfileContent.setVisibility(View.INVISIBLE);
        mProfileNullTv.setVisibility(View.VISIBLE);
        mEditProfile.setVisibility(View.GONE);
        mLikedNum.setText("0");
        mFollowNum.setText("0");
        mFansNum.setText("0");
    }

    private void showHasUserInfoView() {
        mLoginNickname.setText(UserManager.getNickName());
        mLoginFanHao.setText(getString(R.string.login_id, UserManager.getPsNum()));
        // Starts the portrait download, which is skipped if one is still running.
        requestPortraitImg();
        mEditProfile.setVisibility(View.VISIBLE);
        // An empty profile gets the same colored prompt as the logged-out layout.
        if (TextUtils.isEmpty(UserManager.getPersonalProfile())) {
            String tag = getString(R.string.profile);
            int profileColorLeft = tag.indexOf("，") + 1;
            int profileColorRight = tag.length();
            SpannableString hitStr = new SpannableString(
                    getString(R.string.profile));
            ForegroundColorSpan hitSpan = new ForegroundColorSpan(getContext()
                    .getResources().getColor(R.color.center_add_profile));
            hitStr.setSpan(hitSpan, profileColorLeft, profileColorRight,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            mProfileNullTv.setText(hitStr);

            mProfileContent.setText("");
            mProfileContent.setVisibility(View.INVISIBLE);
            mProfileNullTv.setVisibility(View.VISIBLE);
        } else {
            mProfileContent.setText(UserManager.getPersonalProfile());
            mProfileContent.setVisibility(View.VISIBLE);
            mProfileNullTv.setVisibility(View.GONE);
        }
        // The counts go through NumberUtil.getNumberFormat before display.
        mLikedNum.setText(NumberUtil.getNumberFormat(UserManager
                .getLikedNumber()));
        mFollowNum.setText(NumberUtil.getNumberFormat(UserManager
                .getAttentionNumber()));
        mFansNum.setText(NumberUtil.getNumberFormat(UserManager
                .getFansNumber()));
    }

    /**
     * 请求用户信息
     */
    private void requestUserInfo() {
        // The previous request is stopped before a new one starts, so only the latest can be
        // pending when onDestroy stops it.
        if (mUserInfoRequest != null) {
            mUserInfoRequest.stopRequest();
        }
        mUserInfoRequest = NetService.getUserInfo(new NetworkUtil.HttpCallback() {
            @Override
            public void onServerError() {
                // Both error paths stop the spinner, and fall back to the logged-out layout only
                // when no stored user info exists, so cached data stays on screen.
                mSwipeRefresh.setRefreshing(false);
                if (UserManager.getUserinfo() == null) {
                    showUserInfoNullView();
                }
                ZLog.e(TAG, getString(R.string.common_tip_server_error));
            }

            @Override
            public void onNetworkError() {
                mSwipeRefresh.setRefreshing(false);
                if (UserManager.getUserinfo() == null) {
                    showUserInfoNullView();
                }
                ZLog.e(TAG, getString(R.string.common_tip_network_error));
            }

            @Override
            public void onApiResponse(String response) {
                mSwipeRefresh.setRefreshing(false);
                ZLog.i(TAG, response);
                try {
                    // Expects a JSON object with "message" (holding "code" and "userMsg") and
                    // "data". If "message" is absent, jMessage is null, and the exception is
                    // caught below, which shows the data-error toast.
                    JSONObject jb = new JSONObject(response);
                    JSONObject jMessage = jb
                            .optJSONObject("message");
                    JSONObject jData = jb.optJSONObject("data");
                    int statusCode = jMessage.optInt("code", -1);
                    String userMessage = jMessage.optString(
                            "userMsg", "");
                    // Code 1 is handled as success and 1022 is ignored. Any other code, including
                    // the default -1 when "code" is missing, is only logged, and only when userMsg
                    // is non-empty.
                    if (statusCode == 1) {
                        // 获取用户信息成功后，修改UI
                        if (jData != null) {
                            ZLog.i(TAG,
                                    " requestUserInfo successed insert userInfo to xml");
                            UserManager.insertUserInfoAndRefresh(getContext(),
                                    jData.toString());
                        } else {
                            ZLog.e(TAG, " requestUserInfo failed ");
                        }
                        // Redraws even when "data" was missing, so the screen then reflects
                        // whatever UserManager already holds.
                        showXMLData();
                    } else if (statusCode == 1022) {

                    } else {
                        if (!TextUtils.isEmpty(userMessage)) {
                            ZLog.e(TAG, " statusCode is :" + statusCode
                                    + " message is :" + userMessage);
                        }
                    }

                } catch (Exception e) {
                    // Any parse or handling error shows a toast: the exception message in debug
                    // mode, a generic data-error string otherwise.
                    e.printStackTrace();
                    if (Constants.IS_DEBUG_MODE) {
                        GlobalUtil.shortToast(getContext(), "UserInfo"
                                + e.getMessage());
                    } else {
                        GlobalUtil.shortToast(getContext(),
                                getString(R.string.common_tip_data_error));
                    }
                }
            }
        });
    }

    /**
     * 请求头像
     */
    private void requestPortraitImg() {
        // A download that is still running is left alone, and its result sets the portrait when it
        // completes.
        if (mDownloadImgRequest == null || mDownloadImgRequest.isFinished()) {
            String imgUrl = UserManager.getPortrait();
            // An empty portrait URL shows the default logo without downloading.
            if (!TextUtils.isEmpty(imgUrl)) {
                mDownloadImgRequest = FileDownloader.startDownload(imgUrl,
                        new FileDownloader.FileDownloadCallback() {
                            @Override
                            public void onServerError() {
                                ZLog.i(TAG, "onServerError");
                            }

                            @Override
                            public void onNetworkError() {
                                ZLog.i(TAG, "onNetworkError");
                            }

                            @Override
                            public void onResponse(String localPath) {
                                ZLog.i(TAG, localPath);
                                FileInputStream inputStream;
                                try {
                                    // Decodes the downloaded file. A null bitmap shows the logo. A
                                    // missing file is only logged, and the current portrait is
                                    // left as it is.
                                    inputStream = new FileInputStream(localPath);
                                    Bitmap bitmap = BitmapFactory
                                            .decodeStream(inputStream);
                                    try {
                                        inputStream.close();
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                    if (bitmap != null) {
                                        mPortraitImage.setImageBitmap(bitmap);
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
    }

    @Override
    public void onDestroy() {

        // Releases what initData and the requests set up (the receiver, both pending requests and
        // the preference listener) before calling super.
        if (iconReceiver!=null) {
            getContext().unregisterReceiver(iconReceiver);
        }
        if (mUserInfoRequest != null) {
            mUserInfoRequest.stopRequest();
        }
        if (mDownloadImgRequest != null) {
            mDownloadImgRequest.stopRequest();
        }

        if (mPrefListener != null) {
            XMLPrefUtil.removeChangeListener(MyApplication.getInstance(),
                    mPrefListener);
        }
        super.onDestroy();
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initData runs first so the listener, receiver and first request are in place before the
        // click handlers are wired.
        initData();
        initEvent();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = initView();
        // The Unbinder is kept so onDestroyView can clear the view fields.
        unBinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unBinder != null) {
            unBinder.unbind();
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh only refetches. The spinner is cleared by the request callbacks.
        requestUserInfo();
    }
}
