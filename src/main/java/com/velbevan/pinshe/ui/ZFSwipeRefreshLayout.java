/*
 * Adjusts interception for a pull-to-refresh container: each gesture's start point is stored on
 * down, and once a move passes the touch slop horizontally and is wider than tall, the gesture is
 * marked sideways and not intercepted until up or cancel, so children keep horizontal drags; other
 * events go to the default interception.
 */
package com.velbevan.pinshe.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * SwipeRefreshLayout that leaves sideways drags to its children (pagers, horizontal lists), so
 * only a vertical pull starts a refresh.
 */
public class ZFSwipeRefreshLayout extends SwipeRefreshLayout {
    private final int mTouchSlop;
    private float mStartX;
    private float mStartY;
    /**
     * Stays set for the rest of a gesture once it is judged horizontal; cleared on the next down,
     * up or cancel.
     */
    private boolean mDraggingSideways;

    public ZFSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public ZFSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mStartX = ev.getX();
                mStartY = ev.getY();
                mDraggingSideways = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDraggingSideways) {
                    return false;
                }
                float dx = Math.abs(ev.getX() - mStartX);
                float dy = Math.abs(ev.getY() - mStartY);
                // With a 16 px slop, dx 20 and dy 10 counts as sideways; dx 20 and dy 25 does not.
                if (dx > mTouchSlop && dx > dy) {
                    mDraggingSideways = true;
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDraggingSideways = false;
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
