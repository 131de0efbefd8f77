/*
 * Reads and writes app settings in two SharedPreferences stores. The static putPreference and
 * getPreference use the default shared preferences and dispatch on the runtime type of the value
 * or default. email and user_name go through Crypto on write, and email, user_name and pin on
 * read, so Crypto.key must be set first. The instance methods use the private file named in the
 * constructor for reminder, period and overdose settings. Writes go through apply, which commits
 * in the background.
 */
package com.pelletix.us.migraineediary.reminder;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Preferences {

    private final SharedPreferences prefs;
    /**
     * Parses HH:mm with the default locale; each Preferences object owns its own formatter.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    public Preferences(Context context) {
        prefs = context.getSharedPreferences("hovedpine_app_preferences", Context.MODE_PRIVATE);
    }

    public static void putPreference( Context c, String key, Object value )
    {
        // Blank keys and null values are ignored, and nothing is written.
        if( !isNonBlank(key) || value == null )
        {
            return;
        }

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences( c );
        SharedPreferences.Editor e = sp.edit();

        // Only String, Integer, Boolean, Long and Float are stored; any other type falls through,
        // and apply commits an empty edit.
        if( value instanceof String )
        {
            if ( key.equals("email") || key.equals("user_name") )
            {
                value = Crypto.encrypt( (String) value );
            }

            e.putString( key, (String) value );
        }
        else if( value instanceof Integer )
        {
            e.putInt( key, (Integer) value );
        }
        else if( value instanceof Boolean )
        {
            e.putBoolean( key, (Boolean) value );
        }
        else if( value instanceof Long )
        {
            e.putLong( key, (Long) value );
        }
        else if( value instanceof Float )
        {
            e.putFloat( key, (Float) value );
        }

        e.apply();
    }

    public static boolean hasNotificationTime(Context c)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences( c );
        return sp.contains( "notification_set_time" );
    }

    private static boolean isNonBlank( String t )
    {
        if( TextUtils.isEmpty( t ) || TextUtils.isEmpty( t.trim() ) )
        {
            return false;
        }

        return true;
    }

    public static Object getPreference(Context c, String key, Object def)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences( c );

        // Returned as is for a blank key, a null default or an unsupported default type. A caller
        // that casts the result to the default's type gets a ClassCastException in those cases.
        Object result = new Object();

        if( !isNonBlank(key) || def == null )
        {
            return result;
        }

        if( def instanceof String )
        {
            // These keys ignore def. A missing value reads as an empty string, which decrypt hands
            // back unchanged because it is blank.
            if ( key.equals("email") || key.equals("user_name") || key.equals("pin") )
            {
                result = Crypto.decrypt( sp.getString( key, "" ) );
            }
            else
            {
                result = sp.getString( key, (String) def );
            }
        }
        else if( def instanceof Integer )
        {
            result = sp.getInt( key, (Integer) def );
        }
        else if( def instanceof Boolean )
        {
            result = sp.getBoolean( key, (Boolean) def );
        }
        else if( def instanceof Long )
        {
            result = sp.getLong( key, (Long) def );
        }
        else if( def instanceof Float )
        {
            result = sp.getFloat( key, (Float) def );
        }

        return result;
    }

    public Date getReminderTime() {
        String reminderTimeString = prefs.getString("reminder_time", "09:00");
        Date reminderTime = null;
        try {
            // Yields a Date carrying only the time of day on the epoch day in the default time
            // zone, for example 09:00 when nothing is stored. A stored value that fails to parse
            // leaves the result null.
            reminderTime = timeFormat.parse(reminderTimeString);
        } catch (ParseException exception) {
            exception.printStackTrace();
        }
        return reminderTime;
    }

    public boolean isShowPeriod() {
        return prefs.getBoolean("show_period", false);
    }

    public void setReminderFlag() {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("reminder_flag", true);
        editor.apply();
    }

    public boolean isOverdoseFlag() {
        // Defaults to true when it has never been written.
        return prefs.getBoolean("overdose_flag", true);
    }

    public long getOverdoseWarningLastShown() {
        // Returns -1 when nothing has been stored, which sets it apart from any stored millisecond
        // time.
        return prefs.getLong("overdose_warning_last_shown", -1);
    }
}
