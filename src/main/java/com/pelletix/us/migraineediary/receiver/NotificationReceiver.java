/*
 * Turns a received broadcast into a high-priority, auto-cancelling notification that opens
 * SplashActivity when tapped. The boolean extra "notification_day_one" picks the text: true gives
 * the day-one message, false or missing gives the day-seven one. On Android O and above the
 * channel is created before posting, since notifications there need a channel. Every notification
 * uses id 1, so a newer one replaces the one already shown.
 */
package com.pelletix.us.migraineediary.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.pelletix.us.migraineediary.R;
import com.pelletix.us.migraineediary.activities.SplashActivity;

public class NotificationReceiver extends BroadcastReceiver {

    private void showNotification(final Context context, final Intent intent) {
        String message = context
                .getString(intent.getBooleanExtra("notification_day_one", false)
                        ? R.string.notification_day_one : R.string.notification_day_seven);

        Intent launchIntent = new Intent(context, SplashActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent each time and
        // updates its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification;

        String channelID = "com.pelletix.us.migraineediary";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelID)
                .setSmallIcon(R.drawable.migraine_notification_icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setContentIntent(pendingIntent);

        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setAutoCancel(true);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The channel id equals the builder's channel id; creating a channel that already exists
        // is allowed, so this can run on every broadcast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager != null) {
            NotificationChannel notificationChannel = new NotificationChannel(channelID, channelID, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.enableLights(true);
            manager.createNotificationChannel(notificationChannel);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
            notification = builder.build();
        } else {
            notification = builder.build();
        }
        manager.notify(1, notification);
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        showNotification(context, intent);
    }
}
