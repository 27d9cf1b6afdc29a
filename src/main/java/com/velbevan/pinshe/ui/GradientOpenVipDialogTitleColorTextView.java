/*
 * A TextView whose glyphs are painted with a horizontal two-color gradient spanning the view's
 * width, rebuilt whenever layout changes its bounds.
 */
package com.velbevan.pinshe.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

@SuppressLint("AppCompatCustomView")
public class GradientOpenVipDialogTitleColorTextView extends TextView {
    public GradientOpenVipDialogTitleColorTextView(Context context) {
        super(context);
    }

    public GradientOpenVipDialogTitleColorTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GradientOpenVipDialogTitleColorTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The shader is recreated only when bounds change, since its end point is tied to
        // getWidth(); for example a width of 300 px runs the gradient from x=0 to x=300.
        if (changed) {
            // Null positions spread the two colors evenly; REPEAT tiles the gradient past the
            // width.
            LinearGradient shader = new LinearGradient(0, 0, getWidth(), 0,
                    new int[]{0xffe38f43,0xfffdd6aa},
                    null, Shader.TileMode.REPEAT);
            getPaint().setShader(shader);
        }
        invalidate();
    }
}
