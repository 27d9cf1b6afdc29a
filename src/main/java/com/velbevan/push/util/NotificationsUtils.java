/*
 * Helpers around system notifications: a permission check, a jump to the app's notification
 * settings, and creation of the high-importance channel that every notification in this package
 * uses. It also builds the PendingIntent that opens the app when a notification is tapped.
 */
package com.velbevan.push.util;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import com.velbevan.pinshe.util.ZLog;

/**
 * Notification permission checks, the app's notification settings page and the channel the push
 * notifications use.
 */
public class NotificationsUtils {
    private static final String TAG = NotificationsUtils.class.getSimpleName();
    public static final String CHANNEL_ID = "pinshe_message";

    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /** Opens this app's notification settings, or its details page where that is missing. */
    public static void openPush(Activity activity) {
        Intent intent;
        // From Android 8 each app has its own notification settings page, chosen by a package
        // extra; older versions only offer the app details page, addressed by a package: URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    .setData(Uri.fromParts("package", activity.getPackageName(), null));
        }
        // If starting the settings page throws, the app details page is opened instead.
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            ZLog.e(TAG, "openPush: " + e);
            activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    .setData(Uri.fromParts("package", activity.getPackageName(), null)));
        }
    }

    /** Creates the message channel (Android 8+) and returns its id. */
    public static String createChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel is created only when missing. The system keeps an existing channel's
            // settings, so the user's changes are left alone and repeated calls do nothing.
            if (nm != null && nm.getNotificationChannel(CHANNEL_ID) == null) {
                nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息通知",
                        NotificationManager.IMPORTANCE_HIGH));
            }
        }
        // The id is returned on every version so callers can pass it to
        // NotificationCompat.Builder, which has no channel to apply it to before Android 8.
        return CHANNEL_ID;
    }

    /** Opens the app from a notification. */
    public static PendingIntent launchIntent(Context context, int requestCode) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Without a launch activity an empty intent is used, so a PendingIntent can still be
        // built.
        if (intent == null) {
            intent = new Intent();
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_UPDATE_CURRENT refreshes an existing PendingIntent with the same request code.
        // FLAG_IMMUTABLE exists from API 23, stops senders from filling in the intent, and is
        // required when targeting Android 12 or later.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT
                | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        return PendingIntent.getActivity(context, requestCode, intent, flags);
    }
}
