/*
 * Builds and posts one system notification for a push's title and text on the shared message
 * channel, using the application object as Context. Tapping it opens the app's launch activity and
 * dismisses the notification.
 */
package com.velbevan.push;

import android.content.Context;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.velbevan.pinshe.MyApplication;
import com.velbevan.pinshe.R;
import com.velbevan.push.util.NotificationsUtils;

/**
 * Shows a push's text as a system notification; tapping it opens the app.
 */
public class NotificationToast {

    /**
     * id is both the notification id and the tap intent's request code, so showing again with the
     * same id replaces the earlier notification.
     */
    public static void show(int id, String title, String content) {
        Context context = MyApplication.getInstance();
        // Until the application instance exists, nothing is shown.
        if (context == null) {
            return;
        }
        String channel = NotificationsUtils.createChannel(context);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel)
                .setSmallIcon(R.drawable.icon_logo)
                .setContentTitle(TextUtils.isEmpty(title) ? context.getString(R.string.app_name) : title)
                .setContentText(content)
                .setAutoCancel(true)
                .setContentIntent(NotificationsUtils.launchIntent(context, id));
        NotificationManagerCompat.from(context).notify(id, builder.build());
    }
}
