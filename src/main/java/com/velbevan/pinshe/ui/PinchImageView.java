/*
 * Shows a picture that can be zoomed and dragged. The drawn matrix is mBaseMatrix, which fits the
 * whole drawable in the view, followed by mUserMatrix, which holds the user's zoom and offsets in
 * view coordinates. A pinch or double tap changes the zoom and a scroll changes the offset;
 * applyMatrix then recentres or clamps the result and writes the correction back into mUserMatrix
 * so it lasts.
 */
package com.velbevan.pinshe.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView that fits its image in the view, zooms it with two fingers (1x to 4x) or a double
 * tap, and drags it when zoomed. A single tap is a click.
 */
public class PinchImageView extends AppCompatImageView {
    private static final float MAX_SCALE = 4f;

    /** fit-centre matrix times the user's zoom and drag */
    private final Matrix mBaseMatrix = new Matrix();
    /**
     * Zoom and offset in view coordinates, applied after mBaseMatrix; its x scale is the zoom,
     * kept between 1 and MAX_SCALE.
     */
    private final Matrix mUserMatrix = new Matrix();
    /**
     * mBaseMatrix followed by mUserMatrix; rebuilt on each change and set as the image matrix.
     */
    private final Matrix mDrawMatrix = new Matrix();
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;

    public PinchImageView(Context context) {
        this(context, null);
    }

    public PinchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The matrices only take effect with the MATRIX scale type.
        super.setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX and distanceY are the previous position minus the current one, so they
                // are negated to move the picture with the finger.
                mUserMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Zoomed beyond 1, with a little tolerance for float error, a double tap returns
                // to the fitted view; otherwise it doubles the zoom around the tap.
                if (getUserScale() > 1.01f) {
                    mUserMatrix.reset();
                    applyMatrix();
                } else {
                    zoomBy(2f, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A single tap that is not part of a double tap counts as a click on the view.
                return performClick();
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // setImageDrawable can run from the superclass constructor before this class's fields are
        // assigned, while mUserMatrix is still null; onSizeChanged fits the image later.
        if (mUserMatrix != null) {
            mUserMatrix.reset();
            fitImage();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        // During a pinch the gesture detector is skipped, so two-finger movement does not also
        // scroll.
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
        if (getParent() != null) {
            // a zoomed image keeps the drag for itself instead of the pager
            getParent().requestDisallowInterceptTouchEvent(getUserScale() > 1.01f);
        }
        // Returning true keeps the whole touch stream coming to this view.
        return true;
    }

    private float getUserScale() {
        float[] values = new float[9];
        mUserMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float scale = getUserScale();
        // Clamped to 1..4: at 3 with factor 2 the target is 4 and the matrix scales by 4/3; at 1
        // with factor 0.5 it stays 1.
        float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        mUserMatrix.postScale(target / scale, target / scale, focusX, focusY);
        applyMatrix();
    }

    private void fitImage() {
        Drawable d = getDrawable();
        mBaseMatrix.reset();
        // Without a drawable, or before layout, the base stays the identity.
        if (d != null && getWidth() > 0 && getHeight() > 0
                && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            // ScaleToFit.CENTER keeps the aspect ratio; a 2000 by 1000 drawable in a 1000 by 1000
            // view becomes 1000 by 500 with 250 px above and below.
            mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    /**
     * Keeps the zoomed image covering the view where it is larger than the view, centred where
     * it is smaller.
     */
    private void applyMatrix() {
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mUserMatrix);
        Drawable d = getDrawable();
        if (d != null) {
            RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            mDrawMatrix.mapRect(rect);
            float dx = 0;
            float dy = 0;
            // E.g. a 600 px wide picture at left 100 in a 1000 px view gets dx = 200 - 100 = 100.
            // At zoom 1 the picture fits, so any drag is recentred away.
            if (rect.width() <= getWidth()) {
                dx = (getWidth() - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < getWidth()) {
                dx = getWidth() - rect.right;
            }
            if (rect.height() <= getHeight()) {
                dy = (getHeight() - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < getHeight()) {
                dy = getHeight() - rect.bottom;
            }
            // mUserMatrix is applied last, so the same translation on it shifts the picture
            // equally and keeps the correction when mDrawMatrix is rebuilt.
            mUserMatrix.postTranslate(dx, dy);
            mDrawMatrix.postTranslate(dx, dy);
        }
        setImageMatrix(mDrawMatrix);
    }
}
