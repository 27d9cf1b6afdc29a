/*
 * Lets the user frame part of a picture and crop it. The picture sits in an ImageView drawn with
 * mMatrix, which maps bitmap pixels to view coordinates; a ClipFrameView on top dims everything
 * but mFrame, a centred square of 80% of the smaller side, set on each size change. This layout
 * takes every touch: pinches scale mMatrix around the fingers, drags translate it, and applyMatrix
 * then pulls it back so the picture still covers the frame. clip() maps the frame back through the
 * inverse matrix to cut the matching bitmap pixels.
 */
package com.velbevan.pinshe.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.velbevan.pinshe.util.ZLog;

import java.io.InputStream;

/**
 * Crop view: the image under a square frame (type 1: a round frame) in the middle. The image is
 * dragged and pinched, always covering the frame; clip() returns the part inside the frame.
 */
public class ClipViewLayout extends FrameLayout {
    private static final String TAG = "ClipViewLayout";
    /**
     * Any other clip type, including the initial 2, gives a square frame.
     */
    public static final int TYPE_CIRCLE = 1;
    /** largest side a loaded image is decoded to */
    private static final int MAX_DECODE_SIZE = 1600;
    /**
     * Zoom limit as a multiple of the least scale that covers the frame, not of the bitmap's own
     * size.
     */
    private static final float MAX_SCALE = 4f;

    public interface OnBitmapLoadErrorCallback {
        void onBitmapLoadError();
    }

    private final ImageView mImageView;
    private final ClipFrameView mFrameView;
    private final Matrix mMatrix = new Matrix();
    private final RectF mFrame = new RectF();
    private final ScaleGestureDetector mScaleDetector;
    /**
     * Decoded, possibly subsampled picture; null until an image is set, which most steps check
     * first.
     */
    private Bitmap mBitmap;
    private int mClipType = 2;
    private float mLastX;
    private float mLastY;
    /**
     * Finger count of the last event, so that a change in count can be detected.
     */
    private int mActivePointerCount;

    public ClipViewLayout(Context context) {
        this(context, null);
    }

