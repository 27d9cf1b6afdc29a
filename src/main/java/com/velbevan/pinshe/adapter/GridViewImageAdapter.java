/*
 * Backs a grid of image URLs with square cells, each a third of the screen width after a margin,
 * and loads each image through ImageLoaderManager. The owner assigns mListData, and null reports
 * zero cells.
 */
package com.velbevan.pinshe.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.velbevan.image_loader.ImageLoaderManager;
import com.velbevan.pinshe.MyApplication;
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.UserSettingsManager;
import com.velbevan.pinshe.util.DensityUtil;
import com.velbevan.pinshe.util.GlobalUtil;

import java.util.List;

public class GridViewImageAdapter extends BaseAdapter {

    public List<String> mListData;

    /**
     * Same formula as the post thumbnails: (screen width − dip2px(72)) / 3.
     */
    private int itemWidth;

    public GridViewImageAdapter() {
        itemWidth = (GlobalUtil.getScreenWidth(MyApplication.getInstance()) - DensityUtil.dip2px(72)) / 3;
    }

    @Override
    public int getCount() {
        return mListData == null ? 0 : mListData.size();
    }

    @Override
    public Object getItem(int position) {
        return mListData == null ? null : mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // With null data getCount is 0, so the grid should not ask for a view here.
        if (mListData == null) return null;

        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so the root's XML layout params are not applied; the
            // explicit LayoutParams below supply the size.
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_grid_view_image, null, false);
            holder.mGridViewImage = view.findViewById(R.id.grid_view_image);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Set on every call, recycled views included, so that every cell stays square at
        // itemWidth.
        AbsListView.LayoutParams param = new AbsListView.LayoutParams(itemWidth, itemWidth);
        view.setLayoutParams(param);
        String url = mListData.get(i);
        // Each URL goes through UserSettingsManager.getQuality15Url before loading.
        ImageLoaderManager.getInstance().displayImageForView(holder.mGridViewImage, UserSettingsManager.getQuality15Url(url));
        return view;
    }

    static class ViewHolder {
        ImageView mGridViewImage;
    }

}
