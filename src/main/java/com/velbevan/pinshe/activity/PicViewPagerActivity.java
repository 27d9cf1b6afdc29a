/*
 * Full-screen pager for a list of image URLs passed in the intent, with an "n/total" index label
 * and a save action. The start page and URL list come from the "pos" and "data" extras. The
 * page-change listener keeps position and the label matched to the visible page. The save button
 * loads the image at that position as a bitmap with Glide and writes it to the public Pictures
 * directory. Each page is a zoomable image that closes the screen when tapped.
 */
package com.velbevan.pinshe.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.utils.bitmap.SaveBitmapCallBack;
import com.velbevan.image_loader.GlideApp;
import com.velbevan.pinshe.MyApplication;
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.UserSettingsManager;
import com.velbevan.pinshe.ui.PinchImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class PicViewPagerActivity extends BaseActivity {
    private ViewPager viewPager;
    private TextView tvIndex, tvSave;
    /**
     * Image URLs from the "data" extra; each one goes through getQuality35Url before loading.
     */
    private ArrayList<String> list;
    /**
     * Current page. It starts from the "pos" extra (-1 when absent) and is updated on every page
     * change, so saving always targets the image on screen.
     */
    private int position;
    @Override
    protected int intView() {
        return R.layout.activity_pic_viewpager;
    }

    @Override
    protected void initSubViews() {
        viewPager = findViewById(R.id.viewpager);
        tvIndex = findViewById(R.id.tv_index);
        tvSave = findViewById(R.id.tv_save);
        Intent intent = getIntent();
        if (intent != null) {
            position = intent.getIntExtra("pos", -1);
            list = intent.getStringArrayListExtra("data");
        }
        // The label is hidden when there is no valid start position or the list is empty. It
        // counts from 1, so pos 0 in a list of 5 shows "1/5".
        if (position >= 0 && list.size() > 0) {
            tvIndex.setText(position+1+"/"+list.size());
        } else {
            tvIndex.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initEvent() {
        viewPager.addOnPageChangeListener(onPageChangeListener);
        viewPager.setAdapter(new MyViewPagerAdapter(list));
        viewPager.setCurrentItem(position);
        // A limit equal to the list size keeps every created page alive, so swiping back does not
        // reload images, at the cost of holding all of them in memory.
        viewPager.setOffscreenPageLimit(list.size());

        tvSave.setOnClickListener(view -> {
            // Requests the same quality-35 URL the page displays, decoded as a Bitmap so it can be
            // written to a file.
            Glide.with(PicViewPagerActivity.this).asBitmap()
                    .load(UserSettingsManager.getQuality35Url(list.get(position)))
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            // Each outcome of the save (success with the file path, write failure,
                            // folder-creation failure) is reported with a short toast on the
                            // application context.
                            EasyPhotos.saveBitmapToDir(
                                    PicViewPagerActivity.this,
                                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath(), /*保存目录*/
                                    "PINSE_",/*保存文件前缀*/
                                    resource,/*原图*/
                                    true, /*保存成功后是否扫描到媒体库*/
                                    new SaveBitmapCallBack() {
                                        @Override
                                        public void onSuccess(File file) {
                                            Toast.makeText(MyApplication.getInstance(), "下载成功：" + file.getAbsolutePath(), Toast.LENGTH_SHORT).show();
                                        }

                                        @Override
                                        public void onIOFailed(IOException e) {
                                            Toast.makeText(MyApplication.getInstance(), "下载失败，请重新下载", Toast.LENGTH_SHORT).show();
                                        }

                                        @Override
                                        public void onCreateDirFailed() {
                                            Toast.makeText(MyApplication.getInstance(), "下载失败，创建文件夹失败", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                        }
                    });
        });
    }

    /**
     * Creates one PinchImageView per page when the pager asks for it and removes it when the pager
     * drops it. The view itself is returned as the page key, which is why isViewFromObject
     * compares identity.
     */
    public class MyViewPagerAdapter extends PagerAdapter {
        private ArrayList<String> imgList;

        public MyViewPagerAdapter(ArrayList<String> list) {
            imgList = list;
        }

        @Override
        public int getCount() {
            return imgList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view==object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Tapping the image closes the whole viewer.
            final PinchImageView imageView = new PinchImageView(PicViewPagerActivity.this);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            GlideApp.with(PicViewPagerActivity.this)
                    .load(UserSettingsManager.getQuality35Url(imgList.get(position)))
                    .placeholder(R.drawable.black_bg)
                    .into(imageView);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the view returned by instantiateItem, so removing it detaches that
            // page.
            container.removeView((View) object);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the listener registered in initEvent.
        viewPager.removeOnPageChangeListener(onPageChangeListener);
    }

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener(){
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {
            // Keeping position current lets the save button act on the page the user is looking
            // at.
            position = i;
            tvIndex.setText((i+1)+"/"+list.size());
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };
}
