/*
 * Coalesces incoming messages into a single system notification with a fixed id. Each notify call
 * records the sender and text, bumps a counter and restarts a short timer on the main looper; only
 * when the timer fires is the notification built. Callers pass either an IM message or a title and
 * text from a push service. cancelTimeout stops a pending timer, resets the counter and removes
 * the posted notification.
 */
package com.velbevan.push.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.tencent.imsdk.v2.V2TIMMessage;
import com.velbevan.pinshe.MyApplication;
import com.velbevan.pinshe.R;

/**
 * While the app is in the background, new IM messages become one system notification: messages
 * that arrive close together are gathered and shown once. cancelTimeout drops the pending one and
 * clears the shown one when the app comes back.
 */
public class MessageNotification {
    private static final int NOTIFY_ID = 20001;
    /**
     * Each new message restarts this quiet period, so messages arriving 200 ms apart keep
     * postponing the notification until 500 ms after the last one.
     */
    private static final long GATHER_MS = 500;
    private static MessageNotification instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Counts messages since the last cancelTimeout. show does not reset it, so a later burst keeps
     * counting up from the number already shown.
     */
    private int count;
    private String title;
    private String text;

    private final Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            show();
        }
    };

    public static synchronized MessageNotification getInstance() {
        if (instance == null) {
            instance = new MessageNotification();
        }
        return instance;
    }

    public void notify(V2TIMMessage msg) {
        if (msg == null) {
            return;
        }
        String sender = TextUtils.isEmpty(msg.getNickName()) ? msg.getSender() : msg.getNickName();
        String content;
        // Only text elements carry readable text; every other element type gets the fixed
        // placeholder.
        if (msg.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT && msg.getTextElem() != null) {
            content = msg.getTextElem().getText();
        } else {
            content = "[新消息]";
        }
        notify(sender, content);
    }

    /** A new message from title with text. */
    public synchronized void notify(String title, String text) {
        count++;
        // Only the latest message's title and text are kept; earlier messages in the burst survive
        // only in the count.
        this.title = title;
        this.text = text;
        handler.removeCallbacks(showRunnable);
        handler.postDelayed(showRunnable, GATHER_MS);
    }

    public synchronized void cancelTimeout() {
        handler.removeCallbacks(showRunnable);
        count = 0;
        Context context = MyApplication.getInstance();
        if (context != null) {
            NotificationManagerCompat.from(context).cancel(NOTIFY_ID);
        }
    }

    private synchronized void show() {
        Context context = MyApplication.getInstance();
        // A zero count means cancelTimeout ran after the post, so nothing is shown.
        if (context == null || count == 0) {
            return;
        }
        String name = TextUtils.isEmpty(title) ? context.getString(R.string.app_name) : title;
        // With three gathered messages, the body is the count in brackets followed by the last
        // text, e.g. "[3条]hi"; a single message shows its text alone.
        String body = count > 1 ? "[" + count + "条]" + text : text;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationsUtils.createChannel(context))
                .setSmallIcon(R.drawable.icon_logo)
                .setContentTitle(name)
                .setContentText(body)
                .setAutoCancel(true)
                .setContentIntent(NotificationsUtils.launchIntent(context, NOTIFY_ID));
        NotificationManagerCompat.from(context).notify(NOTIFY_ID, builder.build());
    }
}
