/*
 * Shows a user's following list and fan list as two fixed pages with a tab header carrying each
 * count. The target user, counts and header title come from intent extras; an empty user id means
 * the signed-in user, whose nickname and counts come from UserManager. For that case a
 * shared-preferences listener refreshes the counts whenever the stored user info JSON changes, and
 * onDestroy unregisters it. Tapping a tab switches the page, swiping is disabled, and the
 * page-change listener restyles the tabs.
 */
package com.velbevan.pinshe.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.velbevan.pinshe.CustomViewPager;
import com.velbevan.pinshe.MyApplication;
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.UserManager;
import com.velbevan.pinshe.fragments.PageMyAttentionOrFansFragment;
import com.velbevan.pinshe.util.GlobalUtil;
import com.velbevan.pinshe.util.NumberUtil;
import com.velbevan.pinshe.util.XMLPrefUtil;
import com.velbevan.pinshe.util.ZLog;

import java.util.ArrayList;

public class AttentionAndFansActivity extends BaseActivity {

    private static final String TAG = "AttentionAndFansActivity";

    /**
     * Never null after handleIntent; empty means the signed-in user rather than another profile.
     */
    private String mSpecifiedUserId = "";
    /**
     * -1 is the default when the caller passes no count; these two fields are read only when
     * mSpecifiedUserId is non-empty.
     */
    private long mFansNumber = -1;
    private long mAttentionNumber = -1;

    /**
     * 0 opens the following page; any other value opens the fans page.
     */
    private int mPage;
    private String mHeaderTitleStr = "";

    TextView mHeaderTitle;
    TextView mFollowText, mFollowNum, mFollowLine;
    RelativeLayout mFollowView;
    TextView mFansText, mFansNum, mFansLine;
    RelativeLayout mFansView;
    CustomViewPager mViewPager;

    ArrayList<Fragment> mFragments;
    MyFragmentAdapter mFragmentAdapter;

    SharedPreferences.OnSharedPreferenceChangeListener mPrefListener;

    @Override
    protected int intView() {
        return R.layout.activity_follow_fans;
    }


