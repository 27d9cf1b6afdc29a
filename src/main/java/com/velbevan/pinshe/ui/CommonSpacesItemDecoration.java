/*
 * Gives every RecyclerView item the same fixed margins, whatever its position.
 */
package com.velbevan.pinshe.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The same spacing around every item. Callers pass (0, bottom, 0, right).
 */
public class CommonSpacesItemDecoration extends RecyclerView.ItemDecoration {
    private final int mTop;
    private final int mBottom;
    private final int mLeft;
    private final int mRight;

    /**
     * Arguments come in the order top, bottom, left, right, unlike Rect.
     */
    public CommonSpacesItemDecoration(int top, int bottom, int left, int right) {
        mTop = top;
        mBottom = bottom;
        mLeft = left;
        mRight = right;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Rect.set takes left, top, right, bottom, so (0, 10, 0, 5) yields a 10 px gap below and 5
        // px to the right of each item.
        outRect.set(mLeft, mTop, mRight, mBottom);
    }
}
