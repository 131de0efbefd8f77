/*
 * Shows a report screen where the user picks a date range and which sections to include, then
 * gathers diary data for that range from HeadacheDatabase into a ReportData and hands it to
 * PdfShareTask to create or send a PDF. The range lives in startDate and endDate, which
 * onCreateView sets and applyPickedDate changes. The checkboxes become includeFlags through
 * readIncludeFlags just before buildReportData runs. Export needs write access to external
 * storage, so a tap either starts the task at once or requests the permission and carries on in
 * onRequestPermissionsResult. Returning from the share chooser opens AskYourDoctorAdFragment, and
 * each onResume deletes the PDF file left by an earlier export.
 */
package com.pelletix.us.migraineediary.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.pelletix.us.migraineediary.R;
import com.pelletix.us.migraineediary.activities.HomeActivity;
import com.pelletix.us.migraineediary.custom.registration.SublistView;
import com.pelletix.us.migraineediary.database.HeadacheDatabase;
import com.pelletix.us.migraineediary.model.DiaryEntry;
import com.pelletix.us.migraineediary.model.Symptom;
import com.pelletix.us.migraineediary.model.Trigger;
import com.pelletix.us.migraineediary.model.export.ReportData;
import com.pelletix.us.migraineediary.model.export.Category;
import com.pelletix.us.migraineediary.model.export.DiaryGroup;
import com.pelletix.us.migraineediary.model.export.Flags;
import com.pelletix.us.migraineediary.model.export.Frequency;
import com.pelletix.us.migraineediary.model.export.Measurement;
import com.pelletix.us.migraineediary.model.export.Tally;
import com.pelletix.us.migraineediary.reminder.AppFlags;
import com.pelletix.us.migraineediary.reminder.AppUtils;
import com.pelletix.us.migraineediary.reminder.DialogHelper;
import com.pelletix.us.migraineediary.reminder.MapUtils;
import com.pelletix.us.migraineediary.pdf.PdfShareTask;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

@SuppressLint("InflateParams")
public class ReportFragment extends Fragment {

