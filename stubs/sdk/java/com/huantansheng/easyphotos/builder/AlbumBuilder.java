// Stand-in for EasyPhotos: the album options; start opens the picker over the device's images.
package com.huantansheng.easyphotos.builder;

import android.app.Activity;
import android.content.Intent;

import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.engine.ImageEngine;
import com.huantansheng.easyphotos.ui.EasyPhotosActivity;

public class AlbumBuilder {
    private final Activity activity;
    private final ImageEngine engine;
    private int count = 1;
    private boolean showOriginal;
    private boolean originalUsable;
    private String originalUnusableHint;
    private String fileProviderAuthority;

    public AlbumBuilder(Activity activity, boolean showCamera, ImageEngine engine) {
        this.activity = activity;
        this.engine = engine;
    }

    /** Kept for camera capture, which this picker does not offer. */
    public AlbumBuilder setFileProviderAuthority(String authority) {
        fileProviderAuthority = authority;
        return this;
    }

    public AlbumBuilder setCount(int count) {
        this.count = count;
        return this;
    }

    /** Only images are listed, so video stays off. */
    public AlbumBuilder setVideo(boolean video) {
        return this;
    }

    /** The picker has no puzzle menu. */
    public AlbumBuilder setPuzzleMenu(boolean puzzle) {
        return this;
    }

    /** The picker has no camera cell. */
    public AlbumBuilder setCameraLocation(int location) {
        return this;
    }

    public AlbumBuilder setOriginalMenu(boolean show, boolean usable, String unusableHint) {
        showOriginal = show;
        originalUsable = usable;
        originalUnusableHint = unusableHint;
        return this;
    }

    private Intent intent() {
        return new Intent(activity, EasyPhotosActivity.class)
                .putExtra(EasyPhotosActivity.EXTRA_COUNT, count)
                .putExtra(EasyPhotosActivity.EXTRA_SHOW_ORIGINAL, showOriginal)
                .putExtra(EasyPhotosActivity.EXTRA_ORIGINAL_USABLE, originalUsable)
                .putExtra(EasyPhotosActivity.EXTRA_ORIGINAL_HINT, originalUnusableHint);
    }

    /** The choice comes back to onActivityResult with the extra EasyPhotos.RESULT_PHOTOS. */
    public void start(int requestCode) {
        EasyPhotosActivity.start(activity, intent(), requestCode, engine, null);
    }

    /** The choice goes to the callback. */
    public void start(SelectCallback callback) {
        EasyPhotosActivity.start(activity, intent(), -1, engine, callback);
    }
}
