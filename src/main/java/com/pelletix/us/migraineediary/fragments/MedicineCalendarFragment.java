/*
 * Shows a month calendar of medicine intakes, with per-medicine summaries, a list of other
 * treatments and an overdose warning beneath it. onCreateView loads the current month's diary
 * entries into a CalendarMedicineAdapter shown by a CalendarView, and it starts LoadIntakesTask.
 * That task builds the grid's day timestamps in the background, fetches flags for them and hands
 * them to the adapter. Every adapter change fires a DataSetObserver, which works out the displayed
 * months' range and rebuilds the summaries through refreshSummaries. Tapping a day that carries a
 * diary entry makes it the app's current entry and opens MedicineIntakeFragment, while tapping a
 * spill-over day from a neighbouring month pages the calendar.
 */
package com.pelletix.us.migraineediary.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelletix.us.migraineediary.MigraineApp;
import com.pelletix.us.migraineediary.R;
import com.pelletix.us.migraineediary.activities.HomeActivity;
import com.pelletix.us.migraineediary.adapter.CalendarDay;
import com.pelletix.us.migraineediary.adapter.CalendarMedicineAdapter;
import com.pelletix.us.migraineediary.adapter.MonthCalendarAdapter;
import com.pelletix.us.migraineediary.custom.CalendarView;
import com.pelletix.us.migraineediary.database.HeadacheDatabase;
import com.pelletix.us.migraineediary.model.DiaryEntry;
import com.pelletix.us.migraineediary.model.Episode;
import com.pelletix.us.migraineediary.reminder.DateUtils;
import com.pelletix.us.migraineediary.reminder.Preferences;
import com.pelletix.us.migraineediary.reminder.RegistrationLayouts;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