    /**
     * Reads the extras before super.onCreate, so the fields are set if the base class's creation
     * path calls initData.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        handleIntent();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initSubViews() {
        mHeaderTitle = findViewById(R.id.header_title);
        mFollowText = findViewById(R.id.follow_desc);
        mFollowNum = findViewById(R.id.follow_num);
        mFollowLine = findViewById(R.id.follow_line);
        mFollowView =  findViewById(R.id.follow_view);

        mFansText = findViewById(R.id.fans_desc);
        mFansNum = findViewById(R.id.fans_num);
        mFansLine = findViewById(R.id.fans_line);
        mFansView = findViewById(R.id.fans_view);

        mViewPager = findViewById(R.id.viewpager);
    }

    @Override
    protected void initData() {

        if (getIntent().hasExtra("follow_fans")) {
            mPage = getIntent().getIntExtra("follow_fans", 0);
        }

        if (TextUtils.isEmpty(mHeaderTitleStr)){
            mHeaderTitle.setText(UserManager.getNickName());
        }else {
            mHeaderTitle.setText(mHeaderTitleStr);
        }


        // A limit of 2 keeps both pages' fragments alive, so switching tabs does not rebuild
        // either list.
        mViewPager.setOffscreenPageLimit(2);
        if (mFragments == null) {
            mFragments = new ArrayList<>();
        }

        // List order fixes the pages: index 0 is following, index 1 is fans, matching the tab
        // handlers and onPageSelected.
        mFragments.add(new PageMyAttentionOrFansFragment("attention_page", mSpecifiedUserId));
        mFragments.add(new PageMyAttentionOrFansFragment("fans_page", mSpecifiedUserId));

        if (mFragmentAdapter == null) {
            mFragmentAdapter = new MyFragmentAdapter(getSupportFragmentManager());
        }

        mViewPager.setAdapter(mFragmentAdapter);
        // Swiping is off; pages change only through the tab clicks.
        mViewPager.setCanScroll(false);
        if (mPage == 0) {
            mViewPager.setCurrentItem(0, false);
        } else {
            mViewPager.setCurrentItem(1, false);
            // The fans styling is applied directly here because the initial jump to page 1 is made
            // without relying on the page-change listener.
            showFansTab();
        }

        // Own profile takes its counts from UserManager, which the preference listener can update
        // later. Another user's counts come from the intent and are not refreshed.
        if (TextUtils.isEmpty(mSpecifiedUserId)) {
            mFollowNum.setText(getString(R.string.personal_num, NumberUtil.getNumberFormat(UserManager.getAttentionNumber())));
            mFansNum.setText(getString(R.string.personal_num, NumberUtil.getNumberFormat(UserManager.getFansNumber())));
        } else {
            mFollowNum.setText(getString(R.string.personal_num, NumberUtil.getNumberFormat(mAttentionNumber)));
            mFansNum.setText(getString(R.string.personal_num, NumberUtil.getNumberFormat(mFansNumber)));
        }

        // Registered on the application instance, so onDestroy must remove the same listener
        // object.
        XMLPrefUtil.registerChangeListener(MyApplication.getInstance(), getPrefListener());
    }

    @Override
    protected void initEvent() {
        addFinishActionTo(R.id.header_back);

        mFollowView.setOnClickListener(view ->
                mViewPager.setCurrentItem(0, false));

        mFansView.setOnClickListener(view ->
                mViewPager.setCurrentItem(1, false));

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int values) {
                if (values == 0) {
                    showFollowTab();
                } else {
                    showFansTab();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    void handleIntent() {
        Intent data = getIntent();
        // Missing string extras come back as null and are turned into "" below, so later TextUtils
        // checks and the fragments always get non-null strings.
        if (data != null) {
            mSpecifiedUserId = data.getStringExtra("specifiedUserId");
            mFansNumber = data.getLongExtra("fansNumber", -1);
            mAttentionNumber = data.getLongExtra("attentionNumber", -1);
            mHeaderTitleStr = data.getStringExtra("headerTitle");

            if (mSpecifiedUserId == null) {
                mSpecifiedUserId = "";
            }
            if (mHeaderTitleStr == null) {
                mHeaderTitleStr = "";
            }
        }
    }

    /**
     * Created lazily and cached, so registration and the removal in onDestroy use the same
     * instance.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener getPrefListener() {
        if (mPrefListener == null) {
            mPrefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    ZLog.i(TAG + XMLPrefUtil.TAG, "onSharedPreferenceChanged key is :" + key);
                    // Preference changes can arrive after this screen has closed; in that case the
                    // event is logged and ignored instead of touching its views.
                    if (!GlobalUtil.isActivityExist(AttentionAndFansActivity.this)) {
                        ZLog.e(TAG, "error: MainActivity not exist ,but XML data changed to refresh UI ");
                        return;
                    }

                    //关注数量和粉丝数量
                    if ("key_userinfo_json".equals(key)) {
                        if (TextUtils.isEmpty(mSpecifiedUserId)) {
                            mFollowNum.setText(getString(R.string.personal_num,
                                    NumberUtil.getNumberFormat(UserManager.getAttentionNumber())));
                            mFansNum.setText(getString(R.string.personal_num, NumberUtil.getNumberFormat(UserManager.getFansNumber())));
                        }
                    }
                }
            };
        }
        return mPrefListener;
    }


    /**
     * Bold text, selected colours and the underline go to the following tab; the fans tab gets
     * normal weight, unselected colour and no underline. showFansTab is the mirror image.
     */
    private void showFollowTab() {
        mFollowText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        mFollowNum.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        mFollowText.setTextColor(getResources().getColor(R.color.follow_select_desc));
        mFollowNum.setTextColor(getResources().getColor(R.color.follow_select_num));
        mFollowLine.setVisibility(View.VISIBLE);

        mFansText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        mFansNum.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        mFansText.setTextColor(getResources().getColor(R.color.follow_not_select_num));
        mFansNum.setTextColor(getResources().getColor(R.color.follow_not_select_num));
        mFansLine.setVisibility(View.GONE);
    }

    private void showFansTab() {
        mFansText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        mFansNum.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        mFansText.setTextColor(getResources().getColor(R.color.follow_select_desc));
        mFansNum.setTextColor(getResources().getColor(R.color.follow_select_num));
        mFansLine.setVisibility(View.VISIBLE);

        mFollowText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        mFollowNum.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        mFollowText.setTextColor(getResources().getColor(R.color.follow_not_select_num));
        mFollowNum.setTextColor(getResources().getColor(R.color.follow_not_select_num));
        mFollowLine.setVisibility(View.GONE);
    }


    class MyFragmentAdapter extends FragmentStatePagerAdapter {

        public MyFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions map straight onto mFragments, so the adapter serves exactly the two pages
            // added in initData.
            return mFragments == null ? null : mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments == null ? 0 : mFragments.size();
        }

    }

    @Override
    protected void onDestroy() {
        // Unregistering keeps the application-level preferences from calling back into this
        // destroyed activity.
        super.onDestroy();
        if (mPrefListener != null) {
            XMLPrefUtil.removeChangeListener(MyApplication.getInstance(), mPrefListener);
        }
    }
}
