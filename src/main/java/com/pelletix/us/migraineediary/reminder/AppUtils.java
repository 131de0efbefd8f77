package com.pelletix.us.migraineediary.reminder;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pelletix.us.migraineediary.R;
import com.pelletix.us.migraineediary.dropbox.DropboxManager;
import com.pelletix.us.migraineediary.receiver.NotificationReceiver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Shared helpers: the app's date and time texts, keyboard, network, storage-permission and dialog
 * helpers, and the first-run reminders.
 * <p>
 * The date and time texts round-trip: h_start_day is matched as formatDate text, and the screens parse
 * the counters with "M/dd/yyyy", "h:mm aa" and "M/dd/yyyy, h:mm:ss aa" in Locale.US.
 */
public class AppUtils {

    /** The expiry dialog last shown; screens dismiss it when they pause. */
    public static AlertDialog dialog;

    /** Kept by the PIN screens: whether the soft keyboard is up. */
    public static boolean keyboardVisible = false;

    private static final String DATE = "M/dd/yyyy";
    private static final String TIME = "h:mm aa";

    /** Returns "" for no date, such as the worst-pain date of a report range with no migraine. */
    private static String format(String pattern, Date date) {
        return date == null ? "" : new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /** Returns null when the text does not match the pattern. */
    private static Date parse(String pattern, String text) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static Locale getDefaultLocale() {
        return Locale.US;
    }

    /** For example "3/07/2016". */
    public static String formatDate(Date date) {
        return format(DATE, date);
    }

    public static Date parseDate(String date) {
        return parse(DATE, date);
    }

    /** For example "7:05 PM". */
    public static String formatTime(Date date) {
        return format(TIME, date);
    }

    /** For example "3/07/2016, 7:05 PM". */
    public static String formatDateTime(Date date) {
        return format(DATE + ", " + TIME, date);
    }

    public static Date parseDateTime(String dateTime) {
        return parse(DATE + ", " + TIME, dateTime);
    }

    /** For example "3/07/2016, 7:05:12 PM". */
    public static String formatDateTimeSeconds(Date date) {
        return format(DATE + ", h:mm:ss aa", date);
    }

    /** The date, a new line, then the time. */
    public static String formatDateWithNewline(Date date) {
        return format(DATE + "\n" + TIME, date);
    }

    public static String getCurrentDate() {
        return formatDate(new Date());
    }

    /** The current time rounded down to the 5-minute step of the time pickers. */
    public static String getCurrentTimeRounded() {
        Calendar now = Calendar.getInstance();
        now.set(Calendar.MINUTE, now.get(Calendar.MINUTE) - now.get(Calendar.MINUTE) % 5);
        return formatTime(now.getTime());
    }

    /** The earliest date the pickers allow: 1 January 2015, 00:00. */
    public static long getReferenceTimeMillis() {
        Calendar start = Calendar.getInstance();
        start.clear();
        start.set(2015, Calendar.JANUARY, 1);
        return start.getTimeInMillis();
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(html);
    }

    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static boolean isValidEmail(CharSequence email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isNetworkConnected(Context context) {
        return DropboxManager.isConnected(context, false);
    }

    /** The stored PIN, decrypted; "" when none is stored. */
    public static String getPin(Context context) {
        return (String) Preferences.getPreference(context, "pin", "");
    }

    /** Stores whether the storage permission was denied before. */
    public static void saveStoragePermission(Context context, boolean denied) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("storage_permission_denied", denied).apply();
    }

    public static boolean hasStoragePermissionSaved(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("storage_permission_denied", false);
    }

    /** Explains why the permission is needed; OK runs the listener, which asks for it. */
    public static void showDialog(Activity activity, String message, DialogInterface.OnClickListener onClickListener) {
        DialogHelper.showConfirm(activity, "", message, onClickListener);
    }

    /** The permission was refused for good: offers the app's settings page. */
    public static void showDialog(Activity activity, CharSequence message) {
        showSettingsDialog(activity, message);
    }

    public static void showSettingsDialog(final Activity activity, CharSequence message) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + activity.getPackageName()));
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton(activity.getString(R.string.cancel), null)
                .show();
    }

    /**
     * The expiry notice, as on the About screen: not cancelable, and its only button sets
     * AppFlags.active.
     */
    public static void showExpiredDialog(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.app_expire_dialog_message_new_user);
        builder.setCancelable(false).setPositiveButton("Dismiss",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        AppFlags.active = true;
                    }
                }
        );
        dialog = builder.show();
    }

    /**
     * Two one-shot reminders, one and seven days from now. NotificationReceiver tells them apart by
     * the "notification_day_one" extra.
     */
    public static void scheduleNotifications(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long now = System.currentTimeMillis();
        alarmManager.set(AlarmManager.RTC_WAKEUP, now + AlarmManager.INTERVAL_DAY,
                notificationIntent(context, 1, true));
        alarmManager.set(AlarmManager.RTC_WAKEUP, now + 7 * AlarmManager.INTERVAL_DAY,
                notificationIntent(context, 7, false));
    }

    private static PendingIntent notificationIntent(Context context, int requestCode, boolean dayOne) {
        Intent intent = new Intent(context, NotificationReceiver.class);
        intent.putExtra("notification_day_one", dayOne);
        return PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** The HTML body of the report e-mail, from the asset email_template.html; "" if missing. */
    public static String readEmailTemplate(Context context) {
        try {
            InputStream in = context.getAssets().open("email_template.html");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    /** Draws a view that was never attached: it is measured at its own size and laid out first. */
    public static Bitmap viewToBitmap(View view) {
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Sets the list's height to its rows plus dividers, for a list inside a ScrollView. */
    public static void fitListViewToContent(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, listView);
            row.measure(unspecified, unspecified);
            height += row.getMeasuredHeight();
        }
        if (adapter.getCount() > 1) {
            height += listView.getDividerHeight() * (adapter.getCount() - 1);
        }
        listView.getLayoutParams().height = height;
        listView.requestLayout();
    }

    /** As fitListViewToContent, adding the list's top and bottom padding. */
    public static void fitListViewWithPadding(ListView listView) {
        fitListViewToContent(listView);
        if (listView.getAdapter() != null) {
            listView.getLayoutParams().height += listView.getPaddingTop() + listView.getPaddingBottom();
        }
    }
}
