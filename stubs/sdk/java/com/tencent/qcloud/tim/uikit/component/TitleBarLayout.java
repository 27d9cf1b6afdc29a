// Stand-in for TUIKit (com.tencent.qcloud.tim.uikit): a title bar with a left, middle and right text.
package com.tencent.qcloud.tim.uikit.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout;

public class TitleBarLayout extends LinearLayout implements ITitleBarLayout {
    private final TextView left;
    private final TextView middle;
    private final TextView right;

    public TitleBarLayout(Context context) {
        this(context, null);
    }

    /**
     * This stub builds only three plain texts, while the library's title bar inflates a layout
     * with icons and, by default, finishes the hosting activity when its left part is tapped.
     */
    public TitleBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        left = addText(Gravity.START);
        middle = addText(Gravity.CENTER);
        right = addText(Gravity.END);
    }

    private TextView addText(int gravity) {
        TextView text = new TextView(getContext());
        text.setGravity(gravity);
        text.setTextSize(16);
        addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return text;
    }

    @Override
    public void setTitle(String title, POSITION position) {
        TextView text = position == POSITION.LEFT ? left : position == POSITION.RIGHT ? right : middle;
        text.setText(title);
    }
}
