/*
 * Shows the categories offered while filling in an order and, on a tap, writes the chosen category
 * into a shared AppraiserOrderData before opening brand selection. getItemViewType picks the
 * placeholder or a content row, onCreateViewHolder inflates the layout, onBindViewHolder calls
 * bind, and bind attaches a listener that holds the row position. The AppraiserOrderData given to
 * the constructor is kept by reference and changed on every tap. Its owner therefore sees the
 * chosen values, and a later tap overwrites the fields set by an earlier one.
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
import com.velbevan.pinshe.bean.AppraiserOrderData;
import com.velbevan.pinshe.bean.ModelCategoryItem;
import com.velbevan.pinshe.util.GlobalUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 专属鉴定订单填写-品类适配器。
 */

public class CategoryAppraiserAdapter extends RecyclerView.Adapter {

    private static final int TYPE_NULL = 0;
    private static final int TYPE_CONTENT = 1;

    /**
     * Set by the owner, who must notify the adapter after changing it, because nothing in this
     * class does so.
     */
    public List<ModelCategoryItem> mListData = new ArrayList<>();

    /**
     * Shared with the caller. The reference is never replaced; only its fields are written, in
     * onClick.
     */
    AppraiserOrderData appraiserOrderData;
    public CategoryAppraiserAdapter(AppraiserOrderData orderData) {
        appraiserOrderData = orderData;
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
        int viewType = getItemViewType(position);
        if (viewType == TYPE_NULL) {

        } else {    // 内容部分。
            // Reached only when getItemViewType reports content, which requires a non-empty list,
            // so this cast matches the holder that onCreateViewHolder built.
            ViewHolderContent viewHolderContent = (ViewHolderContent) viewHolder;
            if (mListData != null) {
                viewHolderContent.bind(mListData.get(position), position);
            }
        }
    }

    @Override
    public int getItemCount() {
        // One row per category, and a null list yields no rows.
        return mListData == null ? 0 : mListData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The placeholder type is chosen only for a null or empty list; otherwise every position
        // is a category row.
        if (mListData == null || mListData.size() == 0) {
            return TYPE_NULL;
        } else {
            return TYPE_CONTENT;
        }
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the item id.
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
         * Shows the name and image and replaces the row's click listener with one for this
         * position, because holders are reused.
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

    class OnClickListener implements View.OnClickListener {

        Context mContext;
        int mPosition;

        public OnClickListener(Context context, int position) {
            mContext = context;
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            // Looks up the item at the index captured in bind, reading the list as it is at click
            // time.
            ModelCategoryItem model = mListData.get(mPosition);
            // The order takes the category's image, its id, and its name, which is written into
            // both productBrandName and productName here.
            appraiserOrderData.productImageUrl = model.image;
            appraiserOrderData.productBrandName = model.name;
            appraiserOrderData.categoryId = model.categoryId;
            appraiserOrderData.productName = model.name;

            // Passes the category id and the updated order object, along with the literal 1, to
            // GlobalUtil.openSelectBrandActivity.
            GlobalUtil.openSelectBrandActivity(mContext, model.categoryId, appraiserOrderData, 1);
        }
    }
}
