// Stand-in for the Skeleton library: bind(view) starts a builder whose show() puts a skeleton
// layout in the view's place, pulsing in the given colour; hide() puts the view back.
package com.ethanhua.skeleton;

import android.view.View;

public class Skeleton {
    public static ViewSkeletonScreen.Builder bind(View view) {
        return new ViewSkeletonScreen.Builder(view);
    }
}
