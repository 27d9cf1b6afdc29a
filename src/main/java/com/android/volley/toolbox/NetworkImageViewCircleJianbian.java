package com.android.volley.toolbox;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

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
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        mClipPath.reset();
        mClipPath.addCircle(cx, cy, Math.min(cx, cy), Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
