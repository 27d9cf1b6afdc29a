package com.velbevan.pinshe.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.velbevan.httpmanagerv2.NetService;
import com.velbevan.httpmanagerv2.NetworkUtil;
import com.velbevan.pinshe.CustomViewPager;
import com.velbevan.pinshe.MyApplication;
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.UserManager;
import com.velbevan.pinshe.UserSettingsManager;
import com.velbevan.pinshe.fragments.BaseFragment;
import com.velbevan.pinshe.fragments.PageJiandingFragmentV1;
import com.velbevan.pinshe.fragments.PageMessageFragment;
import com.velbevan.pinshe.fragments.PageMyFragment;
import com.velbevan.pinshe.fragments.PageShequFragmentV1;
import com.velbevan.pinshe.fragments.PageShoppingFragmentV1;
import com.velbevan.pinshe.fragments.PageWeiquanShequFragment;
import com.velbevan.pinshe.ui.CommonAgreementDialog;
import com.velbevan.pinshe.ui.CommonContentDialog;
import com.velbevan.pinshe.ui.CommonGpsNoticeDialog;
import com.velbevan.pinshe.ui.CommonPermissionDialog;
import com.velbevan.pinshe.util.BroadcastUtil;
import com.velbevan.pinshe.util.GlobalUtil;
import com.velbevan.pinshe.util.XMLPrefUtil;
import com.velbevan.pinshe.util.ZLog;
import com.velbevan.push.util.BrandUtil;
import com.velbevan.push.util.NotificationsUtils;
import com.velbevan.push.util.ThirdPushTokenMgr;
import com.ixvivel.browser.download.DownloadManager;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.modules.chat.GroupChatManagerKit;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationManagerKit;
import com.tencent.qcloud.tim.uikit.utils.SpUtil;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {
    /**
     * Each request code routes a different result in onRequestPermissionsResult: 200 is the
     * startup round and 202 the update download.
     */
    private static final int REQUEST_CODE_ALL_PERMISSIONS = 200;
    public static final int REQUEST_CODE_LOCATION = 201;
    public static final int REQUEST_CODE_WRITE_EXTERNAL_STORAGE = 202;


    public static final String TAG = "MainActivity";
    /**
     * Static handle to the live instance. It is null before onCreate and after onDestroy.
     */
    public static MainActivity mSelfHolder;

    private ImageView mImgRights;
    private ImageView mImgAppraisal;
    private ImageView mImgShopping;
    private ImageView mImgMine;
    private ImageView mImgCircular;
    private View mOpRight;
    private View mOpAppraisal;
    private View mOpShopping;
    private View mOpMine;

    private TextView mTextAppraisal;
    private TextView mTextMine;
    private TextView mTextRight;
    private TextView mTextShopping;

    private TextView mTextCommunity;
    private ImageView mImgCommunity;
    private View mOpCommunity;

    private TextView mTextMessage;
    private ImageView mImgMsgRedCircular;
    private ImageView mImgMessage;
    private View mOpMessage;

    private CustomViewPager mViewPager;


    @Override
    protected int intView() {
        return R.layout.activity_main;
    }

    private MyFragmentAdapter mFragmentAdapter;
    private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
    SharedPreferences.OnSharedPreferenceChangeListener mPrefListener;
    /**
     * Set once the user answers the notification prompt; it is not persisted.
     */
    private boolean onlyShowOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so that code reached from the base class setup already finds
        // this instance in the static holder. It is cleared again in onDestroy, so anything that
        // reads it must expect null.
        mSelfHolder = this;
        super.onCreate(savedInstanceState);
        // Although it is added during onCreate, MainObserver is still brought up to the CREATED
        // state by the lifecycle, so it receives ON_CREATE. That is where the IM login, the unread
        // watcher and the login receiver are set up.
        getLifecycle().addObserver(new MainObserver());
        UserManager.syncConfigInfoAgain();

        requestGetCategoryInfo();
        requestNewestLetters();

        try {
            // The entry counter must be raised before checkAllPermissions and checkUpdateInfo run,
            // because both read it and treat a count of 1 as the first entry. A failure here is
            // only printed, so startup carries on.
            UserManager.addGoinMainActivityTimes(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        checkAllPermissions(); //所有权限都已授予时，开启定时定位

        checkUpdateInfo();
    }

    @Override
    protected void initSubViews() {
        setViewFullScreen();
        mOpAppraisal = findViewById(R.id.ll_appraisal);
        mOpShopping = findViewById(R.id.ll_shopping);
        mOpRight = findViewById(R.id.ll_rights);
        mOpMine = findViewById(R.id.ll_mine);
        mOpCommunity = findViewById(R.id.ll_community);
        mOpMessage = findViewById(R.id.ll_message);

        mTextAppraisal = ((TextView) findViewById(R.id.text_appraisal));
        mTextShopping = ((TextView) findViewById(R.id.text_shopping));
        mTextMine = ((TextView) findViewById(R.id.text_mine));
        mTextRight = ((TextView) findViewById(R.id.text_rights));
        mTextCommunity = ((TextView) findViewById(R.id.text_community));
        mTextMessage = ((TextView) findViewById(R.id.text_message));

        mImgAppraisal = ((ImageView) findViewById(R.id.img_appraisal));
        mImgShopping = ((ImageView) findViewById(R.id.img_shopping));
        mImgCommunity = ((ImageView) findViewById(R.id.img_community));
        mImgMine = ((ImageView) findViewById(R.id.img_mine));
        mImgRights = ((ImageView) findViewById(R.id.img_rights));
        mImgCircular = ((ImageView) findViewById(R.id.img_red_circular));
        mImgMsgRedCircular = (ImageView) findViewById(R.id.img_red_circular_msg);
        mImgMessage = (ImageView) findViewById(R.id.img_message);


        showAppraisalTab();
        mViewPager = ((CustomViewPager) findViewById(R.id.viewpager));
        // With six pages, a limit of 5 keeps every other page alive whichever one is current, so
        // the state adapter never destroys and rebuilds a tab on switching.
        mViewPager.setOffscreenPageLimit(5);

        // The order of this list fixes the tab indexes used by the click handlers and by
        // onPageSelected: 0 appraisal, 1 rights, 2 shopping, 3 community, 4 message, 5 mine.
        // Reordering it means changing both places.
        mFragments.add(PageJiandingFragmentV1.newInstance());
        mFragments.add(new PageWeiquanShequFragment());//社区
        mFragments.add(PageShoppingFragmentV1.newInstance());//商品
        mFragments.add(PageShequFragmentV1.newInstance());
        mFragments.add(PageMessageFragment.newInstance());//消息
        mFragments.add(new PageMyFragment());//我的Fragment

        // The adapter is created only once and reads mFragments live, so the fragments are added
        // before setAdapter.
        if (null == this.mFragmentAdapter)
            this.mFragmentAdapter = new MyFragmentAdapter(getSupportFragmentManager());

        mViewPager.setAdapter(this.mFragmentAdapter);
        mViewPager.setCanScroll(false);
    }

    @Override
    protected void initData() {
        XMLPrefUtil.registerChangeListener(MyApplication.getInstance(), getPrefListener());
    }

    @Override
    protected void onDestroy() {
        // Cleared first so that nothing reaches this instance through the static holder once
        // destruction starts. The preference listener is also removed before super.onDestroy.
        mSelfHolder = null;
        if (mPrefListener != null) {
            XMLPrefUtil.removeChangeListener(MyApplication.getInstance(), mPrefListener);
        }
        super.onDestroy();
        ZLog.i(TAG, "onDestroy is in");
    }

    @Override
    protected void initEvent() {
        // Tapping the tab that is already shown calls the fragment's onBottomTabReClick instead of
        // selecting it again, so every entry in mFragments must be a BaseFragment. Switching tabs
        // uses no animation.
        mOpAppraisal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mViewPager.getCurrentItem() == 0) {
                    ((BaseFragment) mFragments.get(0)).onBottomTabReClick();
                } else {
                    mViewPager.setCurrentItem(0, false);
                }
            }
        });
        mOpRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mViewPager.getCurrentItem() == 1) {
                    ((BaseFragment) mFragments.get(1)).onBottomTabReClick();
                } else {
                    mViewPager.setCurrentItem(1, false);
                }
            }
        });

        mOpShopping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mViewPager.getCurrentItem() == 2) {
                    ((BaseFragment) mFragments.get(2)).onBottomTabReClick();
                } else {
                    mViewPager.setCurrentItem(2, false);
                }
            }
        });

        mOpCommunity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mViewPager.getCurrentItem() == 3) {
                    ((BaseFragment) mFragments.get(3)).onBottomTabReClick();
                } else {
                    mViewPager.setCurrentItem(3, false);
                }
            }
        });

        mOpMessage.setOnClickListener(view -> {
            if (mViewPager.getCurrentItem() == 4) {
                ((BaseFragment) mFragments.get(4)).onBottomTabReClick();
            } else {
                mViewPager.setCurrentItem(4, false);
            }
        });

        mOpMine.setOnClickListener(view -> {
            if (mViewPager.getCurrentItem() == 5) {
                ((BaseFragment) mFragments.get(5)).onBottomTabReClick();
            } else {
                mViewPager.setCurrentItem(5, false);
            }
        });
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Position 5, and anything above it, falls through to the mine tab.
                if (position == 0) {
                    showAppraisalTab();
                } else if (position == 1) {
                    showRightsTab();
                } else if (position == 2) {
                    showShoppingTab();
                } else if (position == 3) {
                    showCommunityTab();
                } else if (position == 4) {
                    showMessageTab();
                } else {
                    // Opening the mine tab clears the new-letter dot that requestNewestLetters
                    // shows.
                    if (mImgCircular.getVisibility() == View.VISIBLE) {
                        mImgCircular.setVisibility(View.GONE);
                    }
                    showMineTab();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        if (mLastClickTime == 0) {
            GlobalUtil.shortToast(this, getString(R.string.main_double_back_tip));
            mLastClickTime = System.currentTimeMillis();
        } else {
            if (System.currentTimeMillis() - mLastClickTime <= STANDARD_PERIOD_TIME) {
                mLastClickTime = 0;
                super.onBackPressed();
            } else {
                GlobalUtil.shortToast(this, getString(R.string.main_double_back_tip));
                mLastClickTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * 0 means no back press is pending; see onBackPressed.
     */
    long mLastClickTime = 0;
    long STANDARD_PERIOD_TIME = 2 * 1000;
    String mUpdateContent;
    String mDownloadUrl;
    String mVersionName;

    /**
     * Never prompts on the first entry, that is, at a count of 1 or less. It reads
     * androidUpdateConfig from the cached config; a missing block or unparsable JSON shows
     * nothing.
     */
    private void checkUpdateInfo() {
        int times = UserManager.getGoinMainActivityTimes(this);
        ZLog.i(TAG, "\u8fdb\u5165\u4e3b\u9875\u6b21\u6570: " + times);
        if (times <= 1) return;
        String configInfo = UserManager.getConfigInfo(this);
        try {
            JSONObject jo = new JSONObject(configInfo);
            JSONObject updateConfig = jo.optJSONObject("androidUpdateConfig");
            if (updateConfig != null) {
                boolean normalUpdate = updateConfig.optBoolean("normalUpdate", false);
                boolean forceUpdate = updateConfig.optBoolean("forcedUpdate", false);
                int versionCode = updateConfig.optInt("versionCode", 0);
                // These are kept in fields because the ensure button and the storage permission
                // result both start the download from mDownloadUrl after this method has returned.
                mUpdateContent = updateConfig.optString("updateContent", "");
                mDownloadUrl = updateConfig.optString("downloadUrl", "");
                ZLog.i(TAG, "check update info normalUpdate:" + normalUpdate + " forceUpdate:" + forceUpdate +
                        " versionCode:" + versionCode + " updateContent:" + mUpdateContent + " downloadUrl" + mDownloadUrl);
                // Either flag is enough, but only when the remote versionCode is above 12. For
                // example, 13 prompts and 12 does not. When both flags are set, forcedUpdate
                // decides that the dialog is the forced kind.
                if ((normalUpdate || forceUpdate) && versionCode > 12) { //并且要比本地 versionCode=12 要大
                    // Without a URL there is nothing to download, so no dialog is shown either.
                    if (TextUtils.isEmpty(mDownloadUrl)) {
                        return;
                    }
                    if (forceUpdate) {
                        showUpdateDialog(true);
                    } else {
                        showUpdateDialog(false);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A forced dialog cannot be closed by the back key, and its cancel button only shows a hint. A
     * normal dialog closes on cancel. Neither kind closes on an outside touch.
     */
    private void showUpdateDialog(boolean forceUpdate) {
        CommonContentDialog dialog = new CommonContentDialog(this);
        dialog.setContentText(mUpdateContent);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setEnsureText(getString(R.string.update_dialog_ensurebtn_text));
        if (forceUpdate) {
            dialog.setCancelable(false);
        }
        dialog.setOnClickListener(new CommonContentDialog.OnClickListener() {
            @Override
            public void onCancelClick(Dialog versionDialog) {
                if (forceUpdate) {
                    GlobalUtil.shortToast(MainActivity.this, getString(R.string.update_dialog_cancel_click_tip));
                } else {
                    versionDialog.dismiss();
                }
            }

            @Override
            public void onEnsureClick(Dialog versionDialog) {
                // Without the storage permission this only issues the request and leaves the
                // dialog open. The download then starts from onRequestPermissionsResult, using
                // mDownloadUrl.
                boolean hasPermission = checkWriteExtStoragePermission();
                if (hasPermission) {
                    GlobalUtil.openDownloadActivity(MainActivity.this);
                    DownloadManager.instance(MainActivity.this).startDownload(MainActivity.this, mDownloadUrl, "", "", "");
                    versionDialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Each show...Tab method recolors all six labels, sets all six typefaces and toggles all six
     * icons, so exactly one tab looks selected. The other icons become INVISIBLE, which keeps
     * their layout space.
     */
    void showAppraisalTab() {
        mTextAppraisal.setTextColor(getResources().getColor(R.color.main_tab_select));
        mTextShopping.setTextColor(getResources().getColor(R.color.main_tab_normal));
        mTextCommunity.setTextColor(getResources().getColor(R.color.main_tab_normal));
        mTextMine.setTextColor(getResources().getColor(R.color.main_tab_normal));
        mTextRight.setTextColor(getResources().getColor(R.color.main_tab_normal));
        mTextMessage.setTextColor(getResources().getColor(R.color.main_tab_normal));

        mTextAppraisal.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.bottom_text_selected_size));
        mTextShopping.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.bottom_text_unselected_size));
        mTextMine.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.bottom_text_unselected_size));
        mTextRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.bottom_text_unselected_size));
        mTextMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.bottom_text_unselected_size));

        mTextAppraisal.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        mTextShopping.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        mTextMine.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        mTextRight.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        mTextCommunity.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        mTextMessage.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

        mImgAppraisal.setVisibility(View.VISIBLE);
        mImgShopping.setVisibility(View.INVISIBLE);
        mImgMine.setVisibility(View.INVISIBLE);
        mImgRights.setVisibility(View.INVISIBLE);
        mImgCommunity.setVisibility(View.INVISIBLE);
        mImgMessage.setVisibility(View.INVISIBLE);
    }

    void showShoppingTab() {
        mTextAppraisal.setTextColor(getResources().getColor(R.color.main_tab_normal));
        mTextShopping.setTextColor(getResources().getColor(R.color.main_tab_select));
        mTextMine.setTextColor(getResources().getColor(R.color.main_tab_normal));
        mTextRight.setTextColor(getResources().getColor(R.color.main_tab_normal));
        mTextCommunity.setTextColor(getResources().getColor(R.color.main_tab_normal));
        mTextMessage.setTextColor(getResources().getColor(R.color.main_tab_normal));
        mTextAppraisal.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.bottom_text_unselected_size));
        mTextShopping.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.bottom_text_selected_size));
        mTextMine.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.bottom_text_unselected_size));
        mTextRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.bottom_text_unselected_size));
        mTextMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.bottom_text_unselected_size));

        mTextAppraisal.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        mTextShopping.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        mTextMine.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        mTextRight.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        mTextCommunity.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        mTextMessage.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

        mImgAppraisal.setVisibility(View.INVISIBLE);
        mImgShopping.setVisibility(View.VISIBLE);
        mImgMine.setVisibility(View.INVISIBLE);
        mImgRights.setVisibility(View.INVISIBLE);
        mImgCommunity.setVisibility(View.INVISIBLE);
        mImgMessage.setVisibility(View.INVISIBLE);
    }

    private void showCommunityTab() {
        mTextAppraisal.setTextColor(getResources().getColor(R.color.main_tab_normal));
        mTextShopping.setTextColor(getResources().getColor(R.color.main_tab_normal));
        mTextMine.setTextColor(getResources().getColor(R.color.main_tab_normal));
        mTextRight.setTextColor(getResources().getColor(R.color.main_tab_normal));
        mTextCommunity.setTextColor(getResources().getColor(R.color.main_tab_select));
        mTextMessage.setTextColor(getResources().getColor(R.color.main_tab_normal));
        mTextAppraisal.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.bottom_text_unselected_size));
        mTextShopping.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.bottom_text_unselected_size));
        mTextMine.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.bottom_text_unselected_size));
        mTextRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.bottom_text_unselected_size));
        mTextMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.bottom_text_unselected_size));

        mTextAppraisal.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        mTextMine.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        mTextShopping.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        mTextRight.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        mTextMessage.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        mTextCommunity.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        mImgAppraisal.setVisibility(View.INVISIBLE);
        mImgShopping.setVisibility(View.INVISIBLE);
        mImgMine.setVisibility(View.INVISIBLE);
        mImgRights.setVisibility(View.INVISIBLE);
        mImgMessage.setVisibility(View.INVISIBLE);
        mImgCommunity.setVisibility(View.VISIBLE);
    }

    void showMineTab() {
        mTextAppraisal.setTextColor(getResources().getColor(R.color.main_tab_normal));
        mTextShopping.setTextColor(getResources().getColor(R.color.main_tab_normal));
        mTextMine.setTextColor(getResources().getColor(R.color.main_tab_select));
        mTextRight.setTextColor(getResources().getColor(R.color.main_tab_normal));
        mTextCommunity.setTextColor(getResources().getColor(R.color.main_tab_normal));
        mTextMessage.setTextColor(getResources().getColor(R.color.main_tab_normal));

        mTextAppraisal.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.bottom_text_unselected_size));
        mTextShopping.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.bottom_text_unselected_size));
        mTextMine.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.bottom_text_selected_size));
        mTextRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.bottom_text_unselected_size));
        mTextMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.bottom_text_unselected_size));

        mTextAppraisal.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        mTextShopping.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        mTextMine.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        mTextRight.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        mTextCommunity.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        mTextMessage.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

        mImgAppraisal.setVisibility(View.INVISIBLE);
        mImgShopping.setVisibility(View.INVISIBLE);
        mImgMine.setVisibility(View.VISIBLE);
        mImgRights.setVisibility(View.INVISIBLE);
        mImgCommunity.setVisibility(View.INVISIBLE);
        mImgMessage.setVisibility(View.INVISIBLE);
    }

    void showRightsTab() {
        mTextAppraisal.setTextColor(getResources().getColor(R.color.main_tab_normal));
        mTextShopping.setTextColor(getResources().getColor(R.color.main_tab_normal));
        mTextMine.setTextColor(getResources().getColor(R.color.main_tab_normal));
        mTextRight.setTextColor(getResources().getColor(R.color.main_tab_select));
        mTextCommunity.setTextColor(getResources().getColor(R.color.main_tab_normal));
        mTextMessage.setTextColor(getResources().getColor(R.color.main_tab_normal));

        mTextAppraisal.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.bottom_text_unselected_size));
        mTextShopping.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.bottom_text_unselected_size));
        mTextMine.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.bottom_text_unselected_size));
        mTextRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.bottom_text_selected_size));
        mTextMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.bottom_text_unselected_size));

        mTextAppraisal.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        mTextShopping.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        mTextMine.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        mTextRight.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        mTextCommunity.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        mTextMessage.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

        mImgAppraisal.setVisibility(View.INVISIBLE);
        mImgShopping.setVisibility(View.INVISIBLE);
        mImgMine.setVisibility(View.INVISIBLE);
        mImgRights.setVisibility(View.VISIBLE);
        mImgCommunity.setVisibility(View.INVISIBLE);
        mImgMessage.setVisibility(View.INVISIBLE);
    }

    void showMessageTab() {
        mTextAppraisal.setTextColor(getResources().getColor(R.color.main_tab_normal));
        mTextShopping.setTextColor(getResources().getColor(R.color.main_tab_normal));
        mTextMine.setTextColor(getResources().getColor(R.color.main_tab_normal));
        mTextRight.setTextColor(getResources().getColor(R.color.main_tab_normal));
        mTextCommunity.setTextColor(getResources().getColor(R.color.main_tab_normal));
        mTextMessage.setTextColor(getResources().getColor(R.color.main_tab_select));

        mTextAppraisal.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.bottom_text_unselected_size));
        mTextShopping.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.bottom_text_unselected_size));
        mTextMine.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.bottom_text_unselected_size));
        mTextRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.bottom_text_unselected_size));
        mTextMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.bottom_text_selected_size));

        mTextAppraisal.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        mTextShopping.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        mTextMine.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        mTextRight.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        mTextCommunity.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        mTextMessage.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        mImgAppraisal.setVisibility(View.INVISIBLE);
        mImgShopping.setVisibility(View.INVISIBLE);
        mImgMine.setVisibility(View.INVISIBLE);
        mImgRights.setVisibility(View.INVISIBLE);
        mImgCommunity.setVisibility(View.INVISIBLE);
        mImgMessage.setVisibility(View.VISIBLE);
    }

    String[] permissionsList = null;

    /**
     * Built once and then cached; it currently holds only READ_PHONE_STATE. checkAllPermissions
     * indexes this same array directly.
     */
    private String[] getAllPermissions() {
        if (permissionsList == null) {
            ArrayList<String> list = new ArrayList<String>();
            list.add(Manifest.permission.READ_PHONE_STATE);

            permissionsList = new String[list.size()];
            permissionsList = list.toArray(permissionsList);
        }
        return permissionsList;
    }

    List<String> mPermissionList = null;

    /**
     * Collects the permissions not yet granted. If any is missing, the whole list is requested,
     * not only the missing ones, and the answer arrives under REQUEST_CODE_ALL_PERMISSIONS. When
     * everything is already granted, periodic locating starts at once.
     */
    private void checkAllPermissions() {
        if (mPermissionList == null) {
            // The list is reused across calls, so it is cleared rather than appended to.
            mPermissionList = new ArrayList<String>();
        } else {
            mPermissionList.clear();
        }

        int len = getAllPermissions().length;
        for (int i = 0; i < len; i++) {
            if (ContextCompat.checkSelfPermission(MainActivity.this, permissionsList[i])
                    != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permissionsList[i]);
            }
        }
        if (mPermissionList.size() > 0) {
            ActivityCompat.requestPermissions(MainActivity.this, permissionsList, REQUEST_CODE_ALL_PERMISSIONS);
        } else {
            GlobalUtil.startLocateWithPeriodProtect();
        }
    }

    /**
     * Returns the current grant state. When it returns false, a request has just been issued and
     * the caller must wait for onRequestPermissionsResult.
     */
    private boolean checkWriteExtStoragePermission() {
        boolean isGranted = GlobalUtil.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (!isGranted) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_CODE_WRITE_EXTERNAL_STORAGE);
        }
        return isGranted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CODE_ALL_PERMISSIONS) {
            // The first entry into the main page is reported once the first permission round
            // finishes, whatever was granted.
            int goinTimes = UserManager.getGoinMainActivityTimes(this);
            if (goinTimes == 1) {
                reportUserActionOfGoinMainActivity();
            }

            // This becomes true only when ACCESS_COARSE_LOCATION appears among the results and was
            // denied; in every other case locating starts.
            boolean isLocationRequested = false;
            for (int i = 0; i < grantResults.length; i++) {
                if ((Manifest.permission.ACCESS_COARSE_LOCATION).equals(permissions[i])
                        && grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    isLocationRequested = true;
                    break;
                }
            }

            if (!isLocationRequested) {
                GlobalUtil.startLocateWithPeriodProtect();
            } else {
                // On the first entry a location denial is accepted silently, with no hint and no
                // settings dialog.
                if (goinTimes == 1) {
                    return;
                }

                // When no rationale is expected, the system has either never asked or will not
                // show the prompt again, so the user is sent to the settings dialog. Otherwise a
                // short hint is enough.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    showPermissionDialog();
                } else {
                    GlobalUtil.shortToast(this, getString(R.string.dialog_gps_message));
                }
            }
        }

        if (requestCode == REQUEST_CODE_WRITE_EXTERNAL_STORAGE) {
            // A cancelled request delivers empty arrays, so both lengths are checked before index
            // 0 is read.
            if (permissions.length >= 1 && grantResults.length >= 1) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The pending update download starts only when checkUpdateInfo has stored a
                    // URL.
                    if (!TextUtils.isEmpty(mDownloadUrl)) {
                        GlobalUtil.openDownloadActivity(this);
                        DownloadManager.instance(this).startDownload(this, mDownloadUrl, "", "", "");
                    }
                } else {
                    GlobalUtil.shortToast(this, getString(R.string.update_dialog_write_ext_permission_tip));
                }
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void showAgreementDialog() {
        int times = UserManager.getGoinMainActivityTimes(this);
        if (times != 1) {
            return;
        }
        CommonAgreementDialog dialog = new CommonAgreementDialog(this);
        String configInfo = UserManager.getConfigInfo(this);
        try {
            JSONObject jo = new JSONObject(configInfo);
            dialog.setContentText(jo.optString("mainPageFirstShowDialogContent", ""));
        } catch (Exception e) {
            e.printStackTrace();
            ZLog.e(TAG, e.getMessage());
            return;
        }
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnClickListener(new CommonAgreementDialog.OnClickListener() {
            @Override
            public void onAgreeClick(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onNotAgreeClick(Dialog dialog) {
                GlobalUtil.shortToast(MainActivity.this, getString(R.string.dialog_agree_please_click_agree_tip));
            }
        });

        dialog.show();
    }

    /**
     * Offers to open the app's system settings page, the only place a location permission can be
     * granted once the system stops asking.
     */
    private void showPermissionDialog() {
        CommonGpsNoticeDialog dialog = new CommonGpsNoticeDialog(this);
        dialog.setOnClickListener(new CommonGpsNoticeDialog.OnClickListener() {
            @Override
            public void onCancelClick(Dialog versionDialog) {
                versionDialog.dismiss();
            }

            @Override
            public void onEnsureClick(Dialog versionDialog) {
                GlobalUtil.openSettingAppPage(MainActivity.this);
                versionDialog.dismiss();
            }
        });
        dialog.show();
    }

    class MyFragmentAdapter extends FragmentStatePagerAdapter {
        public MyFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // mFragments is the only source of pages; if it is missing, the null guards leave the
            // pager with zero pages.
            if (MainActivity.this.mFragments == null) {
                return null;
            }
            return MainActivity.this.mFragments.get(position);
        }

        @Override
        public int getCount() {

            if (null == MainActivity.this.mFragments) {
                return 0;
            }

            return MainActivity.this.mFragments.size();
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MobclickAgent.onResume and onPause must stay paired.
        MobclickAgent.onResume(this);
        if (BrandUtil.isBrandVivo() && !NotificationsUtils.isNotificationEnabled(this)) {
            CommonPermissionDialog permissionDialog = new CommonPermissionDialog(this);
            permissionDialog.setOnClickListener(new CommonPermissionDialog.OnClickListener() {

                @Override
                public void onCancelClick(Dialog versionDialog) {
                    onlyShowOnce = true;
                    versionDialog.dismiss();
                }

                @Override
                public void onEnsureClick(Dialog versionDialog) {
                    NotificationsUtils.openPush(MainActivity.this);
                    onlyShowOnce = true;
                    versionDialog.dismiss();
                }
            });
            if (!onlyShowOnce) {
                permissionDialog.show();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    /**
     * Created lazily and kept in mPrefListener, so onDestroy can remove the very instance that
     * initData registered.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener getPrefListener() {
        if (mPrefListener == null) {
            mPrefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences pref, String key) {
                    ZLog.i(TAG + XMLPrefUtil.TAG, "onSharedPreferenceChanged key is :" + key);

                    // Preference changes can still arrive when GlobalUtil.isActivityExist reports
                    // this activity gone; the UI is left alone then.
                    if (!(GlobalUtil.isActivityExist(MainActivity.this))) {
                        ZLog.e(TAG, "error: MainActivity not exist ,but XML data changed to refresh UI ");
                        return;
                    }

                    // Only the user info key matters here. Cleared user info hides the new-letter
                    // dot, and set user info fetches the newest letter again.
                    if ("key_userinfo_json".equals(key)) {
                        if (UserManager.getUserinfo() == null) {
                            if (mImgCircular.getVisibility() == View.VISIBLE) {
                                mImgCircular.setVisibility(View.GONE);
                            }
                        } else {
                            requestNewestLetters();
                        }
                    }
                }
            };
        }
        return mPrefListener;
    }

    /**
     * Sends the ENTER_HOME_PAGE action. The outcome is only logged and never retried.
     */
    void reportUserActionOfGoinMainActivity() {
        NetService.sendUserActionToZhuanfan("ENTER_HOME_PAGE", new NetworkUtil.HttpCallback() {
            @Override
            public void onServerError() {
                ZLog.e(TAG + "reportUserAction", "\u4e0a\u62a5\u9996\u6b21\u8fdb\u5165\u4e3b\u9875\u5931\u8d25");
            }

            @Override
            public void onNetworkError() {
                ZLog.e(TAG + "reportUserAction", "\u4e0a\u62a5\u9996\u6b21\u8fdb\u5165\u4e3b\u9875\u5931\u8d25");
            }

            @Override
            public void onApiResponse(String response) {
                ZLog.i(TAG, response);
                ZLog.e(TAG + "reportUserAction", "\u4e0a\u62a5\u9996\u6b21\u8fdb\u5165\u4e3b\u9875\u6210\u529f");
            }
        });
    }

    /**
     * Sends the version of the cached category data, or 0 when nothing is cached or the cache
     * cannot be parsed. An empty data object in the reply leaves the cached copy as it is.
     */
    void requestGetCategoryInfo() {
        int version = 0;
        String localString = UserSettingsManager.getCategoryInfo(this);
        if (!TextUtils.isEmpty(localString)) {
            try {
                JSONObject jsonObject = new JSONObject(localString);
                version = jsonObject.optInt("version", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ZLog.i(TAG, "\u672c\u5730\u5206\u7c7b\u4fe1\u606f\u7248\u672c\uff1a" + version
                    + "\u672c\u5730\u4fdd\u5b58\u7684\u5546\u54c1\u5206\u7c7b\u4fe1\u606f\u4e3a \uff1a\n" + localString);
        }

        NetService.requestGetCategory(version, new NetworkUtil.HttpCallback() {
            @Override
            public void onServerError() {
                ZLog.e(TAG, "error to get category info");
            }

            @Override
            public void onNetworkError() {
                ZLog.e(TAG, "error to get category info");
            }

            @Override
            public void onApiResponse(String response) {
                ZLog.i(TAG, response);
                try {
                    // A reply without a message object throws at optInt and is swallowed by the
                    // catch, so nothing is stored.
                    JSONObject jsonObjectRoot = new JSONObject(response);
                    JSONObject jsonMessage = jsonObjectRoot.optJSONObject("message");
                    JSONObject jsonData = jsonObjectRoot.optJSONObject("data");
                    int code = jsonMessage.optInt("code", -1);
                    String userMsg = jsonMessage.optString("userMsg", "");
                    if (code == 1 && jsonData != null) {
                        if (jsonData.length() != 0) {
                            ZLog.i(TAG, "insert config info to local xml,"
                                    + "category info is " + jsonData.toString());
                            // Stored through the application context, which stays valid even if
                            // the reply arrives after this activity is gone.
                            UserSettingsManager.insertCategoryInfo(MyApplication.getInstance(), jsonData.toString());
                        } else {
                            ZLog.i(TAG, "category version info is {} because no " +
                                    "version change to local");
                        }

                    } else {
                        ZLog.e(TAG, "error to get category info ,api response msg is " + userMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows the new-letter dot when the server's letterId is non-empty and differs from the one
     * UserManager stored. Separately, it records in SpUtil whether that letter's title still needs
     * showing.
     */
    void requestNewestLetters() {
        NetService.getNewestLetter(new NetworkUtil.HttpCallback() {
            @Override
            public void onServerError() {
                ZLog.e(TAG, "error to get letter id");
            }

            @Override
            public void onNetworkError() {
                ZLog.e(TAG, "error to get letter id");
            }

            @Override
            public void onApiResponse(String response) {
                ZLog.i(TAG, response);
                try {
                    JSONObject jsonObjectRoot = new JSONObject(response);
                    JSONObject jsonMessage = jsonObjectRoot.optJSONObject("message");
                    JSONObject jsonData = jsonObjectRoot.optJSONObject("data");
                    int code = jsonMessage.optInt("code", -1);
                    if (code == 1 && jsonData != null) {
                        if (jsonData.length() != 0) {
                            String title = "";
                            String letterId = jsonData.optString("letterId", "");
                            String localLetterId = UserManager.getNewestLetters(MyApplication.getInstance());
                            ZLog.i(TAG, "letterId: " + letterId + " localLetterId: " + localLetterId);
                            if (!TextUtils.isEmpty(letterId) && !letterId.equals(localLetterId)) {
                                mImgCircular.setVisibility(View.VISIBLE);
                                UserManager.insertNewestLettersNotice(MainActivity.this, "");
                                UserManager.insertNewestLettersNotice(MainActivity.this, letterId);
                            }
                            //同一封信只提示一次
                            String neweset_letter_id = SpUtil.getInstace().getString("neweset_letter_id","");

                            // When the id matches the last one stored, need_show is set to false.
                            // For a new id, the title, the flag and the id are saved together, so
                            // the next call sees it as already known.
                            if(TextUtils.equals(neweset_letter_id,letterId)){
                                SpUtil.getInstace().save("neweset_need_show",false);
                            }else{
                                title = jsonData.optString("title");
                                SpUtil.getInstace().save("neweset_letter",title);
                                SpUtil.getInstace().save("neweset_need_show",true);
                                SpUtil.getInstace().save("neweset_letter_id",letterId);
                            }
                        }
                    } else {
                        String userMsg = jsonMessage.optString("userMsg", "");
                        ZLog.e(TAG, "error to get letter id ,api response msg is " + userMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    class DynamicReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            MainActivity.this.finish();
        }
    }

    /**
     * Tied to the activity's lifecycle. ON_CREATE logs into IM and registers the unread watcher
     * and the receiver; ON_DESTROY unregisters the receiver and the unread watcher.
     */
    class MainObserver implements LifecycleObserver, ConversationManagerKit.MessageUnreadWatcher {
        private final static String TAG = "MainObserver";
        private BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // This action must equal the one in the IntentFilter registered in onCreate. After
                // a login success, a fresh signature is fetched and the unread watcher is attached
                // again.
                if (TextUtils.equals(intent.getAction(), "com.velbevan.pinse.login.success")) {
                    requestUserSigAndLogin();
                    ConversationManagerKit.getInstance().addUnreadWatcher(MainObserver.this);
                    GroupChatManagerKit.getInstance();
                }
            }
        };

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        public void onDestroy() {
            // Unregisters from the same application-wide LocalBroadcastManager that onCreate
            // registered with.
            LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(receiver);
            ConversationManagerKit.getInstance().removeUnreadWatcher(MainObserver.this);
        }

        /**
         * Only a reply with message code 1 stores the signature. Any other reply, and any network
         * or server error, ends silently with no retry.
         */
        private void requestUserSigAndLogin() {
            NetService.tencentIMGenSig(new NetworkUtil.HttpCallback() {
                @Override
                public void onApiResponse(String response) {
                    try {
                        JSONObject jo = new JSONObject(response);
                        JSONObject joMessage = jo.optJSONObject("message");
                        if (joMessage == null) {
                            return;
                        }

                        if (joMessage.optInt("code") != 1) {
                            return;
                        }

                        JSONObject joData = jo.optJSONObject("data");
                        String userSig = joData.optString("userSig");
                        // loginIM reads the signature back through UserManager, so it is stored
                        // before that call.
                        XMLPrefUtil.putString(MyApplication.getInstance(), "userSig", userSig);
                        if (!TextUtils.isEmpty(userSig) && !TextUtils.isEmpty(UserManager.getUserId())) {
                            loginIM();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNetworkError() {

                }

                @Override
                public void onServerError() {

                }
            });
        }

        private void loginIM() {
            // An empty id or signature triggers a signature fetch, which calls back into loginIM
            // when it succeeds.
            final String userId = UserManager.getUserId();
            String userSig = UserManager.getUserSig();
            if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(userSig)) {
                ZLog.i(TAG, "loginIM userInfo is null");
                requestUserSigAndLogin();
                return;
            }
            TUIKit.login(userId, userSig, new IUIKitCallBack() {
                @Override
                public void onSuccess(Object data) {
                    ZLog.i(TAG, "loginIM onSuccess userId:" + userId);
                    // Announces the IM login locally. The push token is handed to IM only after a
                    // successful login.
                    BroadcastUtil.sendLocalBroadcast(new Intent("com.velbevan.pinse.login.im.success"));
                    ThirdPushTokenMgr.getInstance().setPushTokenToTIM();
                }

                @Override
                public void onError(String module, int errCode, String errMsg) {
                    ToastUtil.toastLongMessage("\u7528\u6237\u6d88\u606f \u767b\u5f55\u5931\u8d25" + ", errCode = " + errCode + ", errInfo = " + errMsg);
                }
            });
        }

        @Override
        public void updateUnread(int count) {
            // Any non-zero unread count shows the message dot; a count of 0 hides it.
            if (0 == count) {
                mImgMsgRedCircular.setVisibility(View.GONE);
            } else {
                mImgMsgRedCircular.setVisibility(View.VISIBLE);
            }
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
        public void onCreate() {
            ZLog.i(TAG, "onCreate");
            loginIM();
            ConversationManagerKit.getInstance().addUnreadWatcher(MainObserver.this);
            GroupChatManagerKit.getInstance();
            IntentFilter intentFilter = new IntentFilter("com.velbevan.pinse.login.success");
            LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(receiver, intentFilter);

            // The push token is fetched only when BrandUtil.isBrandHuawei is true.
            if (BrandUtil.isBrandHuawei()) {
                getToken();
            }
        }

        private void getToken() {
            //在子线程中获取token
            new Thread() {
                @Override
                public void run() {
                    try {
                        // The app id comes from the AGConnect services config. An empty token is
                        // logged and not sent, and an ApiException is only logged.
                        String appId = AGConnectServicesConfig.fromContext(MainActivity.this).getString("client/app_id");
                        String token = HmsInstanceId.getInstance(MainActivity.this).getToken(appId, "HCM");
                        ZLog.i(TAG, "get token, empty:" + TextUtils.isEmpty(token));
                        if (!TextUtils.isEmpty(token)) {
                            sendRegTokenToServer(token);
                        }
                    } catch (ApiException e) {
                        ZLog.e(TAG, "get token failed, " + e);
                    }
                }
            }.start();

        }

        private void sendRegTokenToServer(String token) {
            ZLog.i(TAG, "sending token to server.");

        }


    }
}