    public ClipViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.MATRIX);
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mFrameView = new ClipFrameView(context);
        addView(mFrameView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (mBitmap == null) {
                    return true;
                }
                // Example: least scale 0.5, current 1.8 and factor 1.5 give min(2.0, 2.7) = 2.0,
                // so the matrix is scaled by 2.0 / 1.8 around the focus point.
                float scale = getMatrixScale();
                // Only the upper bound is set here; shrinking below the least scale is undone by
                // applyMatrix.
                float target = Math.min(getMinScale() * MAX_SCALE, scale * detector.getScaleFactor());
                mMatrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    public void setClipType(int clipType) {
        mClipType = clipType;
        mFrameView.invalidate();
    }

    /**
     * Loads the image behind the uri; the callback is told when it cannot be decoded.
     */
    public void setImageSrc(Uri uri, OnBitmapLoadErrorCallback callback) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass only reads the image size, without allocating pixels.
            options.inJustDecodeBounds = true;
            InputStream in = getContext().getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            if (in != null) {
                in.close();
            }
            int sample = 1;
            // Doubles the sample until the longest side divided by it is at most MAX_DECODE_SIZE;
            // a 5000 px side gives 2500, then 1250, so the sample is 4.
            while (Math.max(options.outWidth, options.outHeight) / sample > MAX_DECODE_SIZE) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            in = getContext().getContentResolver().openInputStream(uri);
            // The stream is opened again because the first decode consumed it.
            bitmap = BitmapFactory.decodeStream(in, null, options);
            if (in != null) {
                in.close();
            }
        } catch (Exception e) {
            ZLog.e(TAG, "setImageSrc: " + e);
        }
        // Any failure, thrown or a null decode, ends in the callback and leaves the current image
        // as it was.
        if (bitmap == null) {
            if (callback != null) {
                callback.onBitmapLoadError();
            }
            return;
        }
        setImageSrc(bitmap);
    }

    public void setImageSrc(Bitmap bitmap) {
        mBitmap = bitmap;
        mImageView.setImageBitmap(bitmap);
        // Before the view has a size the frame is still empty, so the reset is posted for later;
        // onSizeChanged also resets once the size is known.
        if (getWidth() > 0) {
            resetMatrix();
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    resetMatrix();
                }
            });
        }
    }

    /**
     * @return the part of the image inside the frame, or null when there is no image
     */
    public Bitmap clip() {
        if (mBitmap == null || mFrame.isEmpty()) {
            return null;
        }
        Matrix inverse = new Matrix();
        // A matrix with zero scale cannot be inverted, so there is nothing to map back.
        if (!mMatrix.invert(inverse)) {
            return null;
        }
        RectF src = new RectF(mFrame);
        // Example: scale 2 and translation (-100, -50) map a frame (100, 200, 500, 600) to bitmap
        // pixels (100, 125, 300, 325), a 200 by 200 crop.
        inverse.mapRect(src);
        // Rounding and clamping keep the rectangle inside the bitmap, which createBitmap requires.
        int left = Math.max(0, Math.round(src.left));
        int top = Math.max(0, Math.round(src.top));
        int right = Math.min(mBitmap.getWidth(), Math.round(src.right));
        int bottom = Math.min(mBitmap.getHeight(), Math.round(src.bottom));
        if (right <= left || bottom <= top) {
            return null;
        }
        // With the round frame the result is still the square around the circle.
        return Bitmap.createBitmap(mBitmap, left, top, right - left, bottom - top);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // E.g. 1080 by 1920 gives a side of 864 and a frame (108, 528, 972, 1392).
        float side = Math.min(w, h) * 0.8f;
        mFrame.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
        resetMatrix();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Every touch comes to this layout's onTouchEvent; the image and frame views never receive
        // one.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event, including those used for dragging.
        mScaleDetector.onTouchEvent(event);
        int count = event.getPointerCount();
        float x = 0;
        float y = 0;
        // The drag follows the average point of all fingers.
        for (int i = 0; i < count; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        x /= count;
        y /= count;
        // a change in finger count restarts the drag from the new centre point
        if (count != mActivePointerCount) {
            mActivePointerCount = count;
            mLastX = x;
            mLastY = y;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // During a pinch only the scale detector moves the image; the last point is still
                // updated so the drag resumes without a jump.
                if (!mScaleDetector.isInProgress()) {
                    mMatrix.postTranslate(x - mLastX, y - mLastY);
                    applyMatrix();
                }
                mLastX = x;
                mLastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The next gesture then starts with a count change, which resets the last point.
                mActivePointerCount = 0;
                break;
            default:
                break;
        }
        return true;
    }

    private float getMatrixScale() {
        float[] values = new float[9];
        mMatrix.getValues(values);
        // mMatrix only ever gets equal x and y scales plus translations, so the x scale is the
        // zoom.
        return values[Matrix.MSCALE_X];
    }

    private float getMinScale() {
        // The larger ratio makes both sides of the image at least as large as the frame; a 1600 by
        // 1000 bitmap under an 800 px frame gives max(0.5, 0.8) = 0.8, i.e. 1280 by 800.
        return Math.max(mFrame.width() / mBitmap.getWidth(), mFrame.height() / mBitmap.getHeight());
    }

    /** The image covers the frame at the least scale, centred on it. */
    private void resetMatrix() {
        mMatrix.reset();
        if (mBitmap != null && !mFrame.isEmpty()) {
            float scale = getMinScale();
            mMatrix.postScale(scale, scale);
            mMatrix.postTranslate(mFrame.centerX() - mBitmap.getWidth() * scale / 2,
                    mFrame.centerY() - mBitmap.getHeight() * scale / 2);
        }
        // With no bitmap or no frame size the matrix stays the identity.
        mImageView.setImageMatrix(mMatrix);
    }

    /** Keeps the image at least as large as the frame and covering it. */
    private void applyMatrix() {
        if (mBitmap == null) {
            return;
        }
        float scale = getMatrixScale();
        float min = getMinScale();
        if (scale < min) {
            // Scaling about the frame centre keeps the part of the image under the frame in place.
            mMatrix.postScale(min / scale, min / scale, mFrame.centerX(), mFrame.centerY());
        }
        RectF rect = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        mMatrix.mapRect(rect);
        float dx = 0;
        float dy = 0;
        // At or above the least scale the image is at least frame-sized, so only one side per axis
        // can leave a gap; e.g. an image left edge at 150 with the frame at 108 gives dx = -42.
        if (rect.left > mFrame.left) {
            dx = mFrame.left - rect.left;
        } else if (rect.right < mFrame.right) {
            dx = mFrame.right - rect.right;
        }
        if (rect.top > mFrame.top) {
            dy = mFrame.top - rect.top;
        } else if (rect.bottom < mFrame.bottom) {
            dy = mFrame.bottom - rect.bottom;
        }
        mMatrix.postTranslate(dx, dy);
        mImageView.setImageMatrix(mMatrix);
    }

    /** Dims everything outside the frame and outlines the frame. */
    private class ClipFrameView extends View {
        private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path mPath = new Path();

        ClipFrameView(Context context) {
            super(context);
            mBorderPaint.setStyle(Paint.Style.STROKE);
            mBorderPaint.setColor(Color.WHITE);
            mBorderPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            mPath.reset();
            // EVEN_ODD fills only what lies inside exactly one of the two shapes, which is the
            // area outside the frame.
            mPath.setFillType(Path.FillType.EVEN_ODD);
            mPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            if (mClipType == TYPE_CIRCLE) {
                // The circle's diameter is the frame's side, so it is inscribed in the square.
                mPath.addCircle(mFrame.centerX(), mFrame.centerY(), mFrame.width() / 2, Path.Direction.CW);
            } else {
                mPath.addRect(mFrame, Path.Direction.CW);
            }
            canvas.drawColor(Color.TRANSPARENT);
            Paint dim = new Paint();
            // Semi-transparent black.
            dim.setColor(Color.parseColor("#99000000"));
            canvas.drawPath(mPath, dim);
            if (mClipType == TYPE_CIRCLE) {
                // The outline is drawn over the dimmed area with the 2 dp white stroke.
                canvas.drawCircle(mFrame.centerX(), mFrame.centerY(), mFrame.width() / 2, mBorderPaint);
            } else {
                canvas.drawRect(mFrame, mBorderPaint);
            }
        }
    }
}
