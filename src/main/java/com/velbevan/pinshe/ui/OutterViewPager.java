/*
 * A ViewPager that, once setSelfScroll(true) is called, intercepts gestures that move further
 * horizontally than vertically. ACTION_DOWN records the start point and clears who; ACTION_MOVE
 * compares distances from it and either intercepts or defers to ViewPager's own logic.
 */
package com.velbevan.pinshe.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class OutterViewPager extends ViewPager {
    private boolean who;
    private boolean selfScroll;

    private int mLastX;
    private int mLastY;

    public OutterViewPager(Context context) {
        super(context);
    }

    public OutterViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int mCurRawX = (int) ev.getX();
        int mCurRawY = (int) ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                if (who) {
                    return true;
                } else {
                    return super.onInterceptTouchEvent(ev);
                }
            case MotionEvent.ACTION_DOWN:
                mLastX = mCurRawX;
                mLastY = mCurRawY;
                who = false;
                return super.onInterceptTouchEvent(ev);
            case MotionEvent.ACTION_MOVE:
                mCurRawX = (int) ev.getX();
                mCurRawY = (int) ev.getY();
                // Distances are measured from the ACTION_DOWN point, since mLastX and mLastY are
                // not updated on moves: down at (100,100) and a move to (130,110) gives 30 against
                // 10, so the pager claims the gesture when selfScroll is on.
                int mXDiff = Math.abs(mCurRawX - mLastX);
                int mYDiff = Math.abs(mCurRawY - mLastY);
                // A tie, such as 20 and 20, counts as vertical and is left to the superclass.
                if (mXDiff > mYDiff) {
                    if (selfScroll) {
                        who = true;
                        return true;
                    } else {
                        who = false;
                        return super.onInterceptTouchEvent(ev);
                    }
                } else {
                    who = false;
                    return super.onInterceptTouchEvent(ev);
                }
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);

    }

    public void setSelfScroll(boolean selfScroll) {
        this.selfScroll = selfScroll;
    }

}