    /**
     * Shared by the permission request and the share chooser, so both onRequestPermissionsResult
     * and onActivityResult match on this value.
     */
    private final int requestCode = 1;
    private LinearLayout includesLayout;
    private Button createPdfButton;
    private Button sendPdfButton;
    private SublistView fromView;
    private SublistView toView;
    /**
     * Inclusive report bounds: startDate is kept at 00:00 of its day and endDate at 23:59 of its
     * day, whether set by default or from a picker.
     */
    private Date startDate;
    private Date endDate;
    private HeadacheDatabase reportRepository;
    /**
     * Filled by buildReportData, and the build helpers read startTime and endTime from it rather
     * than from the Date fields.
     */
    private ReportData reportData;
    /**
     * One Flags object is reused across exports, and readIncludeFlags overwrites its four fields
     * each time.
     */
    private Flags includeFlags;
    /**
     * Set by whichever date view was tapped, so applyPickedDate knows which bound the chosen date
     * replaces.
     */
    private boolean pickingFrom;
    /**
     * Remembers which button was tapped, because after a permission prompt the export carries on
     * in onRequestPermissionsResult, where the listener's argument is no longer at hand.
     */
    private boolean createPdf;
    /**
     * Registered with HomeActivity in onResume() and cleared in onPause(), so it can only run while this
     * fragment has it registered.
     */
    private final Runnable showInfoTask = new Runnable() {
        @Override
        public void run() {
            try {
                // Any exception here, such as getActivity() returning null once the fragment is
                // detached, is printed and swallowed instead of crashing.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragmentMain, new ReportInfoFragment()).addToBackStack(null).commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_report, container, false);

        if (getActivity() != null) {
            getActivity().setTitle(getString(R.string.report_title));
            ((HomeActivity) getActivity()).syncNavIcons();
        }

        // Giving the root view focus in touch mode lets it receive key events.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();

        includeFlags = new Flags();

        // Create button setup
        sendPdfButton = (Button) rootView.findViewById(R.id.reportSendPdf);
        sendPdfButton.setOnClickListener(makeExportClickListener(false));
        createPdfButton = (Button) rootView.findViewById(R.id.reportCreatePdf);
        createPdfButton.setOnClickListener(makeExportClickListener(true));

        // Puts options for what to include in PDF onscreen
        includesLayout = (LinearLayout) rootView.findViewById(R.id.reportIncludesListLayout);
        fromView = (SublistView) rootView.findViewById(R.id.reportfragment_from);
        toView = (SublistView) rootView.findViewById(R.id.reportfragment_to);
        fromView.setOnClickListener(new View.OnClickListener() {
            //calls the date picker
            @Override
            public void onClick(View v) {
                // The picker starts from the date text this view currently shows.
                BackupDatePickerFragment newFragment = BackupDatePickerFragment.newInstance(ReportFragment.this, fromView.getCounterValue());
                newFragment.show(getFragmentManager(), "datePicker");

                pickingFrom = true;
            }
        });
        toView.setOnClickListener(new View.OnClickListener() {
            //calls the date picker
            @Override
            public void onClick(View v) {
                BackupDatePickerFragment newFragment = BackupDatePickerFragment.newInstance(ReportFragment.this, toView.getCounterValue());
                newFragment.show(getFragmentManager(), "datePicker");

                pickingFrom = false;
            }
        });
        populateIncludes();

        // The default range runs from the first of the current month at 00:00 to today at 23:59.
        // Seconds and milliseconds stay as read from the clock.
        Calendar end = Calendar.getInstance();
        Calendar start = (Calendar) end.clone();
        start.set(Calendar.DAY_OF_MONTH, 1);
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        startDate = start.getTime();

        end.set(Calendar.HOUR_OF_DAY, 23);
        end.set(Calendar.MINUTE, 59);
        endDate = end.getTime();

        // The labels are filled separately from the Date fields, so the two must be kept in step
        // whenever either changes.
        toView.setCounterValue(AppUtils.getCurrentDate());
        fromView.setCounterValue(AppUtils.formatDate(startDate));

        return rootView;
    }


    /**
     * Creates and returns listener for creating and sending PDFs, depending on
     * the shouldCreate flag. Before the export, this method checks to make sure
     * valid dates have been chosen. The begin date must be before the end date.
     * <p/>
     * Checks if file export permissions have been granted. If they have not,
     * they will be requested.
     *
     * @param shouldCreate true for the create button, false for the send button
     * @return An onClickListener for the appropriate button.
     */
    private View.OnClickListener makeExportClickListener(final boolean shouldCreate) {
        // Both buttons are disabled first so a second tap cannot start a second export. Every path
        // re-enables them except the granted one, which leaves that to onResume().
        return new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                sendPdfButton.setEnabled(false);
                createPdfButton.setEnabled(false);
                // The comparison is strict, so a start equal to the end is rejected. A single-day
                // range still passes, because its start is 00:00 and its end 23:59.
                if (startDate.getTime() < endDate.getTime()) {
                    createPdf = shouldCreate;

                    // When the permission is granted, the stored denial marker is cleared and the
                    // report is built and exported at once.
                    if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        AppUtils.saveStoragePermission(getActivity(), false);
                        readIncludeFlags();
                        ReportData reportData = buildReportData();
                        new PdfShareTask(getActivity(), ReportFragment.this, shouldCreate, reportData).execute();
                    } else {
                        sendPdfButton.setEnabled(true);
                        createPdfButton.setEnabled(true);
                        // There are three cases when the permission is missing. If the system
                        // offers a rationale, the app explains first and then asks. If there is no
                        // rationale but an earlier denial was stored, the user is pointed to app
                        // settings. Otherwise the app asks directly.
                        if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            AppUtils.showDialog(getActivity(), getResources().getString(R.string.permission_pdf),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    requestCode);
                                        }
                                    });
                        } else if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                                AppUtils.hasStoragePermissionSaved(getActivity())) {
                            AppUtils.showSettingsDialog(getActivity(),
                                    AppUtils.fromHtml(getResources().getString(R.string.permission_pdf_setting)));
                        } else {
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    requestCode);
                        }
                    }
                } else {
                    // For a reversed or equal range, the buttons are re-enabled and a message
                    // explains the date problem.
                    sendPdfButton.setEnabled(true);
                    createPdfButton.setEnabled(true);
                    DialogHelper.showMessage(getActivity(), null,
                            getResources().getString(R.string.alert_reports_date_error));
                }
            }
        };
    }

    /**
     * Reads through the list of "To include" options and sets flags for all
     * checked options.
     */
    private void readIncludeFlags() {
        // Maps each checkbox position to a flag, so it relies on populateIncludes adding the
        // report_includes entries in order: 0 symptoms, 1 triggers, 2 medications, 3 notes.
        // Children past index 3 set nothing.
        CheckBox include;
        int count = includesLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            include = (CheckBox) includesLayout.getChildAt(i);
            switch (i) {
                case 0:
                    includeFlags.symptoms = include.isChecked();
                    break;
                case 1:
                    includeFlags.triggers = include.isChecked();
                    break;
                case 2:
                    includeFlags.medications = include.isChecked();
                    break;
                case 3:
                    includeFlags.notes = include.isChecked();
                    break;
            }
        }
    }

    /**
     * Populates the "To include" options.
     */
    private void populateIncludes() {

        // Removes any children the layout already holds, so only the inflated checkboxes remain at
        // the indexes readIncludeFlags expects.
        includesLayout.removeAllViews();
        CheckBox includeItem;
        String[] includes = getResources().getStringArray(R.array.report_includes);
        LayoutInflater inflater = getActivity().getLayoutInflater();

        for (int i = 0; i < includes.length; i++) {
            // Inflated with no parent, which is why the class suppresses the InflateParams lint
            // check.
            includeItem = (CheckBox) inflater.inflate(R.layout.list_item_report_include, null);
            includeItem.setText(includes[i]);
            includeItem.setTag(i);
            includesLayout.addView(includeItem);
        }
    }

    /**
     * Gathers all relevant data for the PDF report
     *
     * @return ReportData populated for creating a PDF.
     */
    private ReportData buildReportData() {
        // Range fields must be set before the build* helpers run, because they read startTime and
        // endTime from reportData.
        reportRepository = HeadacheDatabase.getInstance(getActivity());
        reportData = new ReportData();

        reportData.flags = includeFlags;
        reportData.generatedTime = System.currentTimeMillis();
        reportData.endTime = endDate.getTime();
        reportData.startTime = startDate.getTime();

        // Each helper runs its own database query for the same range. Their order among themselves
        // does not matter, as long as they come after the range fields are set.
        reportData.measurement = buildSummary();

        reportData.tallies = buildSymptomCounts();
        reportData.frequencies = buildTriggerCounts();
        reportData.categories = buildEntryIds();
        reportData.entries = loadEntries();
        reportData.groups = buildMonthlySummaries();
        // Average and peak pain come straight from HeadacheDatabase for the same millisecond
        // bounds.
        reportData.ratio = reportRepository.getAveragePain(reportData.startTime,
                reportData.endTime);
        reportData.datedValue = reportRepository.getPeakPainInfo(reportData.startTime,
                reportData.endTime);

        return reportData;
    }

    /**
     * Builds one group per calendar month touched by the report's date range.
     */
    private List<DiaryGroup> buildMonthlySummaries() {

        List<DiaryGroup> groups = new ArrayList<>();
        Calendar rangeStart = Calendar.getInstance();
        rangeStart.setTime(startDate);
        Calendar rangeEnd = Calendar.getInstance();
        rangeEnd.setTime(endDate);

        // The month count includes both ends. From November of one year to February of the next,
        // yearDiff is 1 and monthDiff is 1 - 10 = -9, so 12 - 9 = 3, plus 1 gives 4 groups. The
        // 1900 offsets cancel out.
        int yearDiff = rangeEnd.get(Calendar.YEAR) - 1900 - (rangeStart.get(Calendar.YEAR) - 1900);
        int monthDiff = rangeEnd.get(Calendar.MONTH) - rangeStart.get(Calendar.MONTH);
        int monthsApart = monthDiff + (yearDiff * 12);
        monthsApart++;

        Calendar current = (Calendar) rangeStart.clone();
        for (int i = 0; i < monthsApart; i++) {
            DiaryGroup group = new DiaryGroup();
            // The month end is the last day of the month at 23:59, and the group's query stops
            // there unless the range ends sooner.
            Calendar monthEnd = (Calendar) current.clone();
            monthEnd.set(Calendar.DAY_OF_MONTH, monthEnd.getActualMaximum(Calendar.DAY_OF_MONTH));
            monthEnd.set(Calendar.HOUR_OF_DAY, 23);
            monthEnd.set(Calendar.MINUTE, 59);

            group.month = current.get(Calendar.MONTH);
            group.year = current.get(Calendar.YEAR);
            // Only the last month is cut short at rangeEnd. The first month begins at startDate
            // itself, not necessarily on day 1.
            if (monthEnd.before(rangeEnd)) {
                group.entries = reportRepository.getHeadachesInRange(current.getTime(),
                        monthEnd.getTime());
            } else {
                group.entries = reportRepository.getHeadachesInRange(current.getTime(),
                        rangeEnd.getTime());
            }
            groups.add(group);
            // Later months start on day 1 at 00:00. If the first month starts on a day the next
            // month lacks, such as the 31st, add clamps it to that month's last day, and setting
            // day 1 then overwrites it.
            current.add(Calendar.MONTH, 1);
            current.set(Calendar.DAY_OF_MONTH, 1);
            current.set(Calendar.HOUR_OF_DAY, 0);
            current.set(Calendar.MINUTE, 0);
        }
        return groups;
    }

    /**
     * Loads the list of full diary entries that are within the report's date
     * range.
     *
     * @return ArrayList with full diary entries
     */
    private ArrayList<DiaryEntry> loadEntries() {

        // Uses the millisecond form of the range, unlike the Date-based getHeadachesInRange that
        // the other helpers call.
        return reportRepository.getHeadachesBetween(reportData.startTime, reportData.endTime);
    }

    /**
     * Queries the database to build the frequencies field of the report data.
     *
     * @return Frequency with keys=trigger names, values=frequency
     */
    private Frequency buildTriggerCounts() {

        Frequency frequency = new Frequency();
        Date rangeStart = new Date(reportData.startTime);
        Date rangeEnd = new Date(reportData.endTime);
        // Entries whose triggers list is null are skipped.
        ArrayList<DiaryEntry> diaries = reportRepository.getHeadachesInRange(rangeStart, rangeEnd);
        ArrayList<Trigger> triggers = new ArrayList<>();
        for (DiaryEntry diaryEntry : diaries) {
            if (diaryEntry.triggers != null) {
                triggers.addAll(diaryEntry.triggers);
            }
        }

        HashMap<String, Integer> frequencies = new HashMap<>();

        // Counts every trigger occurrence by name: two entries listing Stress and one listing
        // Light give Stress 2 and Light 1.
        for (Trigger trigger : triggers) {
            if (frequencies.containsKey(trigger.name)) {
                frequencies.put(trigger.name, frequencies.get(trigger.name) + 1);
            } else {
                frequencies.put(trigger.name, 1);
            }
        }

        // The counts pass through MapUtils.sortByValueDescending and are cast back to the HashMap
        // type the Frequency field holds.
        frequency.counts = (HashMap<String, Integer>) MapUtils.sortByValueDescending(frequencies);

        return frequency;
    }

    /**
     * Queries the database to build the tally field of the report data.
     *
     * @return Tally with keys=symptom names, values=frequency
     */
    private Tally buildSymptomCounts() {
        // Uses the same counting as buildTriggerCounts, applied to each entry's symptoms list, and
        // skips entries whose list is null.
        Tally tally = new Tally();
        Date rangeStart = new Date(reportData.startTime);
        Date rangeEnd = new Date(reportData.endTime);
        ArrayList<DiaryEntry> diaries = reportRepository.getHeadachesInRange(rangeStart, rangeEnd);
        ArrayList<Symptom> symptoms = new ArrayList<>();
        for (DiaryEntry diaryEntry : diaries) {
            if (diaryEntry.symptoms != null) {
                symptoms.addAll(diaryEntry.symptoms);
            }
        }

        HashMap<String, Integer> frequencies = new HashMap<>();

        for (Symptom symptom : symptoms) {
            if (frequencies.containsKey(symptom.name)) {
                frequencies.put(symptom.name, frequencies.get(symptom.name) + 1);
            } else {
                frequencies.put(symptom.name, 1);
            }
        }

        tally.counts = (HashMap<String, Integer>) MapUtils.sortByValueDescending(frequencies);

        return tally;
    }

    /**
     * Queries the database to build the category field of the report data.
     *
     * @return Category for the entries within the report date range
     */
    private Category buildEntryIds() {

        Category category = new Category();
        Date rangeStart = new Date(reportData.startTime);
        Date rangeEnd = new Date(reportData.endTime);

        ArrayList<DiaryEntry> entryArrayList = reportRepository.getHeadachesInRange(rangeStart, rangeEnd);

        // Joins each entry's score into a comma list for getMedicineUsageForHeadaches. Scores 4, 7
        // and 2 build "4,7,2,", and the trailing comma is cut to give "4,7,2". With no entries the
        // string stays empty and is passed as is.
        String ids = "";

        for (int i = 0; i < entryArrayList.size(); i++) {
            DiaryEntry diaryEntry = entryArrayList.get(i);
            ids += diaryEntry.score + ",";
        }

        if (!ids.isEmpty()) {
            ids = ids.substring(0, ids.length() - 1);
        }

        category.items = reportRepository.getMedicineUsageForHeadaches(ids);

        return category;
    }

    /**
     * Queries the database to build the summary field of the report data.
     *
     * @return Measurement with the total and the average per headache for the
     * report date interval.
     */
    private Measurement buildSummary() {

        Measurement measurement = new Measurement();
        Date rangeStart = new Date(reportData.startTime);
        Date rangeEnd = new Date(reportData.endTime);

        // count holds the summed duration from sumMigraineDurations, and value becomes its mean
        // per headache.
        measurement.count = reportRepository.sumMigraineDurations(rangeStart, rangeEnd);
        int headacheCount = reportRepository.countHeadaches(rangeStart, rangeEnd);
        // Zero headaches yields an average of 0 instead of dividing by zero. Others keep one
        // decimal: 17 hours over 3 headaches give 5.7.
        double duration =  headacheCount != 0 ? Math.round(measurement.count * 10.0 / headacheCount) / 10.0 : 0;
        measurement.value = duration;

        return measurement;
    }

    /**
     * Sets all "To include" options to false. (Not includeFlags in entries)
     */
    private void uncheckAll() {

        // Called from onStop so the checkboxes show unchecked again, while includeFlags keeps the
        // last exported values.
        CheckBox include;
        int count = includesLayout.getChildCount();

        for (int i = 0; i < count; i++) {
            include = (CheckBox) includesLayout.getChildAt(i);
            include.setChecked(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a result for this request code, which the share chooser uses, opens
        // AskYourDoctorAdFragment. AppFlags.active is set on any result.
        if (requestCode == this.requestCode) {
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragmentMain,
                    new AskYourDoctorAdFragment()).addToBackStack(null).commit();
        }
        AppFlags.active = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == this.requestCode) {
            // A grant resumes the export with the button choice saved in createPdf. A denial
            // stores a marker, so once the system stops offering a rationale, the next tap shows
            // the settings dialog instead of asking again.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                readIncludeFlags();
                ReportData reportData = buildReportData();
                new PdfShareTask(getActivity(), ReportFragment.this, createPdf, reportData).execute();
                AppUtils.saveStoragePermission(getActivity(), false);
            } else {
                AppUtils.saveStoragePermission(getActivity(), true);
            }
        }
    }

    public void applyPickedDate(final Date date) {
        // The label uses M/dd/yyyy in the default locale. A from date is moved to 00:00 and a to
        // date to 23:59 of the chosen day.
        SimpleDateFormat dateFormat = new SimpleDateFormat("M/dd/yyyy", Locale.getDefault());
        Calendar dateTime = Calendar.getInstance();
        if (pickingFrom) {
            fromView.setCounterValue(dateFormat.format(date));
            dateTime.setTime(date);
            dateTime.set(Calendar.HOUR_OF_DAY, 0);
            dateTime.set(Calendar.MINUTE, 0);
            startDate = dateTime.getTime();
        } else {
            toView.setCounterValue(dateFormat.format(date));
            dateTime.setTime(date);
            dateTime.set(Calendar.HOUR_OF_DAY, 23);
            dateTime.set(Calendar.MINUTE, 59);
            endDate = dateTime.getTime();
        }
    }

    public void launchShareChooser(Intent sendIntent) {
        // Started for a result under requestCode so that closing the chooser reaches
        // onActivityResult.
        startActivityForResult(Intent.createChooser(sendIntent,
                getResources().getString(R.string.create_pdf_async_send_mail)), requestCode);
    }

    @Override
    public void onStop() {

        super.onStop();
        uncheckAll();
    }

    @Override
    public void onResume() {

        ((HomeActivity) getActivity()).setPendingAction(showInfoTask);
        super.onResume();
        // Buttons disabled by an export tap become usable again whenever the screen resumes,
        // including after the share chooser closes.
        createPdfButton.setEnabled(true);
        sendPdfButton.setEnabled(true);
        // Deletes any PDF left from an earlier export at <external
        // storage>/pfizer/<pdf_name>.pdf.
        File sdCard = Environment.getExternalStorageDirectory();
        File directory = new File(sdCard.toString() + "/pfizer/");
        if (directory.exists()) {
            String pdfName = getActivity().getResources().getString(R.string.pdf_name);
            File file = new File(directory, pdfName + ".pdf");
            // The result of delete is ignored, so a file that cannot be removed stays and the next
            // resume tries again.
            if (file.exists()) {
                file.delete();
            }
        }
    }

    @Override
    public void onPause() {
        ((HomeActivity) getActivity()).clearPendingAction();
        super.onPause();
    }
}
