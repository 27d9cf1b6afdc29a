// Stand-in for the Umeng push SDK: receives pushes; a notification message becomes a system
// notification whose tap is handed to PushAgent's click handler.
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {
    static final String CHANNEL_ID = "umeng_push";

    public void dealWithCustomMessage(Context context, UMessage msg) {
    }

    public void dealWithNotificationMessage(Context context, UMessage msg) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "推送", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        Intent click = new Intent(context, UmengNotifyClickActivity.class)
                .putExtra(UmengNotifyClickActivity.EXTRA_MESSAGE, msg.getRaw().toString());
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
        builder.setSmallIcon(context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(msg.title)
                .setContentText(msg.text)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, msg.hashCode(), click, flags));
        nm.notify(msg.msg_id == null ? 0 : msg.msg_id.hashCode(), builder.build());
    }
}
