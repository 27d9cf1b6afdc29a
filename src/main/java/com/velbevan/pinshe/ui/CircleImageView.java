package com.velbevan.pinshe.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView that shows its image cut to the largest circle that fits the view (portraits).
 */
public class CircleImageView extends AppCompatImageView {
    private final Path mClipPath = new Path();

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int save = clipToCircle(this, canvas, mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }

    /** Clips the canvas to the largest circle that fits the view; returns the count to restore. */
    public static int clipToCircle(View view, Canvas canvas, Path path) {
        float cx = view.getWidth() / 2f;
        float cy = view.getHeight() / 2f;
        path.reset();
        path.addCircle(cx, cy, Math.min(cx, cy), Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(path);
        return save;
    }
}
