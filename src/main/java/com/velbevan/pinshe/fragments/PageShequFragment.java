/*
 * Hosts two tab pages, the appraisal order list and a second page, in a swipeable pager with a
 * custom header tab for each. initData builds the page fragments once and keeps them across view
 * recreation. The pager adapter is created only the first time the fragment becomes visible, and
 * initData reattaches it when the view is rebuilt later. Header taps and swipes both end in
 * onPageSelected, which restyles the two headers.
 */
package com.velbevan.pinshe.fragments;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.velbevan.pinshe.CustomViewPager;
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.util.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

public class PageShequFragment extends BaseFragment {
    public static String TAG = "PageShequFragment";

    private View mHeaderTitleView;
    private TextView mHeaderTitle;
    private RelativeLayout mHeaderBack;
    private View mHeaderLine;
    private RelativeLayout mAppraisalTab;
    private TextView mAppraisalTv;
    private View mAppraisalLine;
    private RelativeLayout mRealTab;
    private TextView mRealTv;
    private View mRealLine;

    private CustomViewPager mViewPager;
    /**
     * Built once and reused whenever the view is rebuilt; the appraisal page is created without
     * arguments, so its category id stays null.
     */
    List<Fragment> mFragments;
    /**
     * Stays null until the first setUserVisibleHint(true), which creates it.
     */
    MyFragmentAdapter mFragmentsAdapter;

    @Override
    public View getContentView() {
        return null;
    }

    @Override
    public void onBottomTabReClick() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_community, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        initSubViews(view);
        initData();
        initEvent();
    }

    protected void initSubViews(View view) {
        mHeaderTitleView = view.findViewById(R.id.header_title_area);
        mHeaderTitle = (TextView) view.findViewById(R.id.header_title);
        mHeaderBack = (RelativeLayout) view.findViewById(R.id.header_back);
        mHeaderLine = view.findViewById(R.id.shadow_view);
        mAppraisalTab = (RelativeLayout) view.findViewById(R.id.appraisal_tab);
        mAppraisalTv = (TextView) view.findViewById(R.id.appraisal_tv);
        mAppraisalLine = view.findViewById(R.id.appraisal_line);
        mRealTab = (RelativeLayout) view.findViewById(R.id.real_tab);
        mRealTv = (TextView) view.findViewById(R.id.real_tv);
        mRealLine = view.findViewById(R.id.real_line);
        mViewPager = (CustomViewPager) view.findViewById(R.id.viewpager);
    }

    protected void initData() {
        mHeaderTitle.setText(R.string.main_title_daquan);
        mHeaderBack.setVisibility(View.GONE);
        mHeaderLine.setVisibility(View.VISIBLE);
        // On API 23 and above the header gets a top margin equal to the status bar height, so it
        // sits below the status bar.
        if (Build.VERSION.SDK_INT >= 23) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mHeaderTitleView.getLayoutParams();
            layoutParams.setMargins(0, StatusBarUtils.getStatusBarHeight(getActivity()), 0, 0);
        }

        if (mFragments == null) {
            mFragments = new ArrayList<Fragment>();
            mFragments.add(new PageShequAppraisalFragment());
            mFragments.add(new PageShequRealFragment());
        }
        // One page kept on each side means both pages of this two-page pager stay alive.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setCanScroll(true);
        // Only true when the view is rebuilt after the adapter was already created on first
        // visibility.
        if (mFragmentsAdapter != null) {
            mViewPager.setAdapter(mFragmentsAdapter);
        }
    }

    protected void initEvent() {
        mAppraisalTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Jumps without animation; the page-change listener then restyles the headers.
                mViewPager.setCurrentItem(0, false);
            }
        });
        mRealTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(1, false);
            }
        });
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Every position other than 0 counts as the second tab.
                if (position != 0) {
                    showRealTab();
                } else {
                    showAppraisalTab();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {


            }
        });
    }

    /**
     * The selected header gets the select colour, bold text and a visible underline, and the other
     * header gets the opposite; showRealTab mirrors this.
     */
    private void showAppraisalTab() {
        mAppraisalTv.setTextColor(getResources().getColor(R.color.community_select_tab_color));
        mAppraisalTv.setTypeface(Typeface.DEFAULT_BOLD);
        mAppraisalLine.setVisibility(View.VISIBLE);
        mRealTv.setTextColor(getResources().getColor(R.color.community_not_select_tab_color));
        mRealTv.setTypeface(Typeface.DEFAULT);
        mRealLine.setVisibility(View.GONE);
    }

    private void showRealTab() {
        mRealTv.setTextColor(getResources().getColor(R.color.community_select_tab_color));
        mRealTv.setTypeface(Typeface.DEFAULT_BOLD);
        mRealLine.setVisibility(View.VISIBLE);
        mAppraisalTv.setTextColor(getResources().getColor(R.color.community_not_select_tab_color));
        mAppraisalTv.setTypeface(Typeface.DEFAULT);
        mAppraisalLine.setVisibility(View.GONE);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // The adapter is created once, on first visibility; later visibility changes leave the
            // current page as it is.
            if (mFragmentsAdapter == null) {
                mFragmentsAdapter = new MyFragmentAdapter(getChildFragmentManager());
                mViewPager.setAdapter(mFragmentsAdapter);
                // Called directly because the pager is already at page 0, so setCurrentItem(0)
                // fires no selection callback.
                showAppraisalTab();
                mViewPager.setCurrentItem(0, false);
            }
        }
    }

    /**
     * Serves the fragments built in initData by position; a null list gives zero pages.
     */
    public class MyFragmentAdapter extends FragmentStatePagerAdapter {

        public MyFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments == null ? null : mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments == null ? 0 : mFragments.size();
        }
    }
}
