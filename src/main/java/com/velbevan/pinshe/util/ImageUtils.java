package com.velbevan.pinshe.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.velbevan.pinshe.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap encoding, scaling and saving.
 */
public class ImageUtils {
    private static final String TAG = "ImageUtils";

    /**
     * PNG bytes (for WeChat share thumbnails).
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        return compress(bmp, Bitmap.CompressFormat.PNG, 100, needRecycle);
    }

    /**
     * JPEG bytes (for WeChat mini program covers).
     */
    public static byte[] bmpToJPGByteArray(Bitmap bmp, boolean needRecycle) {
        return compress(bmp, Bitmap.CompressFormat.JPEG, 85, needRecycle);
    }

    private static byte[] compress(Bitmap bmp, Bitmap.CompressFormat format, int quality, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(format, quality, output);
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Decodes the image file scaled down so that it fits in pixelW x pixelH.
     */
    public static Bitmap ratio(String imgPath, float pixelW, float pixelH) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath, options);
        int w = options.outWidth;
        int h = options.outHeight;
        int sampleSize = 1;
        while (w / (sampleSize * 2) >= pixelW || h / (sampleSize * 2) >= pixelH) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(imgPath, options);
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min(pixelW / bitmap.getWidth(), pixelH / bitmap.getHeight());
        if (scale < 1f) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                    Math.max(1, (int) (bitmap.getHeight() * scale)), true);
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        return bitmap;
    }

    /**
     * Saves the bitmap as a JPEG in the app's cache folder and returns its path, or null when
     * the file can't be written.
     */
    public static String saveMyBitmap(Bitmap bitmap) {
        File file = new File(MyApplication.getInstance().getCacheDir(),
                "img_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // compress reports a failed write by returning false, not by throwing.
            if (bitmap != null && !bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IOException("saveMyBitmap: JPEG not written");
            }
            out.flush();
        } catch (IOException e) {
            ZLog.e(TAG, "saveMyBitmap: " + e);
            file.delete();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file.getAbsolutePath();
    }

    /**
     * A content uri for an image file in the app's cache or files folder, from the app's image
     * FileProvider, so that it can be granted to a page or another app.
     */
    public static Uri getImageContentUri(Context context, File imageFile) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".image.provider", imageFile);
    }
}
