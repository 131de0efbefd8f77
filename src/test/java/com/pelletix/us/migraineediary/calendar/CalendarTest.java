/*
 * Runs the calendar and by-date tabs inside Home as a registered user, on a tall screen. The tall
 * screen keeps every grid cell and list row laid out, so getChildAt finds them by index. setUp
 * builds Home, dismisses its first alert and opens the database. The helpers drawerRow, tab and
 * current move between screens, and each one idles first, so fragment transactions and AsyncTask
 * results are applied before anything is read. Entries are logged before a screen opens, because
 * the screens read the database when they are built. Dates come from day(), relative to now, so
 * the checks follow the current month.
 */
package com.pelletix.us.migraineediary.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelletix.us.migraineediary.MigraineApp;
import com.pelletix.us.migraineediary.R;
import com.pelletix.us.migraineediary.RegisteredUser;
import com.pelletix.us.migraineediary.activities.HomeActivity;
import com.pelletix.us.migraineediary.adapter.HeadacheCalendarAdapter;
import com.pelletix.us.migraineediary.adapter.MonthCalendarAdapter;
import com.pelletix.us.migraineediary.custom.CalendarView;
import com.pelletix.us.migraineediary.custom.registration.SublistView;
import com.pelletix.us.migraineediary.database.HeadacheDatabase;
import com.pelletix.us.migraineediary.fragments.CalendarFragment;
import com.pelletix.us.migraineediary.fragments.DayListFragment;
import com.pelletix.us.migraineediary.fragments.HeadacheTabsFragment;
import com.pelletix.us.migraineediary.fragments.MyMigraineFragment;
import com.pelletix.us.migraineediary.fragments.PainDetailsFragment;
import com.pelletix.us.migraineediary.model.DiaryEntry;
import com.pelletix.us.migraineediary.model.Episode;
import com.pelletix.us.migraineediary.model.Medicine;
import com.pelletix.us.migraineediary.reminder.AppFlags;
import com.pelletix.us.migraineediary.reminder.AppUtils;
import com.pelletix.us.migraineediary.reminder.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** Issue 12: the calendar and by-date tabs (J32-J37), started from Home as a registered user. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class CalendarTest {
    private Context context;
    private HomeActivity home;
    private HeadacheDatabase db;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        RegisteredUser.seed(context, null);
        AppFlags.active = false;
        // The app's AsyncTasks run on the calling thread; their results still arrive through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Home shows an alert on start. If none is shown, getLatestAlertDialog returns null and
        // this line throws.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        db = HeadacheDatabase.getInstance(context);
    }

    @After
    public void tearDown() {
        HeadacheDatabase.closeInstance(context);
    }

    private void idle() {
        // Advancing 300 ms runs delayed posts. The second idle then runs anything those posts
        // queued for now.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment current() {
        idle();
        // Always reads fragmentMain after idling, so a replace just requested has already been
        // committed.
        return home.getSupportFragmentManager().findFragmentById(R.id.fragmentMain);
    }

    private Fragment drawerRow(int row) {
        ListView drawer = home.findViewById(R.id.list_slidermenu);
        // A null view is passed, and row serves as both position and id.
        drawer.performItemClick(null, row, row);
        return current();
    }

    private Fragment tab(int index) {
        Fragment tabs = current();
        // Works only while the current fragment holds the tab host, that is, while the tabs are on
        // screen.
        FragmentTabHost host = tabs.getView().findViewById(android.R.id.tabhost);
        host.getTabWidget().getChildTabViewAt(index).performClick();
        idle();
        // The tab's content is a child fragment of the tabs fragment, so it is looked up in the
        // child fragment manager.
        return tabs.getChildFragmentManager().findFragmentById(R.id.realtabcontent);
    }

    private void pressBack() {
        // Both the press and the release are sent, so back is seen whether it is handled on key
        // down or on key up.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    private static Date day(int monthsFromNow, int dayOfMonth, int hour) {
        // The month is added before the day is set. From the 31st, one month back lands on that
        // month's last day, and setting the day then gives the intended date. Seconds and
        // milliseconds keep their current values.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, monthsFromNow);
        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        return c.getTime();
    }

    private DiaryEntry log(Date date, int pain, Episode... intakes) {
        DiaryEntry entry = new DiaryEntry();
        entry.date = date;
        entry.baseline = pain;
        entry.peak = 2;
        // An entry with no intakes stores null episodes rather than an empty list. Peak is always
        // 2.
        entry.episodes = intakes.length == 0 ? null : Arrays.asList(intakes);
        return db.insertHeadache(entry);
    }

    /** A medicine intake rated 9 two hours after taking it. */
    private Episode intakeRated9() {
        // The medicine is stored first, so the intake can refer to it by the id the database
        // gives.
        Medicine medicine = new Medicine("en_US");
        medicine.name = "Aspirin";
        medicine.dose = "500 mg";
        medicine.id = (int) db.insertMedicine(medicine);
        Episode intake = new Episode();
        intake.measurement = medicine;
        // Dated on the same day and hour as the entry it is attached to in the severity test.
        intake.timestamp = day(-1, 10, 9);
        // durationHours is set to 9, and the severity checks later read 9 back as the intake's
        // rating.
        intake.durationHours = 9;
        return intake;
    }

    private static View view(Fragment f, int id) {
        return f.getView().findViewById(id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Clicks the grid cell of the given day, as a tap does. */
    private void clickDay(Fragment calendar, Date date) {
        idle();
        GridView grid = (GridView) view(calendar, R.id.calendarGrid);
        int i = indexOf(grid, date);
        // The clicked view is the grid child at the adapter index, which works only while every
        // cell is a laid-out child.
        grid.performItemClick(grid.getChildAt(i), i, i);
        idle();
    }

    private static View cell(GridView grid, Date date) {
        return grid.getChildAt(indexOf(grid, date));
    }

    private static int indexOf(GridView grid, Date date) {
        MonthCalendarAdapter adapter = (MonthCalendarAdapter) grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Days are compared as formatted dates, so the time of day is ignored. The grid also
            // shows days of the neighbouring months, and the first cell with the date wins.
            if (AppUtils.formatDate(adapter.getDay(i).date).equals(AppUtils.formatDate(date))) {
                return i;
            }
        }
        throw new AssertionError("no cell for " + date);
    }

    private int background(View cell) {
        // The resource id the background drawable was created from. A background not made from a
        // resource gives 0.
        return shadowOf(cell.getBackground()).getCreatedFromResId();
    }

    private static String month(Date date) {
        // Formats like the calendar's month heading, for example "January 2015" in an English
        // locale.
        return new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(date);
    }

    @Test
    public void drawerAndMyMigraineButtonsOpenTheCalendarTabs() {
        // Row 1 of the drawer opens the tabs. Their labels, first content and action bar title are
        // checked.
        Fragment tabs = drawerRow(1);
        assertTrue(tabs instanceof HeadacheTabsFragment);
        FragmentTabHost host = tabs.getView().findViewById(android.R.id.tabhost);
        assertEquals(context.getString(R.string.fragment_calendar_header),
                text(host.getTabWidget().getChildTabViewAt(0), android.R.id.title));
        assertEquals(context.getString(R.string.fragment_bydate_header),
                text(host.getTabWidget().getChildTabViewAt(1), android.R.id.title));
        assertTrue(tabs.getChildFragmentManager().findFragmentById(R.id.realtabcontent) instanceof CalendarFragment);
        assertEquals(context.getString(R.string.title_calendar), home.getActionBar().getTitle().toString());

        // Back on the calendar goes to My Migraine, whose two buttons open the same tabs.
        pressBack();
        Fragment myMigraine = current();
        assertTrue(myMigraine instanceof MyMigraineFragment);
        view(myMigraine, R.id.calendar_migraine).performClick();
        assertTrue(current() instanceof HeadacheTabsFragment);
        assertTrue(tab(1) instanceof DayListFragment);
        pressBack();
        view(current(), R.id.past_migraine).performClick();
        assertTrue(current() instanceof HeadacheTabsFragment);
        pressBack();
        pressBack();
        // Two backs from the tabs, which were reached from My Migraine, leave the app.
        assertTrue(home.isFinishing());
    }

    @Test
    public void monthGridIsColouredByEachDaysWorstPainOrBySeverity() {
        // Two entries today with pain 5 and 8, so the worst pain for today is 8.
        log(day(0, Calendar.getInstance().get(Calendar.DAY_OF_MONTH), 0), 5);
        log(day(0, Calendar.getInstance().get(Calendar.DAY_OF_MONTH), 0), 8);
        // Last month: the 10th has pain 2 with an intake rated 9, the 12th has pain 7 and pain 1,
        // and the 13th has nothing.
        log(day(-1, 10, 9), 2, intakeRated9());
        log(day(-1, 12, 9), 7);
        log(day(-1, 12, 10), 1);

        drawerRow(1);
        Fragment calendar = tab(0);
        GridView grid = (GridView) view(calendar, R.id.calendarGrid);
        // Today is marked as the selected day, so its cell takes the bordered shape of its worst pain (8).
        MonthCalendarAdapter adapter = (MonthCalendarAdapter) grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Only the cell typed CURRENT, today's, is checked for the bordered shape.
            if (adapter.getDay(i).type.equals("CURRENT")) {
                assertEquals(R.drawable.shape_calendar_bg_for_pain_8_with_border, background(grid.getChildAt(i)));
            }
        }
        view(calendar, R.id.calendarPrevMonth).performClick();
        idle();
        assertEquals(month(day(-1, 1, 0)), text(calendar.getView(), R.id.calendarCurrentMonth));
        assertEquals(R.drawable.shape_calendar_bg_for_pain_3, background(cell(grid, day(-1, 10, 0))));
        assertEquals(R.drawable.shape_calendar_bg_for_pain_8, background(cell(grid, day(-1, 12, 0))));
        ColorDrawable none = (ColorDrawable) cell(grid, day(-1, 13, 0)).getBackground();
        // A day without entries has a ColorDrawable of colour 0, which is fully transparent.
        assertEquals(0, none.getColor());

        // With the pain-colour setting on, a day takes the higher of its pain and its intake ratings.
        Preferences.putPreference(context, "sevre_pain_flag", true);
        // The tabs are reopened, so the grid is rebuilt under the new setting. The 10th moves to
        // pain_10 because of its intake, while the 12th stays at pain_8.
        drawerRow(1);
        calendar = tab(0);
        view(calendar, R.id.calendarPrevMonth).performClick();
        idle();
        grid = (GridView) view(calendar, R.id.calendarGrid);
        assertEquals(R.drawable.shape_calendar_bg_for_pain_10, background(cell(grid, day(-1, 10, 0))));
        assertEquals(R.drawable.shape_calendar_bg_for_pain_8, background(cell(grid, day(-1, 12, 0))));

        // The lists then show the severity value under its own heading.
        clickDay(calendar, day(-1, 10, 0));
        View row = ((ListView) view(calendar, R.id.calendar_listview)).getChildAt(0);
        assertEquals(context.getString(R.string.sever_pain_intensity), text(row, R.id.pain_value_header));
        assertEquals("9", text(row, R.id.pain_onset_value));
        Fragment byDate = tab(1);
        // The by-date rows run newest first: header, today's two entries, header, the 12th twice,
        // and the 10th at row 6.
        row = ((ListView) view(byDate, R.id.calendar_listview)).getChildAt(6);
        assertEquals(context.getString(R.string.sever_pain_intensity), text(row, R.id.pain_value_header));
        assertEquals("9", text(row, R.id.pain_onset_value));
    }

    @Test
    public void previousMonthStopsAtJanuary2015AndEarlierDaysAreDisabled() {
        drawerRow(1);
        Fragment calendar = tab(0);
        View prev = view(calendar, R.id.calendarPrevMonth);
        view(calendar, R.id.calendarNextMonth).performClick();
        // Starts one month ahead, which the count below includes.
        assertEquals(month(day(1, 1, 0)), text(calendar.getView(), R.id.calendarCurrentMonth));

        Calendar now = Calendar.getInstance();
        // One step per month back to January 2015, plus one for the step forward. For example, at
        // MONTH index 2, ten years after 2015: 120 + 2 + 1 = 123 clicks.
        int monthsBack = (now.get(Calendar.YEAR) - 2015) * 12 + now.get(Calendar.MONTH) + 1;
        int clicks = 0;
        // Clicks until the button hides. The cap of 1000 ends the loop if it never does.
        while (prev.getVisibility() == View.VISIBLE && clicks < 1000) {
            prev.performClick();
            clicks++;
        }
        idle();
        assertEquals(monthsBack, clicks);
        assertEquals("January 2015", text(calendar.getView(), R.id.calendarCurrentMonth));

        // 1 January 2015 can be chosen. 31 December 2014 is shown in the grid, but choosing it hides the entries and the add button.
        View footer = view(calendar, R.id.headacheCalenderFooterLayout);
        Calendar c = Calendar.getInstance();
        c.set(2015, Calendar.JANUARY, 1);
        clickDay(calendar, c.getTime());
        assertEquals(View.VISIBLE, footer.getVisibility());
        c.set(2014, Calendar.DECEMBER, 31);
        clickDay(calendar, c.getTime());
        // The footer holds the day's entries and the add button, and GONE means the day cannot be
        // chosen.
        assertEquals(View.GONE, footer.getVisibility());

        view(calendar, R.id.calendarNextMonth).performClick();
        // One month forward from the limit brings the previous-month button back.
        assertEquals(View.VISIBLE, prev.getVisibility());
    }

    @Test
    public void selectingADayListsItsEntriesInTimeOrderAndLaterDaysAreDisabled() {
        log(day(-1, 10, 9), 6);
        // Inserted after the 9:00 entry, yet listed first, because the day's list is in time
        // order. The 11th's entry is not listed.
        log(day(-1, 10, 8), 4);
        log(day(-1, 11, 8), 3);

        drawerRow(1);
        Fragment calendar = tab(0);
        view(calendar, R.id.calendarPrevMonth).performClick();
        clickDay(calendar, day(-1, 10, 0));
        ListView list = (ListView) view(calendar, R.id.calendar_listview);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(String.format(context.getString(R.string.onset_calendar_adapter),
                AppUtils.formatDate(day(-1, 10, 8)), AppUtils.formatTime(day(-1, 10, 8))),
                text(list.getChildAt(0), R.id.time_onset_value));
        assertEquals("4", text(list.getChildAt(0), R.id.pain_onset_value));
        assertEquals("6", text(list.getChildAt(1), R.id.pain_onset_value));
        assertEquals(View.VISIBLE, view(calendar, R.id.headacheCalenderFooterLayout).getVisibility());

        // Today can be chosen, tomorrow cannot: its entries and the add button are hidden.
        view(calendar, R.id.calendarNextMonth).performClick();
        clickDay(calendar, new Date());
        assertEquals(View.VISIBLE, view(calendar, R.id.headacheCalenderFooterLayout).getVisibility());
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        // On the last day of a month, tomorrow is in the next month's grid, so the grid moves
        // forward one more month.
        if (tomorrow.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
            view(calendar, R.id.calendarNextMonth).performClick();
        }
        clickDay(calendar, tomorrow.getTime());
        assertEquals(View.GONE, view(calendar, R.id.headacheCalenderFooterLayout).getVisibility());
    }

    @Test
    public void anEntryOpensInTheEditorFromEitherTab() {
        DiaryEntry entry = log(day(-1, 10, 9), 6);
        log(day(-2, 3, 9), 2);

        drawerRow(1);
        Fragment calendar = tab(0);
        view(calendar, R.id.calendarPrevMonth).performClick();
        clickDay(calendar, day(-1, 10, 0));
        ListView list = (ListView) view(calendar, R.id.calendar_listview);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Fragment editor = current();
        assertTrue(editor instanceof PainDetailsFragment);
        assertTrue(editor.getArguments().getBoolean("fromcalender"));
        // The app keeps the opened entry as its current entry, and its score must match the one
        // logged.
        assertEquals(entry.score, ((MigraineApp) home.getApplication()).getCurrentEntry().score);
        assertEquals(AppUtils.formatDate(entry.date), ((SublistView) view(editor, R.id.painDetailsStartDate)).getCounterValue());
        assertEquals("6", ((SublistView) view(editor, R.id.painDetails_pain_intensity)).getCounterValue());

        // Back returns to the tabs; the by-date list opens an entry the same way (row 0 is a month header).
        home.onBackPressed();
        Fragment byDate = tab(1);
        list = (ListView) view(byDate, R.id.calendar_listview);
        // The rows are: header, the 10th's entry, header, the earlier entry. Row 3 is therefore
        // the entry from two months back.
        list.performItemClick(list.getChildAt(3), 3, 3);
        editor = current();
        assertTrue(editor instanceof PainDetailsFragment);
        assertEquals(AppUtils.formatDate(day(-2, 3, 9)), ((SublistView) view(editor, R.id.painDetailsStartDate)).getCounterValue());
    }

    @Test
    public void addOpensANewEntryOnTheChosenDayOrToday() {
        drawerRow(1);
        Fragment calendar = tab(0);
        view(calendar, R.id.add_migraine_calender).performClick();
        Fragment editor = current();
        // With no day chosen, the new entry is flagged as from the calendar and dated today.
        assertTrue(((PainDetailsFragment) editor).newFromCalendar);
        assertEquals(AppUtils.getCurrentDate(), ((SublistView) view(editor, R.id.painDetailsStartDate)).getCounterValue());

        home.onBackPressed();
        calendar = tab(0);
        view(calendar, R.id.calendarPrevMonth).performClick();
        clickDay(calendar, day(-1, 10, 0));
        view(calendar, R.id.add_migraine_calender).performClick();
        editor = current();
        String chosen = AppUtils.formatDate(day(-1, 10, 0));
        assertEquals(chosen, ((SublistView) view(editor, R.id.painDetailsStartDate)).getCounterValue());
        // Saving stores the entry, so the chosen day now has exactly one headache.
        view(editor, R.id.btnsaveHeadache).performClick();
        idle();
        assertEquals(1, db.getHeadachesByDay(chosen).size());
    }

    @Test
    public void byDateListGroupsEntriesUnderMonthHeadersOrSaysNothingIsLogged() {
        drawerRow(1);
        Fragment byDate = tab(1);
        assertEquals(View.VISIBLE, view(byDate, R.id.txv_no_migraine_logged).getVisibility());
        assertEquals("No migraine logged yet", text(byDate.getView(), R.id.txv_no_migraine_logged));
        // With nothing logged, the empty message is shown and the list container stays visible
        // with no rows.
        assertEquals(View.VISIBLE, view(byDate, R.id.container).getVisibility());
        assertEquals(0, ((ListView) view(byDate, R.id.calendar_listview)).getAdapter().getCount());

        log(day(-2, 3, 9), 2);
        log(day(-1, 10, 9), 6);
        log(day(-1, 12, 8), 9);
        // Row 0 then My Migraine's past button reopens the tabs, so the list is built again with
        // the new entries.
        drawerRow(0);
        view(current(), R.id.past_migraine).performClick();
        byDate = tab(1);
        assertEquals(View.GONE, view(byDate, R.id.txv_no_migraine_logged).getVisibility());
        ListView list = (ListView) view(byDate, R.id.calendar_listview);
        // Five rows: the last month's header, its entries on the 12th and the 10th, then the
        // header of the month before and its entry on the 3rd.
        assertEquals(5, list.getChildCount());
        assertEquals(month(day(-1, 1, 0)), ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals(new SimpleDateFormat("MMMM dd", Locale.getDefault()).format(day(-1, 12, 8)),
                text(list.getChildAt(1), R.id.pain_date));
        assertEquals("9", text(list.getChildAt(1), R.id.pain_onset_value));
        assertEquals("6", text(list.getChildAt(2), R.id.pain_onset_value));
        assertEquals(month(day(-2, 1, 0)), ((TextView) list.getChildAt(3)).getText().toString());
        assertEquals("2", text(list.getChildAt(4), R.id.pain_onset_value));
        // Header rows take no taps; entry rows do.
        assertFalse(list.getAdapter().isEnabled(3));
        assertTrue(list.getAdapter().isEnabled(4));

        pressBack();
        assertTrue(current() instanceof MyMigraineFragment);
    }

    @Test
    public void byDateListIsRedrawnWhenItsAdapterIsNotified() {
        log(day(-1, 10, 9), 6);
        drawerRow(1);
        ListView list = (ListView) view(tab(1), R.id.calendar_listview);
        final int[] changes = {0};
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
        // notifyDataSetChanged reaches the observer exactly once.
        assertEquals(1, changes[0]);
    }

    @Test
    public void periodEditButtonIsShownWhenPeriodsAreShown() {
        // The setting is read from its own preference file, so it is written before the tabs open.
        context.getSharedPreferences("hovedpine_app_preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("show_period", true).commit();
        drawerRow(1);
        View edit = view(tab(0), R.id.calendarEditPeriod);
        assertEquals(View.VISIBLE, edit.getVisibility());
        edit.performClick();
        // The click turns on the static CalendarView.editMode.
        assertTrue(CalendarView.editMode);
    }

    @Test
    public void monthGridKeepsTheLeapDayAndFillsWholeWeeks() {
        // The cell count is the leading cells plus the month's days, rounded up to whole weeks: 4
        // + 29 = 33 gives 35, 5 + 31 = 36 gives 42, and 3 + 28 = 31 gives 35.
        assertGrid(2024, Calendar.FEBRUARY, 35, 4, "1/28/2024", "2/29/2024", "3/02/2024");
        assertGrid(2024, Calendar.MARCH, 42, 5, "2/25/2024", "3/31/2024", "4/06/2024");
        assertGrid(2023, Calendar.FEBRUARY, 35, 3, "1/29/2023", "2/28/2023", "3/04/2023");
    }

    /**
     * leading is the number of cells before the 1st. The last of them is typed TRAILING. The
     * month's last day sits at leading + days - 1, typed ALL, and the cell after it is TRAILING
     * again.
     */
    private void assertGrid(int year, int month, int cells, int leading, String first, String lastOfMonth, String last) {
        Calendar c = Calendar.getInstance();
        c.set(year, month, 1, 0, 0, 0);
        // The adapter is built directly with no entries, so only the layout of the days is
        // checked.
        MonthCalendarAdapter grid = new HeadacheCalendarAdapter(context, c, new ArrayList<DiaryEntry>(), false);
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        assertEquals(cells, grid.getCount());
        assertEquals(first, AppUtils.formatDate(grid.getDay(0).date));
        assertEquals("TRAILING", grid.getDay(leading - 1).type);
        assertEquals(lastOfMonth, AppUtils.formatDate(grid.getDay(leading + days - 1).date));
        assertEquals("ALL", grid.getDay(leading + days - 1).type);
        assertEquals("TRAILING", grid.getDay(leading + days).type);
        assertEquals(last, AppUtils.formatDate(grid.getDay(cells - 1).date));
    }
}
