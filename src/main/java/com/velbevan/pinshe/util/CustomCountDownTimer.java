/*
 * Runs a count down with one Runnable on the main looper: start() fixes an end time on the
 * elapsed-realtime clock and posts the tick, each tick reports the time left through onTick and
 * reposts itself, and onFinish runs when that time reaches zero. cancel() sets a flag and removes
 * the pending tick; start() clears it, so the timer can run again with values from the setters.
 */
package com.velbevan.pinshe.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A count down on the main thread, like android.os.CountDownTimer, whose length and tick
 * interval can be set again before the next start().
 */
public abstract class CustomCountDownTimer {
    private long mMillisInFuture;
    private long mCountDownInterval;
    private long mStopTimeInFuture;
    private boolean mCancelled = false;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (mCancelled) {
                return;
            }
            long left = mStopTimeInFuture - SystemClock.elapsedRealtime();
            // At or past the end, onFinish runs instead of a last onTick, and nothing is reposted.
            if (left <= 0) {
                onFinish();
                return;
            }
            long start = SystemClock.elapsedRealtime();
            onTick(left);
            // onTick may call cancel(); checking again keeps a cancelled tick from being reposted.
            if (mCancelled) {
                return;
            }
            // The next tick comes one interval later, or at the end if that is sooner.
            long delay = left < mCountDownInterval ? left
                    : mCountDownInterval - (SystemClock.elapsedRealtime() - start);
            // onTick's duration comes off the interval: interval 1000, 5000 left and a 30 ms
            // onTick give 970 ms; with 400 left the delay is 400. A slow onTick can go negative,
            // hence the 0 floor.
            mHandler.postDelayed(this, Math.max(delay, 0));
        }
    };

    public CustomCountDownTimer(long millisInFuture, long countDownInterval) {
        mMillisInFuture = millisInFuture;
        mCountDownInterval = countDownInterval;
    }

    public void setMillisInFuture(long millisInFuture) {
        mMillisInFuture = millisInFuture;
    }

    public void setCountDownInterval(long countDownInterval) {
        mCountDownInterval = countDownInterval;
    }

    public synchronized final CustomCountDownTimer start() {
        // A second start() drops the pending tick, so only one chain runs.
        mHandler.removeCallbacks(mTick);
        mCancelled = false;
        // A zero or negative length finishes at once inside start(), with no tick.
        if (mMillisInFuture <= 0) {
            onFinish();
            return this;
        }
        mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
        mHandler.post(mTick);
        return this;
    }

    public synchronized final void cancel() {
        mCancelled = true;
        mHandler.removeCallbacks(mTick);
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();
}
