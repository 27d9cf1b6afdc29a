/*
 * Shows a header and a pager of appraisal order pages, one per entry in a category list, with a
 * tab strip that bolds the label of the selected tab. Views are looked up in onActivityCreated
 * from the view kept in onCreateView. The pager only gets its adapter in lazyLoad, where the list
 * is built with a single entry; the tab strip is linked to the pager there but stays hidden.
 * onBottomTabReClick forwards a repeated bottom-tab tap to the page currently shown.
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

import com.google.android.material.tabs.TabLayout;
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.bean.ShequCategories;
import com.velbevan.pinshe.util.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

public class PageShequFragmentV1 extends BaseFragment {

    private static final String TAG = "com.velbevan.pinshe.fragments.PageShequFragmentV1";

    //页面头部
    private View mHeaderTitleView;
    private TextView mHeaderTitle;
    private RelativeLayout mHeaderBack;
    private View mHeaderLine;

    private TabLayout mTabs;
    private ViewPager mViewPager;
    /**
     * Root view kept from onCreateView so that initView can find its children later, in
     * onActivityCreated.
     */
    private View mView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_shequ_appraise, container, false);
        // The view shown is whatever createView returns for the inflated layout.
        return createView(mView);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView(mView);
    }

    private void initView(View view) {
        mHeaderTitleView = view.findViewById(R.id.header_title_area);
        mHeaderTitle = (TextView) view.findViewById(R.id.header_title);
        mHeaderBack = (RelativeLayout) view.findViewById(R.id.header_back);
        mHeaderLine = view.findViewById(R.id.shadow_view);
        mHeaderTitle.setText("经典案例");
        mHeaderBack.setVisibility(View.GONE);
        mHeaderLine.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT >= 23) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mHeaderTitleView.getLayoutParams();
            layoutParams.setMargins(0, StatusBarUtils.getStatusBarHeight(getActivity()), 0, 0);
        }
        mViewPager = (ViewPager) view.findViewById(R.id.vp);
        mTabs = (TabLayout) view.findViewById(R.id.pager_tabs);
        // The strip stays hidden even after lazyLoad links it to the pager.
        mTabs.setVisibility(View.GONE);
        mTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A tab gets the tab_textview layout as its custom view the first time it is
                // selected or unselected; its text1 view is then bolded and given the strip's text
                // colours.
                if (tab.getCustomView() == null) {
                    tab.setCustomView(R.layout.tab_textview);
                }

                View view = tab.getCustomView();
                TextView textView = view.findViewById(android.R.id.text1);
                textView.setTextColor(mTabs.getTabTextColors());
                textView.setTypeface(Typeface.DEFAULT_BOLD);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Unselected tabs get the same custom view and only drop back to the normal
                // typeface.
                if (tab.getCustomView() == null) {
                    tab.setCustomView(R.layout.tab_textview);
                }

                View view = tab.getCustomView();
                TextView textView = view.findViewById(android.R.id.text1);
                textView.setTypeface(Typeface.DEFAULT);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void onBottomTabReClick() {
        // With no page views in the pager there is no page to forward the tap to.
        if (mViewPager == null || mViewPager.getChildCount() == 0) {
            return;
        }
        CategoryAdapter adapter = (CategoryAdapter) mViewPager.getAdapter();
        // instantiateItem returns the fragment the adapter already holds for the current position,
        // creating one through getItem only if it has none, so the tap reaches the visible page.
        BaseFragment baseFragment = (BaseFragment) adapter.instantiateItem(mViewPager, mViewPager.getCurrentItem());
        baseFragment.onBottomTabReClick();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void lazyLoad() {
        super.lazyLoad();
        // The list has one entry, with an empty category id and a fixed name used as its tab
        // title.
        List<ShequCategories> categories = new ArrayList<>();

        ShequCategories categories1 = new ShequCategories();
        categories1.categoryId = "";
        categories1.name = "经典案例";
        categories.add(categories1);

        CategoryAdapter adapter = new CategoryAdapter(getChildFragmentManager(), categories);
        mViewPager.setAdapter(adapter);
        // Keeps up to ten pages on each side of the current one alive.
        mViewPager.setOffscreenPageLimit(10);
        mViewPager.setEnabled(true);

        // Tab labels come from getPageTitle.
        mTabs.setupWithViewPager(mViewPager);

    }

    public static PageShequFragmentV1 newInstance() {
        return new PageShequFragmentV1();
    }

    public PageShequFragmentV1() {
    }

    @Override
    public View getContentView() {
        return null;
    }

    private class CategoryAdapter extends FragmentStatePagerAdapter {
        private List<ShequCategories> list;

        public CategoryAdapter(@NonNull FragmentManager fm, List<ShequCategories> data) {
            super(fm);
            list = data;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Creates a new appraisal page on each call, carrying that entry's category id.
            return PageShequAppraisalFragment.newInstance(list.get(position).categoryId);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return list.get(position).name;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes ViewPager drop and rebuild every page whenever
            // notifyDataSetChanged is called.
            return POSITION_NONE;
        }
    }

}
