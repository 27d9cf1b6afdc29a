package com.android.volley.toolbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;

/**
 * The app's addition to Volley: a NetworkImageView whose loaded image fades in ("jianbian")
 * over the default image instead of appearing at once.
 */
public class NetworkImageViewJianbian extends NetworkImageView {
    private static final long FADE_DURATION = 300;

    public NetworkImageViewJianbian(Context context) {
        this(context, null);
    }

    public NetworkImageViewJianbian(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        if (bm != null) {
            AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
            fadeIn.setDuration(FADE_DURATION);
            startAnimation(fadeIn);
        }
    }
}
