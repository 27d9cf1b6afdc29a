/*
 * Base for tab pages that turns visibility hints into load hooks. Once createView has marked the
 * view prepared, becoming visible runs lazyLoad the first time and loadWhenVisible every time, and
 * becoming hidden runs loadWhenInvisible.
 */
package com.velbevan.pinshe.fragments;

import android.view.View;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {
    private boolean mViewIsPrepared = false;  //页面是否加载完
    private boolean mIsLazyLoad = false;      //懒加载过了没

    public View createView(View view) {
        mViewIsPrepared = true;
        return view;
    }

    public abstract View getContentView();

    /**
     * click bottom tab
     */
    public abstract void onBottomTabReClick();

    /**
     * 页面可见不可见的方法，做ViewPager切换的时候避免重复加载
     *
     * @param isVisibleToUser true可见
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hints that arrive before createView are dropped and not replayed later.
        if (isVisibleToUser && mViewIsPrepared) {
            loadData();
        }
        if (!isVisibleToUser && mViewIsPrepared) {
            loadWhenInvisible();
        }
    }

    /**
     * 加载数据
     */
    private void loadData() {
        if (!mIsLazyLoad) {
            lazyLoad();
            // The flag belongs to the instance, so a recreated fragment runs lazyLoad again.
            mIsLazyLoad = true;
        }
        loadWhenVisible();
    }

    /**
     * 可见的时候加载数据
     */
    protected void loadWhenVisible() {

    }

    /**
     * 不可见的时候加载数据
     */
    protected void loadWhenInvisible() {

    }

    /**
     * lazy load,initial resource
     */
    protected void lazyLoad() {

    }
}
