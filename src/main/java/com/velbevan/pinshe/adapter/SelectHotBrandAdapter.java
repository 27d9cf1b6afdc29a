/*
 * Fills the recommended-brand area inside SelectBrandAdapter's header with one tappable brand name
 * per mRecommendList entry; the header assigns that list and calls notifyDataSetChanged. A tap
 * follows the same branch as the main list. With orderType 1, the brand's name, id and image lists
 * are copied into the shared appraiserOrderData and the appraiser order screen opens. Otherwise
 * the publish screen opens with the host SelectBrandActivity's category id and the brand's JSON.
 */
package com.velbevan.pinshe.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velbevan.pinshe.R;
import com.velbevan.pinshe.activity.SelectBrandActivity;
import com.velbevan.pinshe.bean.AppraiserOrderData;
import com.velbevan.pinshe.bean.BrandByCategoryInfo;
import com.velbevan.pinshe.util.GlobalUtil;

import java.util.ArrayList;
import java.util.List;

public class SelectHotBrandAdapter extends RecyclerView.Adapter {
    private final static int TYPE_NULL = 0;
    private final static int TYPE_CONTENT = 1;

    /**
     * Assigned by SelectBrandAdapter's header to its own list object; it defaults to empty so
     * counts work before the first assignment.
     */
    public List<BrandByCategoryInfo> mRecommendList = new ArrayList<>();
    private int orderType;
    private AppraiserOrderData appraiserOrderData;

    public SelectHotBrandAdapter(int orderType, AppraiserOrderData appraiserOrderData) {
        // Stable ids must be enabled before the adapter is attached to a RecyclerView. getItemId
        // returns the position, so an id follows the slot rather than the brand.
        setHasStableIds(true);
        this.orderType = orderType;
        this.appraiserOrderData = appraiserOrderData;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final @NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        Context context =  parent.getContext();
        if (viewType == TYPE_NULL) {
            View view = LayoutInflater.from(context).inflate(R.layout.common_listitem_null, parent, false);
            holder = new ViewHolderNull(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_select_hot_brand, parent, false);
            holder = new ViewHolderHeaderView(view, context);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == TYPE_NULL) {
            return;
        }

        ViewHolderHeaderView viewHolderHeaderView = (ViewHolderHeaderView)holder;
        if (mRecommendList == null) {
            return;
        }
        // There is no header here, so the adapter position is the list index directly.
        viewHolderHeaderView.bind(mRecommendList.get(position), position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows and no placeholder are shown.
        return mRecommendList == null?0:mRecommendList.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (mRecommendList == null || mRecommendList.size() == 0) {
            return TYPE_NULL;
        }
        return TYPE_CONTENT;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class ViewHolderNull extends RecyclerView.ViewHolder {
        ViewHolderNull(View view) {
            super(view);
        }
    }

    class ViewHolderHeaderView extends RecyclerView.ViewHolder {
        Context mContext;
        TextView mBrandName;
        ViewHolderHeaderView(@NonNull View itemView, Context context) {
            super(itemView);
            mContext = context;
            mBrandName = (TextView)itemView.findViewById(R.id.brand_name);
        }

        void bind(BrandByCategoryInfo item, int position) {
            mBrandName.setText(item.brandName);
            // The listener sits on the brand name view itself, and a new one per bind captures the
            // row's current index.
            mBrandName.setOnClickListener(new OnClickListener(mContext, position));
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
            if (mRecommendList != null) {
                // mPosition was taken from the adapter position at bind time, which equals the
                // list index.
                BrandByCategoryInfo brandInfo = mRecommendList.get(mPosition);
                if (orderType == 1) {
                    appraiserOrderData.productBrandName = brandInfo.brandName;
                    appraiserOrderData.brandId = brandInfo.brandId;
                    appraiserOrderData.necessaryImages = brandInfo.necessaryImages;
                    appraiserOrderData.optionalImages = brandInfo.optionalImages;
                    GlobalUtil.openAppraiserOrderActivity(mContext, appraiserOrderData);
                } else {
                    // The cast requires the hosting context to be SelectBrandActivity, which
                    // supplies the category id.
                    GlobalUtil.openPublishActivity(mContext, ((SelectBrandActivity) mContext).getCategoryId(),BrandByCategoryInfo.toJson(brandInfo));
                }
            }
        }
    }
}
