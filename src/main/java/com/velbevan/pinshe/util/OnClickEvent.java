package com.velbevan.pinshe.util;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that drops a second click coming within 500 ms of the last one it passed on.
 */
public abstract class OnClickEvent implements View.OnClickListener {
    private static final long MIN_CLICK_INTERVAL = 500;
    private long mLastClickTime = 0;

    public abstract void singleClick(View v);

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (mLastClickTime != 0 && now - mLastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        mLastClickTime = now;
        singleClick(v);
    }
}
