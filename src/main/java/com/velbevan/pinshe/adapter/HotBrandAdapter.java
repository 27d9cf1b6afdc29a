/*
 * Shows brand logos in a RecyclerView and opens a brand's official site in a web page when its
 * logo is tapped. The adapter reads the public mRecommendList, which callers fill, and takes the
 * item count and the view type from it. Each bound row gets a new OnClickListener that holds the
 * row's position. On a tap, that listener looks the brand up again in mRecommendList by the stored
 * position, so the list must still have an entry there at that moment.
 */
package com.velbevan.pinshe.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.bean.BrandInfo;
import com.velbevan.pinshe.util.GlobalUtil;

import java.util.ArrayList;
import java.util.List;

public class HotBrandAdapter extends RecyclerView.Adapter {

    private static final int TYPE_CONTENT = 1;
    private static final int TYPE_NULL = 0;
    /**
     * Starts as an empty list rather than null; the null checks below still let a caller assign
     * null, which gives zero rows.
     */
    public List<BrandInfo> mRecommendList = new ArrayList<>();

    /**
     * Stable ids are turned on, and getItemId returns the position, so each row's id is its index
     * in the list.
     */
    public HotBrandAdapter() {
        setHasStableIds(true);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // Only TYPE_NULL gets the shared empty-list layout; any other type gets the brand logo
        // row, which keeps the parent's context for image loading and clicks.
        if (viewType == TYPE_NULL) {
            View view = LayoutInflater.from(context).inflate(R.layout.common_listitem_null, parent, false);
            return new ViewHolderNull(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_community_real_hot_brand, parent, false);
            return new ViewHolderHeaderView(view,context);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_NULL:
                break;
            case TYPE_CONTENT:
            default:
                ViewHolderHeaderView viewHolderHeaderView = (ViewHolderHeaderView) holder;
                if (mRecommendList != null) {
                    // The brand is read at the same position as the row, because this list has no
                    // header or footer offset.
                    viewHolderHeaderView.bind(mRecommendList.get(position), position);
                }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return mRecommendList == null ? 0 : mRecommendList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on whether the list is null or empty, not on position, so a
        // non-empty list makes every row TYPE_CONTENT.
        return (mRecommendList == null || mRecommendList.size() == 0) ? TYPE_NULL : TYPE_CONTENT;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class ViewHolderNull extends RecyclerView.ViewHolder {
        ViewHolderNull(View itemView) {
            super(itemView);
        }
    }

    class ViewHolderHeaderView extends RecyclerView.ViewHolder {
        Context mContext;
        ImageView mBrandLogo;

        ViewHolderHeaderView(@NonNull View itemView, Context context) {
            super(itemView);
            mContext = context;
            mBrandLogo = itemView.findViewById(R.id.brand_image);
        }

        /**
         * Glide loads the logo URL into the image, showing the round placeholder drawable while
         * loading and the same drawable if the load fails.
         */
        void bind(BrandInfo brandInfo, int position) {
            Glide.with(mContext).load(brandInfo.logo)
                    .placeholder(R.drawable.shape_common_community_logo_cirle)
                    .error(R.drawable.shape_common_community_logo_cirle)
                    .into(mBrandLogo);
            // A new listener is attached on every bind, so a reused view carries the position of
            // the row it shows now.
            mBrandLogo.setOnClickListener(new OnClickListener(mContext, position));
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
                BrandInfo brandInfo = mRecommendList.get(mPosition);
                // The page title is the brand name followed by the text of a string resource; the
                // official site URL is what gets opened.
                GlobalUtil.openPageWebview(mContext, brandInfo.officialSite, brandInfo.name+mContext.getString(R.string.community_real_brand_web_title));
            }
        }
    }
}
