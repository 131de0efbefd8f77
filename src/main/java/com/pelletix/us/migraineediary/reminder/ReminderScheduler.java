/*
 * Computes the next moment matching the stored reminder hour and minute, then registers one
 * repeating daily broadcast to NotificationReceiver that starts there.
 */
package com.pelletix.us.migraineediary.reminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.pelletix.us.migraineediary.receiver.NotificationReceiver;

import java.util.Calendar;

/**
 * The daily reminder, at the time of day Preferences.getReminderTime holds (09:00 unless set).
 */
public class ReminderScheduler {

    public static void scheduleDailyAlarm(Context context) {
        Calendar reminderTime = Calendar.getInstance();
        reminderTime.setTime(new Preferences(context).getReminderTime());
        Calendar next = Calendar.getInstance();
        next.set(Calendar.HOUR_OF_DAY, reminderTime.get(Calendar.HOUR_OF_DAY));
        next.set(Calendar.MINUTE, reminderTime.get(Calendar.MINUTE));
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        // If that time today is now or already past, the first alarm moves to tomorrow: with 09:00
        // stored, a call at 10:30 gives 09:00 the next day, and a call at 08:00 gives 09:00 today.
        if (!next.after(Calendar.getInstance())) {
            next.add(Calendar.DAY_OF_MONTH, 1);
        }
        // Request code 0 with FLAG_UPDATE_CURRENT makes each call reuse the same PendingIntent, so
        // setRepeating replaces the earlier daily alarm instead of adding a second one.
        PendingIntent intent = PendingIntent.getBroadcast(context, 0,
                new Intent(context, NotificationReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, intent);
    }
}
