/*
 * Drives an endlessly scrolling strip of recently completed appraisal orders. getItemCount reports
 * Integer.MAX_VALUE, and onBindViewHolder wraps each position around the real list with a modulo,
 * so the same orders repeat. Each row shows the avatar, the nickname and a package label, and
 * opens the order's detail when tapped.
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
import com.velbevan.pinshe.bean.RecentAppraisalOrders;
import com.velbevan.pinshe.util.GlobalUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近完成鉴定适配器
 */
public class AppraisersRecentOrdersAdapter extends RecyclerView.Adapter<AppraisersRecentOrdersAdapter.ViewHolder> {

    private Context mContext;

    private List<RecentAppraisalOrders> appraiserOrders = new ArrayList<>();

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_recent_appraiser, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Returns before the modulo, which would throw ArithmeticException when dividing by an
        // empty list's size of zero.
        if (appraiserOrders.size() == 0) return;
        // With three orders, position 7 binds index 7 % 3 = 1.
        final RecentAppraisalOrders appraiserOrder = appraiserOrders.get(position % appraiserOrders.size());
        if (appraiserOrder == null) return;
        ImageLoaderManager.getInstance().displayImageForCircle(holder.imageView, appraiserOrder.portrait);
        holder.tvName.setText(appraiserOrder.nickName);
        //鉴定套餐类型
        if (TextUtils.equals(appraiserOrder.appraisalType, "singleAppraiser")) {
            holder.tvTime.setText("普通鉴定套餐");
        } else if (TextUtils.equals(appraiserOrder.appraisalType, "threeAppraiser")) {
            holder.tvTime.setText("首席鉴定套餐");
        } else {
            // Types other than "singleAppraiser" and "threeAppraiser" get empty text, so a
            // recycled row drops its old label.
            holder.tvTime.setText("");
        }
        holder.itemView.setOnClickListener(v -> {
            // Passes the order number to GlobalUtil.openShequAppraisalDetailActivity.
            GlobalUtil.openShequAppraisalDetailActivity(mContext, appraiserOrder.appraisalOrderNum);
        });
    }


    /**
     * Copies the elements in and rebinds, so the rows already shown now wrap against the new size.
     */
    public void setData(List<RecentAppraisalOrders> list) {
        this.appraiserOrders.clear();
        this.appraiserOrders.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The count does not depend on the list, so even an empty list reports this many positions
        // and relies on the early return during binding.
        return Integer.MAX_VALUE;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public TextView tvName;
        public TextView tvTime;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_avatar);
            tvName = itemView.findViewById(R.id.tv_name);
            tvTime = itemView.findViewById(R.id.tv_time);
        }
    }

}
