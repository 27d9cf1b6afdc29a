/*
 * Hosts a ViewPager with two tabs whose titles come from a fixed string list, linked to a
 * TabLayout. Each tab's text is bold while it is selected and regular otherwise. onActivityCreated
 * runs initView and then calls setUserVisibleHint(true), so the views are found before that call.
 * lazyLoad builds the pager adapter and binds the tabs, and it relies on initView having set
 * mViewPager and mTabs. The first page is a ProductListFragment created with "2", and the second
 * one with "3".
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

public class PageShoppingFragmentV1 extends BaseFragment {

    private static final String TAG = "com.velbevan.pinshe.fragments.PageShoppingFragmentV1";

    /**
     * The layout inflated in onCreateView, kept so initView can look up views in
     * onActivityCreated.
     */
    private View mView;

    private ViewPager mViewPager;
    private TabLayout mTabs;

    public PageShoppingFragmentV1() {
    }

    /**
     * Creates a new instance of this fragment.
     *
     * @return A new instance of fragment PageShoppingFragmentV1.
     */
    public static PageShoppingFragmentV1 newInstance() {
        return new PageShoppingFragmentV1();
    }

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
        mView = inflater.inflate(R.layout.fragment_shopping, container, false);
        return createView(mView);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView(mView);

        // Called only after initView, so the pager and tabs already exist when it runs.
        setUserVisibleHint(true);
    }

    private void initView(View view) {
        mViewPager = view.findViewById(R.id.vp);
        mTabs = view.findViewById(R.id.pager_tabs);
        // Each tab gets the tab_textview custom view on first use, so android.R.id.text1 can be
        // found. Selecting a tab copies the TabLayout's text color list and makes the text bold;
        // unselecting only sets the typeface back to regular.
        mTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getCustomView() == null) {
                    tab.setCustomView(R.layout.tab_textview);
                }
                TextView tabTextView = tab.getCustomView().findViewById(android.R.id.text1);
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
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void lazyLoad() {
        super.lazyLoad();
        List<String> list = new ArrayList<>();
        list.add("二手包");
        list.add("中古包");
        CategoryAdapter categoryAdapter = new CategoryAdapter(getChildFragmentManager(), list);
        mViewPager.setAdapter(categoryAdapter);
        // With two pages, a limit of 2 keeps both pages attached, so switching tabs does not
        // recreate them.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setEnabled(true);
        // Creates one tab for each page, titled by getPageTitle.
        mTabs.setupWithViewPager(mViewPager);
    }

    private class CategoryAdapter extends FragmentStatePagerAdapter {

        private List<String> list;

        public CategoryAdapter(@NonNull FragmentManager fm, List<String> arrayList) {
            super(fm);
            list = arrayList;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Position 0 gets "2" and position 1 gets "3". getCount is 2, from the list, so the
            // pager asks for no other position.
            if (position == 0) {
                return ProductListFragment.newInstance("2");
            } else if (position == 1) {
                return ProductListFragment.newInstance("3");
            } else {
                return null;
            }
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return list.get(position);
        }

        /**
         * POSITION_NONE makes notifyDataSetChanged rebuild every page instead of keeping the
         * existing ones.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
