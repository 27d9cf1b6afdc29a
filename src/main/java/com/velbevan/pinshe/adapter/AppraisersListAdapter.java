/*
 * Feeds a RecyclerView a list that starts with one banner row, followed by one row per appraiser.
 * getItemViewType marks position 0 as the banner and every later position as an appraiser, so each
 * adapter position is one ahead of its list index. getItemCount adds one for the banner, and the
 * grid span lookup set on attach gives the banner a full row. Tapping the banner opens
 * ApplyAppraiserActivity, the consult text hands the appraiser's order data to GlobalUtil, and
 * tapping a row opens the appraiser's detail page.
 */
package com.velbevan.pinshe.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velbevan.image_loader.ImageLoaderManager;
import com.velbevan.pinshe.MyApplication;
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.activity.ApplyAppraiserActivity;
import com.velbevan.pinshe.activity.ChatActivity;
import com.velbevan.pinshe.bean.Appraiser;
import com.velbevan.pinshe.bean.AppraiserOrderData;
import com.velbevan.pinshe.util.DensityUtil;
import com.velbevan.pinshe.util.GlobalUtil;
import com.velbevan.pinshe.util.ZLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 鉴定师列表适配器
 */
public class AppraisersListAdapter extends RecyclerView.Adapter {

    /**
     * Taken from the parent in onCreateViewHolder, and used by the click listeners set during
     * binding.
     */
    private Context context;
    private List<Appraiser> appraisers = new ArrayList<>();
    /**
     * View type values returned by getItemViewType and checked in both onCreateViewHolder and
     * onBindViewHolder.
     */
    public static final int TYPE_APPRAISER = 2;
    public static final int TYPE_BANNER = 1;

    //平台
    public static final String PLATFORM = "PLATFORM";
    //平台 签约
    public static final String PLATFORM_COOPERATION = "PLATFORM_COOPERATION";
    //平台 合作 主流鉴定师
    public static final String PLATFORM_COOPERATION_MAJOR = "PLATFORM_COOPERATION_MAJOR";

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        // Any view type other than the banner gets an appraiser row.
        if (viewType == TYPE_BANNER) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_appraiser_banner, parent, false);
            return new ViewHolderBanner(view);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.item_list_appraiser, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == TYPE_BANNER) {
            ViewHolderBanner viewHolderBanner = (ViewHolderBanner) holder;
            viewHolderBanner.itemView.setOnClickListener(v -> {
                Intent intent = new Intent(context, ApplyAppraiserActivity.class);
                context.startActivity(intent);
            });
        } else if (viewType == TYPE_APPRAISER) {
            // Subtracts one for the banner: adapter position 3 binds appraisers.get(2).
            final Appraiser appraiser = appraisers.get(position - 1);
            if (appraiser == null) return;
            ViewHolder holder1 = (ViewHolder) holder;
            ImageLoaderManager.getInstance().displayImageForCircle(holder1.imageView, appraisers.get(position - 1).portrait);
            holder1.tvName.setText(appraiser.nickName);
            holder1.tvDesc.setText(appraiser.description);
            //身份标签图标
            if (TextUtils.equals(PLATFORM_COOPERATION, appraiser.identity)) {
                holder1.ivTag.setImageResource(R.drawable.icon_cooperation_tag);
            } else if (TextUtils.equals(PLATFORM_COOPERATION_MAJOR, appraiser.identity)) {
                holder1.ivTag.setImageResource(R.drawable.icon_expert_tag);
            } else {
                // Any identity other than cooperation or expert gets the transparent image, which
                // also clears a badge left on a recycled row.
                holder1.ivTag.setImageResource(R.drawable.transparent);
            }
            holder1.tvVerify.setText(appraiser.feature);
            // The int cast truncates, so a price of 99.9 shows as "¥99".
            holder1.tvPrice.setText("¥" + (int) appraiser.price);
            // Builds the order data from this appraiser's id, portrait, nickname and price, and
            // passes it with the context to GlobalUtil.findAppraiserVersedCategories.
            holder1.tvJianding.setOnClickListener(v -> {
                AppraiserOrderData appraiserOrderData = new AppraiserOrderData();
                appraiserOrderData.appraiserId = appraiser.appraiserId;
                appraiserOrderData.appraiserIcon = appraiser.portrait;
                appraiserOrderData.appraiserName = appraiser.nickName;
                appraiserOrderData.appraiserFee = appraiser.price;
                GlobalUtil.findAppraiserVersedCategories(context, appraiserOrderData);
            });
            holder1.itemView.setOnClickListener(v -> {
                GlobalUtil.openAppraiserDetail(context, appraiser.appraiserId, appraiser.price);
                Intent intent = new Intent(context, ChatActivity.class);
                intent.setData(Uri.parse("pushscheme://com.velbevan.im/detail"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ZLog.i("scheme", "intentUri = " + intent.toUri(Intent.URI_INTENT_SCHEME));
            });
        }
    }

    @Override
    public int getItemCount() {
        // Always one more than the list size, so the banner shows even when there are no
        // appraisers.
        return appraisers.size() + 1;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // The full-width banner applies only when a GridLayoutManager is already set at attach
        // time; other layout managers are left alone.
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridManager = ((GridLayoutManager) layoutManager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // 首项为横幅，占满整行
                    if (position == 0) {
                        return gridManager.getSpanCount();
                    }
                    // Each appraiser takes one span, so a two-span grid shows two appraisers per
                    // row under the banner.
                    return 1;
                }
            });
        }

    }

    /**
     * Replaces the list contents with the given elements and rebinds every row, the banner
     * included.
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
        public TextView tvVerify;
        public TextView tvPrice;
        public TextView tvJianding;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_avatar);
            tvName = itemView.findViewById(R.id.tv_name);
            tvDesc = itemView.findViewById(R.id.tv_desc);
            ivTag = itemView.findViewById(R.id.iv_tag);
            tvVerify = itemView.findViewById(R.id.tv_verify);
            tvPrice = itemView.findViewById(R.id.tv_price);
            tvJianding = itemView.findViewById(R.id.tv_jianding);
        }
    }

    static class ViewHolderBanner extends RecyclerView.ViewHolder {

        public ImageView imageView;

        ViewHolderBanner(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_banner);
            // The banner is as wide as the screen less 22 dp, and its height is 0.271 of that
            // width. For example, on a 1080 px screen where 22 dp is 66 px, the width is 1014 and
            // the height is 274 after truncation.
            int screenWidth = GlobalUtil.getScreenWidth(MyApplication.getInstance())
                    - DensityUtil.dip2px(22f);
            double scaleNum = 0.271; //横幅高宽比
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            layoutParams.width = screenWidth;
            layoutParams.height = (int) (screenWidth * scaleNum);
            imageView.setLayoutParams(layoutParams);
        }


    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_BANNER;
        } else {
            return TYPE_APPRAISER;
        }
    }

}
