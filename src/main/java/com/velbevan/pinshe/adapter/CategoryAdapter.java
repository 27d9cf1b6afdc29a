/*
 * Shows a list of product categories, each with a name and an image, and opens a follow-up screen
 * when a row is tapped. RecyclerView asks getItemViewType to choose between the empty placeholder
 * and a content row, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills a
 * ViewHolderContent from mListData. bind gives each row an OnClickListener that remembers the row
 * index. On a tap, the listener reads mListData again and picks the next screen from the mType
 * field of the hosting ProductCategoryActivity.
 */
package com.velbevan.pinshe.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velbevan.image_loader.ImageLoaderManager;
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.activity.ProductCategoryActivity;
import com.velbevan.pinshe.bean.ModelCategoryItem;
import com.velbevan.pinshe.util.GlobalUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 品类适配器。
 */

public class CategoryAdapter extends RecyclerView.Adapter {

    private static final int TYPE_NULL = 0;
    private static final int TYPE_CONTENT = 1;

    /**
     * Filled in directly by the owner and starts as an empty list rather than null. Nothing in
     * this class calls the notify methods, so whoever changes the list must notify the adapter.
     */
    public List<ModelCategoryItem> mListData = new ArrayList<>();

    public CategoryAdapter() {
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view;
        RecyclerView.ViewHolder viewHolder = null;
        Context context = viewGroup.getContext();

        if (viewType == TYPE_NULL) {
            view = LayoutInflater.from(context).inflate(R.layout.common_listitem_null, viewGroup, false);
            viewHolder = new ViewHolderNull(view);
        } else {   // 内容部分。
            view = LayoutInflater.from(context).inflate(R.layout.item_category_view, viewGroup, false);
            viewHolder = new ViewHolderContent(view, context);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // The type is worked out again from the list rather than read from the holder, so a holder
        // is cast to ViewHolderContent only when the list has data.
        int viewType = getItemViewType(position);
        if (viewType == TYPE_NULL) {

        } else {    // 内容部分。
            ViewHolderContent viewHolderContent = (ViewHolderContent) viewHolder;
            if (mListData != null) {
                viewHolderContent.bind(mListData.get(position), position);
            }
        }
    }

    @Override
    public int getItemCount() {
        // One row per category, and a null list counts as empty.
        return mListData == null ? 0 : mListData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position of a non-empty list is content; the placeholder type is chosen only when
        // the list is null or empty.
        if (mListData == null || mListData.size() == 0) {
            return TYPE_NULL;
        } else {
            return TYPE_CONTENT;
        }
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id.
        return position;
    }

    /**
     * 列表数据为空时的ViewHolder。
     */
    static class ViewHolderNull extends RecyclerView.ViewHolder {
        ViewHolderNull(View itemView) {
            super(itemView);
        }
    }

    /**
     * 品类列表子项内容。
     */
    class ViewHolderContent extends RecyclerView.ViewHolder {

        private Context mContext;

        private LinearLayout mCategoryView;   // 整个品类条目。
        private ImageView mCategoryImage;  // 品类图片。
        private TextView mCategoryName;    // 品类名称。

        ViewHolderContent(@NonNull View itemView, Context context) {
            super(itemView);
            mContext = context;

            mCategoryView = itemView.findViewById(R.id.category_view);
            mCategoryImage = itemView.findViewById(R.id.category_image);
            mCategoryName = itemView.findViewById(R.id.category_name);
        }

        /**
         * Fills the row from model and gives the whole row a new listener holding this position.
         * Holders are reused, so each rebind replaces the listener set by the previous one.
         */
        public void bind(final ModelCategoryItem model, int position) {
            // 品类名称。
            mCategoryName.setText(model.name);
            // 品类图片。
            ImageLoaderManager.getInstance().displayImageForView(mCategoryImage, model.image);
            // 整个品类条目的点击事件。
            mCategoryView.setOnClickListener(new OnClickListener(mContext, position));
        }
    }

    /**
     * Click handler for one category row. It keeps the position captured at bind time and looks up
     * the item in mListData only when the row is clicked.
     */
    class OnClickListener implements View.OnClickListener {

        Context mContext;
        int mPosition;

        public OnClickListener(Context context, int position) {
            mContext = context;
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            // The index is the one captured in bind; if the list changed after that, this reads
            // whatever item now sits at that index.
            ModelCategoryItem model = mListData.get(mPosition);
            // The context must be a ProductCategoryActivity, or the cast throws
            // ClassCastException. "jianding" and "message" both open brand selection. Any other
            // mType, including null, makes the tap do nothing.
            if ("repurchase".equals(((ProductCategoryActivity)mContext).mType)) {
                GlobalUtil.openPublishRepurchaseActivity(mContext, model.categoryId);
            } else if ("maintain".equals(((ProductCategoryActivity)mContext).mType)) {
                GlobalUtil.openPublishMaintainActivity(mContext, model.categoryId);
            } else if ("jianding".equals(((ProductCategoryActivity)mContext).mType)) {
                GlobalUtil.openSelectBrandActivity(mContext, model.categoryId);
            } else if ("message".equals(((ProductCategoryActivity)mContext).mType)) {
                GlobalUtil.openSelectBrandActivity(mContext, model.categoryId);
            }
        }
    }
}
