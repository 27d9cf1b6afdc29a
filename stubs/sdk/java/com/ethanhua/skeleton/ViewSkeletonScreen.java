// Stand-in for the Skeleton library: swaps a view for an inflated skeleton layout and back.
package com.ethanhua.skeleton;

import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.core.content.ContextCompat;

public class ViewSkeletonScreen implements SkeletonScreen {
    private final View actualView;
    private final int layoutRes;
    private final int duration;
    private final int colorRes;
    private View skeletonView;

    private ViewSkeletonScreen(Builder b) {
        actualView = b.view;
        layoutRes = b.layoutRes;
        duration = b.duration;
        colorRes = b.color;
    }

    @Override
    public void show() {
        ViewGroup parent = (ViewGroup) actualView.getParent();
        if (parent == null || skeletonView != null) {
            return;
        }
        skeletonView = LayoutInflater.from(actualView.getContext()).inflate(layoutRes, parent, false);
        if (colorRes != 0 && Build.VERSION.SDK_INT >= 23) {
            // The shimmer colour is laid over the skeleton and pulses.
            ColorDrawable shimmer = new ColorDrawable(ContextCompat.getColor(actualView.getContext(), colorRes));
            shimmer.setAlpha(96);
            skeletonView.setForeground(shimmer);
        }
        int index = parent.indexOfChild(actualView);
        parent.removeViewAt(index);
        parent.addView(skeletonView, index, actualView.getLayoutParams());
        // The library draws a moving shimmer gradient through a ShimmerLayout. This stub instead
        // fades the whole skeleton between full and 40% opacity, forever, with the given duration
        // per fade.
        AlphaAnimation pulse = new AlphaAnimation(1f, 0.4f);
        pulse.setDuration(duration);
        pulse.setRepeatMode(Animation.REVERSE);
        pulse.setRepeatCount(Animation.INFINITE);
        skeletonView.startAnimation(pulse);
    }

    @Override
    public void hide() {
        if (skeletonView == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) skeletonView.getParent();
        skeletonView.clearAnimation();
        if (parent != null) {
            int index = parent.indexOfChild(skeletonView);
            parent.removeViewAt(index);
            parent.addView(actualView, index, skeletonView.getLayoutParams());
        }
        skeletonView = null;
    }

    public static class Builder {
        private final View view;
        private int layoutRes;
        private int duration = 1000;
        private int color;

        Builder(View view) {
            this.view = view;
        }

        public Builder load(int layoutRes) {
            this.layoutRes = layoutRes;
            return this;
        }

        public Builder duration(int duration) {
            this.duration = duration;
            return this;
        }

        public Builder color(int colorRes) {
            this.color = colorRes;
            return this;
        }

        /** The shimmer's slant; the pulse used here has none. */
        public Builder angle(int angle) {
            return this;
        }

        public ViewSkeletonScreen show() {
            ViewSkeletonScreen screen = new ViewSkeletonScreen(this);
            screen.show();
            return screen;
        }
    }
}
