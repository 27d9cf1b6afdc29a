/*
 * Draws a fixed column of 27 labels, each centred in an equal band of the view's height, and turns
 * touches into band indices. dispatchTouchEvent maps the finger's y to a band, stores it in
 * mChoose and calls invalidate, so onDraw paints that label in the highlight colour; the listener
 * hears a letter each time the band changes, and a stop on lift or cancel.
 */
package com.velbevan.pinshe.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical letter bar (A–Z, then #). Touching or dragging over it reports the letter under the
 * finger; lifting the finger reports the stop.
 */
public class RulerWidget extends View {
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
            "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);

        void onTouchingLetterStop();
    }

    private OnTouchingLetterChangedListener mListener;
    /**
     * Index of the highlighted band, -1 for none; written by dispatchTouchEvent and read by
     * onDraw.
     */
    private int mChoose = -1;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RulerWidget(Context context) {
        this(context, null);
    }

    public RulerWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
                getResources().getDisplayMetrics()));
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellHeight = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.setColor(i == mChoose ? Color.parseColor("#D4A85B") : Color.parseColor("#666666"));
            // Ascent is negative, so subtracting half of descent + ascent moves the baseline down
            // to centre the glyphs in the band; at 540 px height each band is 20 px and band 0
            // centres on 10 px.
            float y = cellHeight * i + cellHeight / 2 - (mPaint.descent() + mPaint.ascent()) / 2;
            canvas.drawText(LETTERS[i], getWidth() / 2f, y, mPaint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Truncates y's share of the height to a band: y = 95 of 540 px gives 95 / 540 * 27 =
        // 4.75, so band 4 ("E"); y at the bottom edge gives 27, which the range check below drops.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mChoose = -1;
                invalidate();
                if (mListener != null) {
                    mListener.onTouchingLetterStop();
                }
                break;
            default:
                // Moves inside the band already chosen are ignored, so the listener fires once per
                // band entered.
                if (index != mChoose && index >= 0 && index < LETTERS.length) {
                    mChoose = index;
                    invalidate();
                    if (mListener != null) {
                        mListener.onTouchingLetterChanged(LETTERS[index]);
                    }
                }
                break;
        }
        // Always consumes the event, so the rest of the gesture keeps coming to this view.
        return true;
    }
}
