/*
 * Adds a fixed 16 pixels right and 30 pixels below every item, unscaled by screen density.
 */
package com.velbevan.pinshe.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.right = 16;
        outRect.bottom = 30;
    }

}
