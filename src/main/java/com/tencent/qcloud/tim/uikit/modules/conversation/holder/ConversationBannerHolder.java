/*
 * Row holder for a banner entry in the conversation list. The constructor sizes the banner image
 * from the screen width, and layoutViews makes the whole row launch an activity through an
 * implicit intent. The two static helpers supply the pixel sizes the constructor needs.
 */
package com.tencent.qcloud.tim.uikit.modules.conversation.holder;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;

public class ConversationBannerHolder extends ConversationBaseHolder {

    private final ImageView imageView;

    public ConversationBannerHolder(View itemView) {
        super(itemView);
        imageView = itemView.findViewById(R.id.iv_banner);
        // Banner width is the screen width less 22dp; e.g. a 1080px screen at density 3 gives 1080
        // - 66 = 1014px.
        int width = ConversationBannerHolder.getScreenWidth(itemView.getContext()) - ConversationBannerHolder.dip2px(itemView.getContext(), 22.0f);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)imageView.getLayoutParams();
        // Height keeps a 3.55:1 ratio, so 1014 / 3.55 = 285.6 truncates to 285px.
        layoutParams.height = (int)(width / 3.55);
        layoutParams.width = width;
        imageView.setLayoutParams(layoutParams);// 设置从新测量
    }

    public static int getScreenWidth(Context context) {
        int screenWidth = 0;
        try {
            WindowManager wm = (WindowManager)
                    context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics outMetrics = new DisplayMetrics();
            // Width stays 0 when no window manager is available or the lookup throws.
            if (wm != null) {
                wm.getDefaultDisplay().getMetrics(outMetrics);
                screenWidth = outMetrics.widthPixels;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return screenWidth;
    }

    /**
     * dp转px
     */
    public static int dip2px(Context context, final float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest, e.g. 22dp at density 2.75 gives 60.5 +
        // 0.5 = 61.
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public void layoutViews(ConversationInfo conversation, int position) {

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // NEW_TASK lets startActivity run from the item view's context even when it is not
                // an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction("com.velbevan.pinshe.activity.ProductCategoryActivity.message");
                intent.putExtra("type", "message");
                itemView.getContext().startActivity(intent);
            }
        });
    }
}
