/*
 * Hosts two pages in a ViewPager with matching tabs: index 0 is PageJiandingFragment and index 1
 * is AppraiserFragment. The view goes through createView in onCreateView. onActivityCreated then
 * looks up the pager and tabs and calls setUserVisibleHint(true), which through BaseFragment runs
 * lazyLoad once to build the adapter and attach the tabs. onBottomTabReClick either switches pages
 * or scrolls the appraiser list, depending on the current page.
 */
package com.velbevan.pinshe.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.velbevan.pinshe.R;

import java.util.ArrayList;
import java.util.List;

public class PageJiandingFragmentV1 extends BaseFragment {
    private static final String TAG = PageJiandingFragmentV1.class.getCanonicalName();
    private TabLayout mTabs;
    private ViewPager mViewPager;
    private View mView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_page_appraise, container, false);
        final View viewRes = super.createView(mView);
        return viewRes;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView has to come before the visibility hint, because lazyLoad uses the pager and
        // tabs it looks up.
        initView(mView);
        setUserVisibleHint(true);
    }

    private void initView(View mView) {
        mViewPager = mView.findViewById(R.id.vp);
        mTabs = mView.findViewById(R.id.pager_tabs);


        mTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tabs start without a custom view, so the first selection inflates tab_textview,
                // whose text view is found under android.R.id.text1.
                if (tab.getCustomView() == null) {
                    tab.setCustomView(R.layout.tab_textview);
                }
                TextView tabTextView = tab.getCustomView().findViewById(android.R.id.text1);
                // Selected tabs take the TabLayout's text colors and a bold face; unselected tabs
                // only go back to the normal face.
                tabTextView.setTextColor(mTabs.getTabTextColors());
                tabTextView.setTypeface(Typeface.DEFAULT_BOLD);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getCustomView() == null) {
                    tab.setCustomView(R.layout.tab_textview);
                }
                TextView tabTextView = tab.getCustomView().findViewById(android.R.id.text1);
                tabTextView.setTypeface(Typeface.DEFAULT);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }


    @Override
    public void onBottomTabReClick() {
        if (mViewPager == null) {
            return;
        }
        List<BaseFragment> fragments = ((CategoryAdapter) mViewPager.getAdapter()).getFragments();
        BaseFragment fragment = fragments.get(mViewPager.getCurrentItem());
        // On the first page a repeated tap jumps to the appraiser page. On the appraiser page it
        // returns to page 0 if the list is already at the top, and otherwise scrolls the list up.
        // The cast relies on index 1 holding the AppraiserFragment.
        if (mViewPager.getCurrentItem() == 0) {
            mViewPager.setCurrentItem(1);
            return;
        }
        if (((AppraiserFragment) fragment).isTop()) {
            mViewPager.setCurrentItem(0);
        } else {
            ((AppraiserFragment) fragment).onBottomTabReClick();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void lazyLoad() {
        super.lazyLoad();
        List<String> cates = new ArrayList<>();
        cates.add("首页");
        cates.add("鉴定师");
        CategoryAdapter mAdapter = new CategoryAdapter(getChildFragmentManager(), cates);
        mViewPager.setAdapter(mAdapter);
        // A limit of 2 keeps both pages alive, so switching tabs does not rebuild them.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setEnabled(true);
        // The tab titles come from the adapter's getPageTitle, in the order of cates.
        mTabs.setupWithViewPager(mViewPager);
    }


    public static PageJiandingFragmentV1 newInstance() {
        return new PageJiandingFragmentV1();
    }

    public PageJiandingFragmentV1() {
    }

    @Override
    public View getContentView() {
        return null;
    }

    private class CategoryAdapter extends FragmentStatePagerAdapter {

        /**
         * The two page instances are created once in the constructor and returned by getItem every
         * time, so getFragments and the pager see the same objects.
         */
        private List<BaseFragment> fragments = new ArrayList<>();
        private List<String> list;

        public List<BaseFragment> getFragments() {
            return fragments;
        }

        public CategoryAdapter(@NonNull FragmentManager fm, List<String> data) {
            super(fm);
            this.list = data;
            fragments.add(0, new PageJiandingFragment());
            fragments.add(1, AppraiserFragment.newInstance());
        }

        @NonNull
        @Override
        public Fragment getItem(int i) {
            if (i == 0) {
                return fragments.get(0);
            }
            if (i == 1) {
                return fragments.get(1);
            }
            return null;
        }

        @Override
        public int getCount() {
            // The page count follows the title list, which holds two entries here; getItem has
            // fragments only for positions 0 and 1.
            return list.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return list.get(position);
        }


        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed whenever
            // notifyDataSetChanged is called, so it asks getItem for them again.
            return POSITION_NONE;
        }
    }
}
