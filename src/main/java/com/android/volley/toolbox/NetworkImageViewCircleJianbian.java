package com.android.volley.toolbox;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.velbevan.pinshe.ui.CircleImageView;

/**
 * The app's addition to Volley: a fading-in NetworkImageView cut to a circle (portraits).
 */
public class NetworkImageViewCircleJianbian extends NetworkImageViewJianbian {
    private final Path mClipPath = new Path();

    public NetworkImageViewCircleJianbian(Context context) {
        this(context, null);
    }

    public NetworkImageViewCircleJianbian(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int save = CircleImageView.clipToCircle(this, canvas, mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
