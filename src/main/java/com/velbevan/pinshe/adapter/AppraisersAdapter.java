/*
 * Binds a list of appraisers to rows that show a round avatar, the nickname, the feature text and
 * an identity badge. Tapping a row opens the appraiser's detail page with the appraiser's id and
 * price. setData replaces the whole list and refreshes every row, and the context used by the
 * click handler is taken from the parent in onCreateViewHolder.
 */
package com.velbevan.pinshe.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velbevan.image_loader.ImageLoaderManager;
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.bean.Appraiser;
import com.velbevan.pinshe.util.GlobalUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 鉴定师列表适配器
 */
public class AppraisersAdapter extends RecyclerView.Adapter<AppraisersAdapter.ViewHolder> {

    /**
     * Captured from the parent when a holder is created, and used later by the row click
     * listeners.
     */
    private Context context;
    private List<Appraiser> appraisers = new ArrayList<>();

    //平台
    public static final String PLATFORM = "PLATFORM";
    //平台 签约
    public static final String PLATFORM_COOPERATION = "PLATFORM_COOPERATION";
    //平台 合作 主流鉴定师
    public static final String PLATFORM_COOPERATION_MAJOR = "PLATFORM_COOPERATION_MAJOR";

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_appraiser, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Appraiser appraiser = appraisers.get(position);
        // A null entry is skipped without binding.
        if (appraiser == null) return;
        ImageLoaderManager.getInstance().displayImageForCircle(holder.imageView, appraisers.get(position).portrait);
        holder.tvName.setText(appraiser.nickName);
        holder.tvDesc.setText(appraiser.feature);
        //身份标签图标
        if (TextUtils.equals(PLATFORM_COOPERATION, appraiser.identity)) {
            holder.ivTag.setImageResource(R.drawable.icon_cooperation_tag);
        } else if (TextUtils.equals(PLATFORM_COOPERATION_MAJOR, appraiser.identity)) {
            holder.ivTag.setImageResource(R.drawable.icon_expert_tag);
        } else {
            // Any identity other than the two above, PLATFORM or null included, gets the
            // transparent image, so a recycled row never keeps a badge from an earlier item.
            holder.ivTag.setImageResource(R.drawable.transparent);
        }
        // The lambda captures the appraiser bound to this row, so a tap opens that item's detail
        // with its id and price.
        holder.itemView.setOnClickListener(v -> GlobalUtil.openAppraiserDetail(context, appraiser.appraiserId, appraiser.price));
    }

    @Override
    public int getItemCount() {
        return appraisers.size();
    }


    /**
     * Copies the elements into the adapter's own list, so the list passed in is not held.
     */
    public void setData(List<Appraiser> appraisers) {
        this.appraisers.clear();
        this.appraisers.addAll(appraisers);
        notifyDataSetChanged();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public TextView tvName;
        public TextView tvDesc;
        public ImageView ivTag;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_avatar);
            tvName = itemView.findViewById(R.id.tv_name);
            tvDesc = itemView.findViewById(R.id.tv_desc);
            ivTag = itemView.findViewById(R.id.iv_tag);
        }
    }

}
