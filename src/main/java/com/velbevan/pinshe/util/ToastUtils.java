/*
 * Holds one app-wide toast style in static fields set by the setters, and builds each toast on the
 * main thread from a fresh TextView in that style. Every show cancels the previous toast first, so
 * a new message replaces the old one at once instead of queuing behind it. Style fields left at
 * NOT_SET keep the platform default for that property.
 */
package com.velbevan.pinshe.util;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.velbevan.pinshe.MyApplication;

/**
 * App-wide toasts in one style (gravity, background and text colour set once at start),
 * shown on the main thread from anywhere.
 */
public class ToastUtils {
    private static final int NOT_SET = -1;
    /**
     * Posting through this main-looper handler lets show be called from any thread, since views
     * and toasts must be created on the UI thread.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    private static int sGravity = NOT_SET;
    private static int sXOffset = 0;
    private static int sYOffset = 0;
    private static int sBgResource = NOT_SET;
    private static int sMsgColor = NOT_SET;
    /**
     * Only read and written inside posted runnables, so it is only touched on the main thread.
     */
    private static Toast sToast;

    public static void setGravity(int gravity, int xOffset, int yOffset) {
        sGravity = gravity;
        sXOffset = xOffset;
        sYOffset = yOffset;
    }

    public static void setBgResource(int bgResource) {
        sBgResource = bgResource;
    }

    public static void setMsgColor(int msgColor) {
        sMsgColor = msgColor;
    }

    public static void showShort(CharSequence text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showLong(int resId) {
        show(MyApplication.getInstance().getString(resId), Toast.LENGTH_LONG);
    }

    private static void show(final CharSequence text, final int duration) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                if (sToast != null) {
                    sToast.cancel();
                }
                MyApplication app = MyApplication.getInstance();
                TextView view = new TextView(app);
                view.setText(text);
                int padding = DensityUtil.dip2px(12);
                view.setPadding(padding, padding / 2, padding, padding / 2);
                view.setGravity(Gravity.CENTER);
                if (sBgResource != NOT_SET) {
                    view.setBackgroundResource(sBgResource);
                }
                if (sMsgColor != NOT_SET) {
                    view.setTextColor(sMsgColor);
                }
                sToast = new Toast(app);
                sToast.setView(view);
                sToast.setDuration(duration);
                // The x and y offsets apply only together with a gravity, because setGravity
                // stores all three at once.
                if (sGravity != NOT_SET) {
                    sToast.setGravity(sGravity, sXOffset, sYOffset);
                }
                sToast.show();
            }
        });
    }
}
