// Stand-in for EasyPhotos: the album picker's entry point and its bitmap saving helper.
package com.huantansheng.easyphotos;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;

import com.huantansheng.easyphotos.builder.AlbumBuilder;
import com.huantansheng.easyphotos.engine.ImageEngine;
import com.huantansheng.easyphotos.utils.bitmap.SaveBitmapCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class EasyPhotos {
    public static final String RESULT_PHOTOS = "keyOfEasyPhotosResult";
    public static final String RESULT_SELECTED_ORIGINAL = "keyOfEasyPhotosResultSelectedOriginal";

    public static AlbumBuilder createAlbum(Activity activity, boolean showCamera, ImageEngine engine) {
        return new AlbumBuilder(activity, showCamera, engine);
    }

    /** Writes the bitmap as prefix+time.png in dir on a worker thread; the callback runs on the UI thread. */
    public static void saveBitmapToDir(final Activity activity, final String dirPath, final String namePrefix,
                                       final Bitmap bitmap, final boolean notifyMedia, final SaveBitmapCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File dir = new File(dirPath);
                if (!dir.exists() && !dir.mkdirs()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onCreateDirFailed();
                        }
                    });
                    return;
                }
                try {
                    final File file = new File(dir, namePrefix + System.currentTimeMillis() + ".png");
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                            throw new IOException("compress failed");
                        }
                    }
                    if (notifyMedia) {
                        MediaScannerConnection.scanFile(activity.getApplicationContext(),
                                new String[]{file.getAbsolutePath()}, null, null);
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(file);
                        }
                    });
                } catch (final IOException e) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onIOFailed(e);
                        }
                    });
                }
            }
        }).start();
    }
}
