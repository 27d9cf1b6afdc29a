/*
 * A single shared ImageLoaderManager starts Glide requests through the generated GlideApp, and
 * each request is tied to the lifecycle of its target ImageView via GlideApp.with(imageView). The
 * methods differ only in how the loaded image is shaped: shown as is, cut to a circle by Glide or
 * by a RoundedBitmapDrawable, or center-cropped with rounded corners.
 */
package com.velbevan.image_loader;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

/**
 * Loads network images into ImageViews with Glide.
 */
public class ImageLoaderManager {
    /**
     * Created eagerly when the class loads; the private constructor keeps it the only instance.
     */
    private static final ImageLoaderManager sInstance = new ImageLoaderManager();

    /** Radius (px) of the rounded top-right corner. */
    private static final int CORNER_RADIUS = (int) (8 * Resources.getSystem().getDisplayMetrics().density);

    /**
     * Implemented by callers that want the full loaded bitmap as well as the circular display.
     */
    public interface onSourceBitmapCallback {
        /** The loaded bitmap, before it is cut to a circle. */
        void onSourceBitmapGetted(Bitmap sourceBitmap);
    }

    private ImageLoaderManager() {
    }

    public static ImageLoaderManager getInstance() {
        return sInstance;
    }

    public void displayImageForView(ImageView imageView, String url) {
        GlideApp.with(imageView).load(url).into(imageView);
    }

    public void displayImageForCircle(ImageView imageView, String url) {
        GlideApp.with(imageView).load(url).circleCrop().into(imageView);
    }

    /**
     * Shows the image as a circle and hands the uncut bitmap to the callback.
     */
    public void displayImageForCircle(final ImageView imageView, String url, final onSourceBitmapCallback callback) {
        // asBitmap makes Glide decode to a Bitmap, which BitmapImageViewTarget hands to
        // setResource below.
        GlideApp.with(imageView).asBitmap().load(url).into(new BitmapImageViewTarget(imageView) {
            @Override
            protected void setResource(Bitmap resource) {
                // Glide passes null when the request is cleared; the view is then cleared and the
                // callback is skipped.
                if (resource == null) {
                    super.setResource(null);
                    return;
                }
                if (callback != null) {
                    callback.onSourceBitmapGetted(resource);
                }
                // The circle is drawn by the drawable rather than by a Glide transform, so the
                // bitmap given to the callback stays uncut.
                RoundedBitmapDrawable circle = RoundedBitmapDrawableFactory.create(imageView.getResources(), resource);
                circle.setCircular(true);
                imageView.setImageDrawable(circle);
            }
        });
    }

    /**
     * Center-cropped with all corners rounded by radius px.
     */
    public void displayRoundImageForView(ImageView imageView, String url, int radius) {
        // CenterCrop runs first, so the corners are rounded on the cropped image, whose edges
        // match the view.
        GlideApp.with(imageView).load(url)
                .transform(new CenterCrop(), new RoundedCorners(radius)).into(imageView);
    }

    /**
     * Center-cropped with only the top-right corner rounded.
     */
    public void displayTopRightCornerImageForView(ImageView imageView, String url) {
        // GranularRoundedCorners takes top-left, top-right, bottom-right, bottom-left; only the
        // second is set, e.g. 24 px on a density-3 screen.
        GlideApp.with(imageView).load(url)
                .transform(new CenterCrop(), new GranularRoundedCorners(0, CORNER_RADIUS, 0, 0))
                .into(imageView);
    }
}