@SuppressLint("InflateParams")
public class MedicineCalendarFragment extends Fragment {
    private Calendar calendar;
    /**
     * Holds the flags that getHeadacheFlags returns for the grid days. Each new LoadIntakesTask
     * replaces it with an empty list, and the task replaces it again when loading finishes;
     * onLoadFinished then passes it to the adapter through setPeriods.
     */
    private ArrayList<Integer> intakeIds = new ArrayList<>();
    private CalendarMedicineAdapter adapter;
    private CalendarView calendarView;
    private LinearLayout otherTreatmentsList;
    private LinearLayout medicineSummaryList;
    /**
     * This class only ever hides the warning in refreshSummaries and never makes it visible, so
     * its initial state comes from the layout.
     */
    private FrameLayout overdoseWarning;
    /**
     * Registered as HomeActivity's pending action while the fragment is shown (see onResume and onPause). Any
     * exception while building the dialog is printed, and the dialog is then not shown.
     */
    private final Runnable showInfoDialog = new Runnable() {
        @Override
        public void run() {
            try {
                final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
                dialog.setContentView(R.layout.dialog_settings_prompt_1_button);
                dialog.setTitle("");
                final Window window = dialog.getWindow();
                if (window != null)
                    window.setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                            android.view.ViewGroup.LayoutParams.MATCH_PARENT);
                TextView title = (TextView) dialog.findViewById(R.id.dialog_settings_promt_title);
                TextView text = (TextView) dialog.findViewById(R.id.dialog_settings_promt_desc);
                title.setVisibility(View.GONE);
                text.setText(getString(R.string.info_medicine_calendar));
                ((Button) dialog.findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * The tapped cell's tag decides the action. A DiaryEntry tag becomes the app's current entry
     * and opens the intake editor. Any other tag is cast to CalendarDay on the ClassCastException
     * path, and that pages the calendar when the day lies outside the displayed month. Cells with
     * no tag, and in-month CalendarDay cells, do nothing.
     */
    private final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
            if (v.getTag() != null) {
                try {
                    DiaryEntry entry = (DiaryEntry) v.getTag();
                    ((MigraineApp) getActivity().getApplication()).saveEntry(entry);
                    openIntakeFragment();
                } catch (ClassCastException ex) {
                    CalendarDay day = (CalendarDay) v.getTag();
                    // Example: with March displayed, a leading cell dated 27 February is earlier
                    // than getFirstDayOfMonth, so the previous month is shown; a trailing 2 April
                    // cell is later than getLastDayOfMonth, so the next month is shown.
                    if (day.date.getTime() < ((CalendarMedicineAdapter) adapter.getAdapter()).getFirstDayOfMonth().getTime())
                        calendarView.showPreviousMonth();
                    else if (day.date.getTime() > ((CalendarMedicineAdapter) adapter.getAdapter()).getLastDayOfMonth().getTime())
                        calendarView.showNextMonth();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Rebuilds both summary lists for start to end from the database and then decides the overdose
     * warning. Episodes are grouped by medicine name plus the number parsed from the dose text, as
     * defined by MedicineSummary.equals. Each group counts its distinct days and sums the episode
     * intensities. Any exception is printed and can leave the lists partly built.
     */
    private void refreshSummaries(Date start, Date end) {
        try {
            // The lists are emptied first so that repeated calls from the DataSetObserver replace
            // the rows instead of appending to them.
            if (otherTreatmentsList != null)
                otherTreatmentsList.removeAllViews();
            if (medicineSummaryList != null)
                medicineSummaryList.removeAllViews();
            List<String> otherTreatments = HeadacheDatabase.getInstance(getActivity()).getOtherTreatmentNames(start, end);
            List<MedicineSummary> medicineSummaries = new ArrayList<>();
            List<DiaryEntry> entries = HeadacheDatabase.getInstance(getActivity()).getHeadachesInRange(start, end);
            if (entries != null) {
                for (DiaryEntry entry : entries) {
                    if (entry.episodes != null) {
                        for (Episode episode : entry.episodes) {
                            // A fresh summary is built for every episode; when an equal one
                            // already exists, it serves only as the lookup key for contains and
                            // indexOf.
                            MedicineSummary summary = new MedicineSummary();
                            summary.name = episode.measurement.name;
                            // The number in the dose text: "50 mg" gives 50, "2,5 mg" gives 2.5.
                            java.util.regex.Matcher number = java.util.regex.Pattern.compile("\\d+([.,]\\d+)?")
                                    .matcher(episode.measurement.dose == null ? "" : episode.measurement.dose);
                            summary.dosage = number.find() ? Double.parseDouble(number.group().replace(',', '.')) : 0;
                            // Example: Ibuprofen 400 mg taken once on 3 May and twice on 5 May
                            // gives one summary with dayCount 2, and otherDosage is the sum of all
                            // three intensities.
                            if (!medicineSummaries.contains(summary)) {
                                summary.dayCount = 1;
                                summary.lastTaken = episode.timestamp.getTime();
                                summary.otherDosage = episode.intensity;
                                // The day key is the "dd/MMMM" text of the entry date, so several
                                // episodes on one day raise dayCount only once.
                                String dateString = new DateUtils().format("dd/MMMM", entry.date);
                                summary.dateStrings.add(dateString);
                                medicineSummaries.add(summary);
                            } else {
                                final String dateString = new DateUtils().format("dd/MMMM", entry.date);
                                if (!medicineSummaries.get(medicineSummaries.indexOf(summary)).dateStrings.contains(dateString)) {
                                    Log.e("MedicineIntake", "mystuff. " +
                                            "Added day." +
                                            " days count: " + medicineSummaries.get(medicineSummaries.indexOf(summary)).dayCount +
                                            ", datestring: " + dateString);
                                    medicineSummaries.get(medicineSummaries.indexOf(summary)).dayCount++;
                                    medicineSummaries.get(medicineSummaries.indexOf(summary)).dateStrings.add(dateString);
                                }
                                // Intensity is added for every matching episode, including further
                                // intakes on a day that was already counted.
                                medicineSummaries.get(medicineSummaries.indexOf(summary)).otherDosage += episode.intensity;
                            }
                        }
                    }
                }
            }
            LayoutInflater layoutInflater;
            // A detached fragment has no activity; the resulting NullPointerException ends the
            // refresh after the lists were cleared and before any rows are added.
            try {
                layoutInflater = getActivity().getLayoutInflater();
            } catch (NullPointerException ex) {
                return;
            }
            for (final MedicineSummary summary : medicineSummaries) {
                LinearLayout layout = (LinearLayout) layoutInflater.inflate(R.layout.list_item_calendar_meds_summary, null);
                // A whole dosage prints as an integer, and a fractional one goes through the
                // German number format. So 400.0 shows as "400" and 2.5 as "2,5"; a dose text
                // without a number was parsed as 0 and shows "0 mg".
                int dosage = (summary.dosage % 1 > 0) ? -1 : (int) summary.dosage;
                final String finalDosage = dosage != -1 ? String.valueOf(dosage) : String.valueOf(((DecimalFormat) NumberFormat.getNumberInstance(java.util.Locale.GERMAN))
                        .format(summary.dosage));
                ((TextView) layout.findViewById(R.id.listItemMedsSummaryName)).setText(summary.name + " " + finalDosage + " mg");
                // Counts below 2 use the singular day string and all others the plural one.
                if (summary.dayCount < 2)
                    ((TextView) layout.findViewById(R.id.listItemMedsSummaryDays)).setText(summary.dayCount + " " + this.getString(R.string.medicine_intake_calendar_fragment_day));
                else
                    ((TextView) layout.findViewById(R.id.listItemMedsSummaryDays)).setText(summary.dayCount + " " + this.getString(R.string.medicine_intake_calendar_fragment_days));
                ((TextView) layout.findViewById(R.id.listItemMedsSummaryDosage)).setText(summary.otherDosage + " " + this.getString(R.string
                        .calendar_list_adapter_has_other_treatment_doses));
                medicineSummaryList.addView(layout);
            }
            // Other treatments get one row each, showing the name only, in the order the database
            // returns them.
            if (otherTreatments != null)
                for (String treatment : otherTreatments) {
                    LinearLayout layout = (LinearLayout) layoutInflater.inflate(R.layout.list_item_calendar_other_tratment, null);
                    ((TextView) layout.findViewById(R.id.listItemOtherTreatmentText)).setText(treatment);
                    otherTreatmentsList.addView(layout);
                }
            // The warning stays visible only when more than 9 days with intakes were logged since the start of last month
            if (new Preferences(getActivity()).isOverdoseFlag()) {
                // The window ends now and does not depend on the start and end arguments, so the
                // displayed month has no effect on this decision.
                Date toDate = new Date(System.currentTimeMillis());
                Calendar calendar = Calendar.getInstance(Locale.getDefault());
                calendar.setTime(toDate);
                calendar = DateUtils.startOfMonth(calendar);
                calendar.add(Calendar.MONTH, -1);
                Date fromDate = calendar.getTime();
                List<DiaryEntry> exists = HeadacheDatabase.getInstance(getActivity()).getHeadachesInRange(fromDate, toDate);
                int count = 0;
                final List<Date> checkedDates = new ArrayList<>();
                // Entries are counted once per distinct date, and only when their episodes list is
                // non-null; an empty list still counts.
                if (exists != null)
                    for (DiaryEntry entry : exists) {
                        if (entry.episodes != null) {
                            if (!checkedDates.contains(entry.date)) {
                                count++;
                                checkedDates.add(entry.date);
                            }
                        }
                    }
                // Returning here skips the hide step below, so the warning keeps the visibility
                // the layout gave it.
                if (count > 9)
                    return;
            }
            overdoseWarning.setVisibility(View.GONE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns one timestamp per grid cell, taken at hour, minute and second zero. The cells are
     * the leading days of the previous month back to Sunday, every day of the month held in the
     * calendar field, and then trailing days of the next month. It runs on LoadIntakesTask's
     * background thread and reads the shared calendar field.
     */
    private ArrayList<Long> buildCalendarDays() {
        ArrayList<Long> result = new ArrayList<>();
        int currentMonthIndex = calendar.get(Calendar.MONTH);
        int currentMonthYear = calendar.get(Calendar.YEAR);
        int currentMonthDays = MonthCalendarAdapter.getDaysInMonth(currentMonthIndex);
        GregorianCalendar currentMonth = new GregorianCalendar(currentMonthYear, currentMonthIndex, 1);
        int oldMonthIndex, oldMonthDays, oldMonthYear;
        int newMonthIndex, newMonthYear;
        if (currentMonthIndex == Calendar.DECEMBER) {// if currentMonth=December, then next is January of next year
            oldMonthIndex = currentMonthIndex - 1;
            oldMonthDays = MonthCalendarAdapter.getDaysInMonth(oldMonthIndex);
            oldMonthYear = currentMonthYear;
            newMonthIndex = Calendar.JANUARY;
            newMonthYear = currentMonthYear + 1;
        } else if (currentMonthIndex == Calendar.JANUARY) {// if currentMonth=January, then previous is December of last year
            oldMonthIndex = Calendar.DECEMBER;
            oldMonthDays = MonthCalendarAdapter.getDaysInMonth(Calendar.DECEMBER);
            oldMonthYear = currentMonthYear - 1;
            newMonthIndex = currentMonthIndex + 1;
            newMonthYear = currentMonthYear;
        } else {// if currentMonth=Other then add +1.-1 and take similar year
            oldMonthIndex = currentMonthIndex;
            oldMonthIndex -= 1;
            oldMonthYear = currentMonthYear;
            newMonthIndex = currentMonthIndex + 1;
            newMonthYear = currentMonthYear;
            oldMonthDays = MonthCalendarAdapter.getDaysInMonth(oldMonthIndex);
        }
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, and after the subtraction below it
        // equals the number of leading cells. A month starting on a Wednesday, value 4, gets 3
        // leading cells, and one starting on a Sunday gets none.
        int firstDayOfMonth = currentMonth.get(GregorianCalendar.DAY_OF_WEEK);
        // Here and for the current month below, one day is added when the month is February of a
        // leap year.
        if (currentMonth.isLeapYear(oldMonthYear) && oldMonthIndex == GregorianCalendar.FEBRUARY)
            oldMonthDays++;
        firstDayOfMonth -= 1;
        if (currentMonth.isLeapYear(currentMonth.get(GregorianCalendar.YEAR)) && (currentMonthIndex == GregorianCalendar.FEBRUARY))
            currentMonthDays++;
        for (int ix = 0; ix < firstDayOfMonth; ix++) {
            Calendar day = Calendar.getInstance();
            // Leading cells count up to the previous month's last day. Example: 3 leading cells
            // after a 30-day month give (30 - 3 + 1) + ix, that is days 28, 29 and 30.
            day.set(oldMonthYear, oldMonthIndex, (oldMonthDays - firstDayOfMonth + 1) + ix, 0, 0, 0);
            result.add(day.getTime().getTime());
        }
        for (int ix = 1; ix <= currentMonthDays; ix++) {
            Calendar day = Calendar.getInstance();
            day.set(currentMonthYear, currentMonthIndex, ix, 0, 0, 0);
            result.add(day.getTime().getTime());
        }
        // Fill the last week with days of the next month
        for (int ix = 0; ix < result.size() % 7; ix++) {
            Calendar day = Calendar.getInstance();
            day.set(newMonthYear, newMonthIndex, ix + 1, 0, 0, 0);
            result.add(day.getTime().getTime());
        }
        return result;
    }

    /**
     * The new fragment is configured with 43, the value MedicineIntakeFragment.setupButtons
     * handles with its two-button block. The back-stack entry lets back navigation return to this
     * calendar.
     */
    private void openIntakeFragment() {
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragmentMain, RegistrationLayouts.setFragmentConfig(new MedicineIntakeFragment(), 43))
                .addToBackStack(null).commit();
    }

    /**
     * Computes the current month's bounds and starts LoadIntakesTask. It then loads that month's
     * entries synchronously for the adapter, wires up the CalendarView and the observer, and fills
     * the summaries once.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup root, Bundle savedInstanceState) {
        View result = layoutInflater.inflate(R.layout.fragment_medicine_intake_calendar, root, false);
        getActivity().setTitle(getString(R.string.title_medicine_intake_calendar));
        LinearLayout container = (LinearLayout) result.findViewById(R.id.calendarViewContainer);
        calendar = Calendar.getInstance(Locale.getDefault());
        Date minDate;
        Date maxDate;
        otherTreatmentsList = (LinearLayout) result.findViewById(R.id.calendarOtherTretmentsList);
        medicineSummaryList = (LinearLayout) result.findViewById(R.id.calendarMedicineSummaryList);
        overdoseWarning = (FrameLayout) result.findViewById(R.id.layoutOverdoseWarning);
        calendar = DateUtils.startOfMonth(calendar);
        // minDate becomes the first day of the current month and maxDate, below, its last day.
        // Both bound the synchronous entry load and the first summary refresh.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getMinimum(Calendar.DAY_OF_MONTH));
        minDate = calendar.getTime();
        calendar = DateUtils.endOfMonth(calendar);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        maxDate = calendar.getTime();
        // The field is reset to the current time after the month-bound adjustments above.
        // LoadIntakesTask's background step reads it through buildCalendarDays, and the adapter
        // and the CalendarView receive it too.
        calendar = Calendar.getInstance(Locale.getDefault());
        LoadIntakesTask task = new LoadIntakesTask(getActivity());
        task.execute(new String[0]);
        List<DiaryEntry> entries = HeadacheDatabase.getInstance(getActivity()).getHeadachesInRange(minDate, maxDate);
        adapter = new CalendarMedicineAdapter(getActivity(), calendar, entries, intakeIds);
        calendarView = new CalendarView(getActivity(), calendar, adapter, this);
        container.addView(calendarView);
        calendarView.setOnItemClickListener(onItemClickListener);
        calendarView.hideEditButton();
        // Each notifyDataSetChanged, including the one after LoadIntakesTask finishes, reruns the
        // summaries. The range covers the whole months between the adapter's first and last day of
        // month.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                final Calendar calendar = Calendar.getInstance(Locale.getDefault());
                calendar.setTime(adapter.getFirstDayOfMonth());
                Calendar calendarStart;
                calendarStart = DateUtils.startOfMonth(calendar);
                calendarStart.set(Calendar.DAY_OF_MONTH, calendarStart.getMinimum(Calendar.DAY_OF_MONTH));
                Date start = calendarStart.getTime();
                calendarStart.setTime(adapter.getLastDayOfMonth());
                Calendar calendarEnd = DateUtils.endOfMonth(calendarStart);
                calendarEnd.set(Calendar.DAY_OF_MONTH, calendarEnd.getActualMaximum(Calendar.DAY_OF_MONTH));
                Date end = calendarEnd.getTime();
                if (adapter != null)
                    refreshSummaries(start, end);
            }
        });
        // This is the initial fill for the current month; the observer performs the later ones.
        refreshSummaries(minDate, maxDate);
        Preferences preference = new Preferences(getActivity());
        if (preference.isOverdoseFlag()) {
            long lastShown = preference.getOverdoseWarningLastShown();
            if (lastShown == -1 || (System.currentTimeMillis() - lastShown > (24 * 60 * 60 * 1000))) {
                Date toDate = new Date(System.currentTimeMillis());
                Calendar calendar = Calendar.getInstance(Locale.getDefault());
                calendar.setTime(toDate);
                calendar = DateUtils.startOfMonth(calendar);
                calendar.add(Calendar.MONTH, -1);
            }
        }
        return result;
    }

    /**
     * Reruns the flag load for the month held in the calendar field. When it completes the adapter
     * is notified, and the observer in turn refreshes the summaries.
     */
    public void reloadIntakes() {
        LoadIntakesTask task = new LoadIntakesTask(getActivity());
        task.execute(new String[0]);
    }

    /**
     * The info dialog is registered with HomeActivity here and cleared in onPause, so the activity
     * holds it only while this fragment is resumed.
     */
    @Override
    public void onResume() {
        ((HomeActivity) getActivity()).setPendingAction(showInfoDialog);
        super.onResume();
    }

    @Override
    public void onPause() {
        ((HomeActivity) getActivity()).clearPendingAction();
        super.onPause();
    }

    /**
     * Grouping key and running totals for one medicine at one dosage. Equality uses only name and
     * dosage, which is what lets contains and indexOf in refreshSummaries find an existing group.
     */
    private class MedicineSummary {
        public String name;
        public double dosage;
        public int dayCount;
        public int otherDosage;
        public long lastTaken;
        public final ArrayList<String> dateStrings = new ArrayList<>();

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            MedicineSummary that = (MedicineSummary) o;
            return dosage == that.dosage &&
                    (name != null ? (name.equals(that.name)) : (that.name == null));
        }

        @Override
        public int hashCode() {
            int result = name != null ? name.hashCode() : 0;
            result = 31 * result;
            // The compound assignment casts the sum back to int. Equal name and dosage still give
            // equal hashes, so hashCode stays consistent with equals.
            result += dosage;
            return result;
        }
    }

    /**
     * onPreExecute shows an indeterminate progress dialog. doInBackground builds the grid days and
     * queries getHeadacheFlags, and onPostExecute dismisses the dialog and hands the flags to the
     * adapter. Constructing the task already replaces the outer intakeIds with an empty list.
     */
    class LoadIntakesTask extends AsyncTask {
        ProgressDialog progressDialog;
        final Context context;
        final HeadacheDatabase repository;

        public LoadIntakesTask(Context c) {
            context = c;
            intakeIds = new ArrayList<>();
            repository = HeadacheDatabase.getInstance(getActivity());
        }

        protected String loadIntakes(String... params) {
            String status = "Executed";
            ArrayList<Long> days = buildCalendarDays();
            // The result is written to the outer field on the background thread and read by
            // onLoadFinished on the UI thread.
            intakeIds = repository.getHeadacheFlags(days);
            return status;
        }

        protected void onLoadFinished(String result) {
            progressDialog.dismiss();
            // notifyDataSetChanged triggers the observer registered in onCreateView, which
            // refreshes the summaries.
            if (adapter != null) {
                adapter.setPeriods(intakeIds);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The callers pass an empty String[] as the varargs array, so this cast succeeds.
            return loadIntakes((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onLoadFinished((String) result);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(context, "",
                    context.getResources().getString(
                            R.string.loading_please_wait), true);
        }
    }
}
