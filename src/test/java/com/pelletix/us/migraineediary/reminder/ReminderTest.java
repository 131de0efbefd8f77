/*
 * Starts Home as a seeded registered user and inspects, through Robolectric shadows, the alarms it
 * schedules and the notifications those alarms post. setUp seeds the user and keeps the alarm
 * manager's shadow; tearDown closes the database instance so the next test opens its own. The
 * tests compare each alarm's trigger time with the time stored in notification_set_time, then fire
 * the alarms one by one to read what the receiver posts.
 */
package com.pelletix.us.migraineediary.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.pelletix.us.migraineediary.R;
import com.pelletix.us.migraineediary.RegisteredUser;
import com.pelletix.us.migraineediary.activities.HomeActivity;
import com.pelletix.us.migraineediary.activities.SplashActivity;
import com.pelletix.us.migraineediary.database.HeadacheDatabase;
import com.pelletix.us.migraineediary.receiver.NotificationReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.List;

/** Home's first start schedules the day-1 and day-7 reminders (J02); each posts its notification (J03). */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    private Context context;
    /**
     * Shadow of the system alarm manager; it records every alarm set and can fire one on demand.
     */
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        RegisteredUser.seed(context, null);
        alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    @After
    public void tearDown() {
        // HeadacheDatabase is held as one shared instance; closing it after each test keeps a test
        // from reusing another's open database.
        HeadacheDatabase.closeInstance(context);
    }

    private void startHome() {
        Robolectric.buildActivity(HomeActivity.class).setup();
    }

    @Test
    public void firstHomeStartSchedulesTheDayOneAndDaySevenReminders() {
        startHome();
        long setTime = PreferenceManager.getDefaultSharedPreferences(context).getLong("notification_set_time", 0);
        // The stored set time must lie within a minute of now; a missing key would read 0 and
        // fail.
        assertTrue(Math.abs(System.currentTimeMillis() - setTime) < 60000);

        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        // Exactly two alarms, expected in scheduling order: the day-one alarm first, then the
        // day-seven one.
        assertEquals(2, scheduled.size());
        long[] days = {1, 7};
        for (int i = 0; i < 2; i++) {
            ShadowAlarmManager.ScheduledAlarm alarm = scheduled.get(i);
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
            // Each trigger equals the set time plus whole days: for set time T the second alarm
            // fires at T + 7 × 86,400,000 ms, within a minute.
            assertTrue(Math.abs(alarm.triggerAtTime - setTime - days[i] * AlarmManager.INTERVAL_DAY) < 60000);
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            assertEquals(NotificationReceiver.class.getName(), intent.getComponent().getClassName());
            // Only the first alarm's intent carries notification_day_one true; the second has it
            // false or absent.
            assertEquals(i == 0, intent.getBooleanExtra("notification_day_one", false));
        }
    }

    @Test
    public void storedNotificationTimeMeansNoNewReminders() {
        // Any stored time, here 5, marks reminders as already set; commit writes it synchronously
        // before Home reads it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("notification_set_time", 5L).commit();
        startHome();
        assertEquals(0, alarms.getScheduledAlarms().size());
        // Home must neither schedule alarms nor overwrite the stored time.
        assertEquals(5L, PreferenceManager.getDefaultSharedPreferences(context).getLong("notification_set_time", 0));
    }

    @Test
    public void eachReminderPostsItsNotificationThatOpensSplash() {
        startHome();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(manager);
        // The alarms are copied into a list before any is fired, so both are taken from one
        // snapshot.
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = new ArrayList<>(alarms.getScheduledAlarms());
        int[] texts = {R.string.notification_day_one, R.string.notification_day_seven};
        for (int i = 0; i < 2; i++) {
            alarms.fireAlarm(scheduled.get(i));
            // Idling lets the receiver's posted work run and the notification reach the manager.
            shadowOf(Looper.getMainLooper()).idle();

            // After each firing there is one notification, under id 1, so the day-seven one
            // replaces the day-one one.
            assertEquals(1, notifications.size());
            Notification n = notifications.getNotification(1);
            assertEquals(context.getString(R.string.app_name), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            assertEquals(context.getString(texts[i]), n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
            assertEquals("com.pelletix.us.migraineediary", n.getChannelId());
            // The channel named by the notification must exist in the manager, not only be
            // referenced.
            assertNotNull(manager.getNotificationChannel(n.getChannelId()));
            // Auto-cancel means a tap on the notification removes it.
            assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
            assertEquals(SplashActivity.class.getName(),
                    shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        }
    }
}
