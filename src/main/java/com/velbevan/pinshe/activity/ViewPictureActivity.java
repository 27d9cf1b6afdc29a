/*
 * Shows a swipeable, full-screen gallery of image URLs passed in the launching intent, starting at
 * a given index. handleIntent reads the "images" list and "position" extras, and initSubViews
 * attaches the inner adapter to the ViewPager. initData uses the views found in initSubViews to
 * place the header and jump to the start page, and initEvent keeps the "n/total" counter in step
 * as pages change. mNetworkImages and mPosition are shared between the activity and the adapter,
 * which builds one zoomable image view per page and closes the activity when an image is tapped.
 */
package com.velbevan.pinshe.activity;

import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.velbevan.image_loader.GlideApp;
import com.velbevan.pinshe.CustomViewPager;
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.UserSettingsManager;
import com.velbevan.pinshe.ui.PinchImageView;
import com.velbevan.pinshe.util.StatusBarUtils;

import java.util.List;

/**
 * 图片查看界面
 */

public class ViewPictureActivity extends BaseActivity {

    public static final String TAG = "ViewPictureActivity";
    private CustomViewPager mShowImageViewPager;
    private MyViewPagerAdapter mViewPagerAdapter;
    private View mHeaderContainer;

    private List<String> mNetworkImages;

    /**
     * Zero-based index of the page in view; stays 0 when the intent has no "position" extra.
     */
    private int mPosition;

    private TextView mPositionTv;

    /**
     * Each extra is read only if present, so a missing one leaves the field at its default: a null
     * list or index 0.
     */
    private void handleIntent() {
        Intent intent = getIntent();
        if (intent.hasExtra("images")) {
            mNetworkImages = intent.getStringArrayListExtra("images");
        }
        if (intent.hasExtra("position")) {
            mPosition = getIntent().getIntExtra("position", 0);
        }
    }

    @Override
    protected void initSubViews() {
        setViewFullScreen();

        handleIntent();
        mHeaderContainer = findViewById(R.id.header_view_container);
        mPositionTv = findViewById(R.id.header_position);
        mShowImageViewPager = findViewById(R.id.show_image_viewpager);
        mViewPagerAdapter = new MyViewPagerAdapter();
        mShowImageViewPager.setAdapter(mViewPagerAdapter);

    }

    @Override
    protected void initData() {
        // On API 23 and later, pushes the header down by the status bar height so it sits below
        // the bar; older versions keep the layout's own margin.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            LinearLayout.LayoutParams headerParams = (LinearLayout.LayoutParams) mHeaderContainer.getLayoutParams();
            headerParams.setMargins(0, StatusBarUtils.getStatusBarHeight(this), 0,0);
        }
        // The counter is one-based: a start position of 2 with five images shows "3/5".
        mPositionTv.setText((mPosition + 1) + "/" + mNetworkImages.size());
        mShowImageViewPager.setCanScroll(true);
        mShowImageViewPager.setCurrentItem(mPosition);
    }

    @Override
    protected void initEvent() {
        addFinishActionTo(R.id.header_back);
        mShowImageViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps mPosition on the page in view, so it follows swipes and not just the start
                // index.
                mPosition = position;
                mPositionTv.setText((position + 1) + "/" + mNetworkImages.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected int intView() {
        return R.layout.activity_view_picture;
    }

    /**
     * Each page maps to one mNetworkImages entry, and each page view is also its own key object.
     */
    class MyViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mNetworkImages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PinchImageView imageView = new PinchImageView(ViewPictureActivity.this);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // Loads the URL that UserSettingsManager.getQuality35Url gives for this entry, showing
            // the black background drawable until the image arrives.
            GlideApp.with(ViewPictureActivity.this)
                    .load(UserSettingsManager.getQuality35Url(mNetworkImages.get(position)))
                    .placeholder(R.drawable.black_bg)
                    .into(imageView);
            container.addView(imageView);
            return imageView;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes a page view that ViewPager no longer keeps near the current page.
            container.removeView((View) object);
        }

        private View getItemView(int mLayout) {
            return LayoutInflater.from(ViewPictureActivity.this).inflate(mLayout, null, false);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes ViewPager drop and rebuild every page on notifyDataSetChanged
            // instead of reusing them.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // This works because instantiateItem returns the added view itself as the key.
            return view == object;
        }
    }

}
