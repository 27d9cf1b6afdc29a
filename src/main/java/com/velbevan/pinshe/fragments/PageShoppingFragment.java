/*
 * Hosts a ViewPager with two tabs whose titles come from a fixed string list, linked to a
 * TabLayout. Each tab's text is bold while it is selected and regular otherwise. onActivityCreated
 * looks up the views through initView. lazyLoad then builds the pager adapter and binds the tabs
 * to it, so it needs initView to have run first. Every page is a new AppraiserFragment, whatever
 * its position.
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

public class PageShoppingFragment extends BaseFragment {

    private static final String TAG = "com.velbevan.pinshe.fragments.PageShoppingFragment";

    /**
     * The layout inflated in onCreateView, kept so initView can look up views in
     * onActivityCreated.
     */
    private View mView;

    private ViewPager mViewPager;
    private TabLayout mTabs;

    public PageShoppingFragment() {
    }

    /**
     * Creates a new instance of this fragment.
     *
     * @return A new instance of fragment PageShoppingFragment.
     */
    public static PageShoppingFragment newInstance() {
        return new PageShoppingFragment();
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
        // Uses getChildFragmentManager(), so the pages are children of this fragment.
        ProductCategoryAdapter productCategoryAdapter = new ProductCategoryAdapter(getChildFragmentManager(), list);
        mViewPager.setAdapter(productCategoryAdapter);
        // With two pages, a limit of 2 keeps both pages attached, so switching tabs does not
        // recreate them.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setEnabled(true);
        // Creates one tab for each page, titled by getPageTitle.
        mTabs.setupWithViewPager(mViewPager);
    }

    /**
     * The page count and titles come from the given list, while getItem returns a new
     * AppraiserFragment for every position.
     */
    private class ProductCategoryAdapter extends FragmentStatePagerAdapter {

        private List<String> list;

        public ProductCategoryAdapter(@NonNull FragmentManager fm, List<String> arrayList) {
            super(fm);
            list = arrayList;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return AppraiserFragment.newInstance();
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
