package com.pelletix.us.migraineediary.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelletix.us.migraineediary.R;
import com.pelletix.us.migraineediary.custom.PdfCalendarView;
import com.pelletix.us.migraineediary.custom.PdfChartHelper;
import com.pelletix.us.migraineediary.database.HeadacheDatabase;
import com.pelletix.us.migraineediary.model.DiaryEntry;
import com.pelletix.us.migraineediary.model.export.ReportData;
import com.pelletix.us.migraineediary.model.export.DiaryGroup;
import com.pelletix.us.migraineediary.model.export.Ranking;
import com.pelletix.us.migraineediary.reminder.AppUtils;
import com.pelletix.us.migraineediary.reminder.Preferences;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

/**
 * PdfReportGenerator class is responsible for creating the pdf
 * document according to the need of the app.
 */
public class PdfReportGenerator {

    private final Context context;

    private PDPage page;
    private org.apache.pdfbox.pdmodel.PDDocument document;
    /**
     * yPosition starts at 0 in a new instance, so the first image added fails the room check and
     * creates the first page. buildReport never opens a page itself before the calendar title.
     */
    private float yPosition;
    private int pageCount;
    private ReportData reportData;
    /**
     * Indices collected across the whole detailed summary. This class only ever adds to it.
     */
    private final ArrayList<Integer> rowIndices = new ArrayList<>();


    /**
     * Constructor
     *
     * @param context App Context.
     */
    public PdfReportGenerator(Context context) {
        this.context = context;
    }

    /**
     * Generates pdf from the provided data.
     *
     * @param filename Name for output PDF file (without extension).
     * @return File instance if it is successfully generated otherwise null
     */
    public File generate(String filename) {
        // reportData must be set through setReportData before this call, because buildReport reads
        // it throughout.
        try {
            document = new org.apache.pdfbox.pdmodel.PDDocument();
            // Starting at 0 makes the first startNewPage number its footer as page 1.
            pageCount = 0;

            File path = new File(Environment.getExternalStorageDirectory() + "/pfizer/");
            path.mkdirs();

            File file = new File(path, filename + ".pdf");

            // Build the pdf content
            buildReport();

            // Write the document content
            document.save(file);

            //Close the document
            document.close();

            return file;
        } catch (IOException e) {
            // Any IOException from building, writing or closing yields null. Other exceptions
            // propagate.
            return null;
        }
    }

    public void setReportData(ReportData data) {
        reportData = data;
    }


    private void buildReport() throws IOException {

        //add calendar section.
        addCalendarSection();

        //add space
        addSpacing();

        //add calendar images.
        addCalendarImages();

        //move the cursor down by 2 lines
        moveDown(2);

        //add pain severity legend.
        addPainSeverityLegend();

        //move the cursor down by 2 lines.
        moveDown(2);

        //add report summary section title.
        addReportSummarySection();

        /*
         *  Add Migraine experience summary to the report
         */
        addMigraineExperienceSummary();

        //move down the cursor before the next section.
        moveDown(3);

        // With data, a section opens a new page. Without data, its title and the no-data message
        // continue on the current page. Triggers, medications and notes follow the same rule.
        if (reportData.flags.symptoms) {
            Set<String> symptomCategories = reportData.tallies.counts.keySet();

            if (reportData.entries.size() > 0 && symptomCategories.size() > 0) {
                startNewPage();
                //add Symptoms section title.
                addSymptomsSection();

                //add space
                addSpacing();

                //add Symptoms chart to the report.
                addSymptomsChart();
            } else {
                //add Symptoms section title.
                addSymptomsSection();

                //add space
                addSpacing();

                //add no export string.
                addTitle(context.getString(R.string.no_data_available_reports), 25);

                //move down two lines down.
                moveDown(2);
            }
        }

        if (reportData.flags.triggers) {
            Set<String> triggerCategories = reportData.frequencies.counts.keySet();

            if (reportData.entries.size() > 0 && triggerCategories.size() > 0) {
                startNewPage();

                //add Triggers section title.
                addTriggersSection();

                //add space
                addSpacing();

                //add Triggers chart to the report.
                addTriggersChart();
            } else {
                //add Triggers section title.
                addTriggersSection();

                //add space
                addSpacing();

                //add no export string.
                addTitle(context.getString(R.string.no_data_available_reports), 25);

                //move down two lines down.
                moveDown(2);
            }
        }


        if (reportData.flags.medications) {

            ArrayList<Ranking> categoryRankings = reportData.categories.items;

            if (reportData.entries.size() > 0 && categoryRankings.size() > 0) {
                startNewPage();

                //add Medications section title.
                addMedicationSection();

                //add space
                addSpacing();

                //add Meds chart to the report.
                addMedicationChart();

                //move down three lines down.
                moveDown(3);
            } else {
                //add Medications section title.
                addMedicationSection();

                //add space
                addSpacing();

                //add no export string.
                addTitle(context.getString(R.string.no_data_available_reports), 25);

                //move down two lines down.
                moveDown(2);
            }
        }

        // The detailed summary always starts on a new page, even with no entries.
        startNewPage();

        //add detailed summary title.
        addDetailedSummarySection();

        //move the cursor down by 2 lines
        moveDown(2);

        addDetailedSummary();

        //move the cursor down by 2 lines
        moveDown(2);

        //the notes section starts on a new page when there are notes to show.
        if (reportData.flags.notes) {
            boolean hasNotes = hasNotes();

            if (reportData.entries.size() > 0 && hasNotes) {
                startNewPage();
                //add notes section title.
                addNotesSection();

                //add space
                addSpacing();

                //add notes to the report.
                addNotesPages();

                //move down three lines down.
                moveDown(3);
            } else {
                //add notes section title.
                addNotesSection();

                //add space
                addSpacing();

                //add no export string.
                addTitle(context.getString(R.string.no_data_available_reports), 25);

                //move down two lines down.
                moveDown(2);
            }
        }

        //add grey footer.
        addGreyFooter();

        /*
         * add last section of the pdf report containing information
         * about it.
         */
        addAboutSection();

        //move down by 1 line.
        addSpacing();
    }

    private boolean hasNotes() {
        int entriesSize = reportData.entries.size();
        boolean hasNotes = false;

        for (int i = 0; i < entriesSize; i++) {
            // Each entry's notes must be non-null. An empty string counts as no note.
            if (!reportData.entries.get(i).title.isEmpty()) {
                hasNotes = true;
            }
        }

        return hasNotes;
    }

    private void addNotesPages() throws IOException {
        int entriesSize = reportData.entries.size();

        for (int i = 0; i < entriesSize; i++) {
            // Every entry gets a notes row, including entries whose notes are empty.
            View notesView = inflateLayout(R.layout.pdf_notes_table_layout);
            TextView dateTv = (TextView) notesView.findViewById(R.id.pdf_notes_date_text_view);
            TextView notesTv = (TextView) notesView.findViewById(R.id.pdf_notes_desc_text_view);

            dateTv.setText(AppUtils.formatDate(reportData.entries.get(i).date));
            notesTv.setText(reportData.entries.get(i).title);

            File chartImage = ImageUtils.saveViewToFile(notesView);

            if (chartImage != null) {
                addImage(chartImage);
            }

        }

    }

    /**
     * Add Grey footer to the report
     *
     * @throws IOException
     */
    private void addGreyFooter() throws IOException {
        //add grey footer as a section title without description.
        addSectionTitle(context.getString(R.string.pdf_grey_footer), null);
    }

    /**
     * Add "Notes" section title to the report
     *
     * @throws IOException
     */
    private void addNotesSection() throws IOException {
        //add notes section title.
        addSectionTitle(context.getString(R.string.notes), context.getString(R.string.notes_txt));
    }

    /**
     * Add "Detailed Summary of Migraine Events" section to the report
     *
     * @throws IOException
     */
    private void addDetailedSummarySection() throws IOException {
        //add detailed summary section title.
        addSectionTitle(context.getString(R.string.detailed_migrane_summary), context.getString(R.string.detailed_migrane_summary_txt));
    }

    /**
     * Add "Medications " section to the report
     *
     * @throws IOException
     */
    private void addMedicationSection() throws IOException {
        //add medications section title.
        addSectionTitle(context.getString(R.string.add_medication), context.getString(R.string.medications_txt));
    }

    /**
     * Add "Triggers " section to the report
     *
     * @throws IOException
     */
    private void addTriggersSection() throws IOException {
        //add triggers section title.
        addSectionTitle(context.getString(R.string.triggers), context.getString(R.string.triggers_txt));
    }

    /**
     * Add "Symptoms" section to the report
     *
     * @throws IOException
     */
    private void addSymptomsSection() throws IOException {
        //add symptoms section title.
        addSectionTitle(context.getString(R.string.symptoms_text), context.getString(R.string.symptoms_txt));
    }

    /**
     * Add "Report Summary" section to the report
     *
     * @throws IOException
     */
    private void addReportSummarySection() throws IOException {
        //add report summary section title.
        addSectionTitle(context.getString(R.string.report_migraine_summary), null);
    }

    /**
     * Adds pain severity legend to the report.
     *
     * @throws IOException
     */
    private void addPainSeverityLegend() throws IOException {
        //get the pain severity legend layout view
        View painSeverityLegendView = inflateLayout(R.layout.pdf_pain_severity_legend);

        //get the image of the view and add it to the report
        File chartImage = ImageUtils.saveViewToFile(painSeverityLegendView);

        if (chartImage != null) {
            addImage(chartImage);
        }
    }

    /**
     * Adds "Summary of Migraine" experience table to the report.
     *
     * @throws IOException
     */
    private void addMigraineExperienceSummary() throws IOException {
        //load the view and set required parameters
        View migraineExperienceView = inflateLayout(R.layout.pdf_summary_of_migraine_experience);
        TextView avgDurationTv = (TextView) migraineExperienceView.findViewById(R.id.pdf_summary_avg_duration_text_view);
        TextView avgPainTv = (TextView) migraineExperienceView.findViewById(R.id.pdf_summary_avg_pain_at_onset_text_view);
        TextView totalMigrainesTv = (TextView) migraineExperienceView.findViewById(R.id.pdf_summary_total_migraines_text_view);
        TextView worstPainTv = (TextView) migraineExperienceView.findViewById(R.id.pdf_summary_worst_pain_text_view);
        TextView worstPainDateTv = (TextView) migraineExperienceView.findViewById(R.id.pdf_summary_worst_pain_date_text_view);

        //set the text in the text views
        avgDurationTv.setText(String.valueOf(reportData.measurement.value));
        // Uses the device locale, so the decimal separator may be a comma; for example, 3.5 shows
        // as "3,5" in German.
        avgPainTv.setText(String.format(Locale.getDefault(), "%.1f", reportData.ratio));
        totalMigrainesTv.setText(String.valueOf(reportData.entries.size()));
        worstPainTv.setText(String.valueOf(reportData.datedValue.value));
        worstPainDateTv.setText(AppUtils.formatDate(reportData.datedValue.date));

        //get the migraine experience image
        File migraineExperienceImage = ImageUtils.saveViewToFile(migraineExperienceView);

        if (migraineExperienceImage != null) {
            addImage(migraineExperienceImage);
        }
    }

    /**
     * Adds "Calendar" section title to the report.
     *
     * @throws IOException
     */
    private void addCalendarSection() throws IOException {
        View calendarTitleView = inflateLayout(R.layout.pdf_section_title);
        TextView titleTv = (TextView) calendarTitleView.findViewById(R.id.pdf_section_title_text_view);
        titleTv.setText(context.getString(R.string.calendar_migraine_events));
        ImageView lineIv = (ImageView) calendarTitleView.findViewById(R.id.pdf_section_blue_line_image_view);

        //set the width of the blue line
        int lineWidth = 525 - titleTv.getWidth();
        lineIv.setMinimumWidth(lineWidth);

        //set description according to preferences
        TextView calendarDescTv = (TextView) calendarTitleView.findViewById(R.id.pdf_calendar_desc_text_view);
        // The stored flag is read with a default of false and only chooses which calendar
        // description is shown.
        boolean isSevrePainColorOn = (boolean) Preferences.getPreference(context, "sevre_pain_flag", false);

        if (isSevrePainColorOn) {
            calendarDescTv.setText(context.getString(R.string.calendar_title_desc_pain_color_true));
        } else {
            calendarDescTv.setText(context.getString(R.string.calendar_title_desc));
        }

        //get the file
        File calendarTitleImage = ImageUtils.saveViewToFile(calendarTitleView);

        if (calendarTitleImage != null) {
            addImage(calendarTitleImage);
        }
    }

    /**
     * Adds the calendar images to the report. Each diary group of the
     * report is rendered to a pdf calendar view, converted to a bitmap and
     * an image file, and placed on the page, three calendars per row.
     *
     * @throws IOException
     */
    private void addCalendarImages() throws IOException {
        // add horizontal offset here
        float xOffset = 25.0f;
        int currentImage = 0;
        float calendarHeight = 200;
        float calendarWidth = 170;


        for (DiaryGroup diaryYearAndMonth : reportData.groups) {
            currentImage++;

            int month = diaryYearAndMonth.month;
            int year = diaryYearAndMonth.year;

            ArrayList<DiaryEntry> entries = diaryYearAndMonth.entries;

            PdfCalendarView calendarView = new PdfCalendarView(context, month, year, entries);
            View view = calendarView.getView();

            Bitmap calendarBitmap = AppUtils.viewToBitmap(view);

            // compress the bitmap
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            calendarBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

            //get the compressed image file for calendar bitmap and add to pdf document.
            File calendarImage = ImageUtils.saveBitmapToFile(calendarBitmap);


            if (calendarImage != null) {
                // With 170-wide calendars and a 10 gap, x runs 25 → 205 → 385. For the fourth
                // calendar the check gives 565 + 25 + 170 = 760 > 595, so it wraps to 25 and the
                // cursor drops 200. That gives three calendars per row.
                xOffset = addImage(calendarImage, xOffset, calendarHeight, calendarWidth);
                xOffset += 10;

                // After every third calendar one extra line is added below the row, before the
                // next row's own 200 drop.
                if (currentImage % 3 == 0) {
                    addSpacing();
                }

            }
        }
    }

    /**
     * Create Symptoms chart to generate bitmap image to
     * add into the report. After generating bitmap extract a file from bitmap
     * and add to the pdf.
     *
     * @throws IOException
     */
    private void addSymptomsChart() throws IOException {
        //get the PdfChartHelper instance.
        PdfChartHelper chartHelper = new PdfChartHelper(context, reportData);

        //create symptoms bar chart.
        chartHelper.showTriggerBarChart();

        //get the chart bitmap and add to the document after converting into file.
        addChartSection(chartHelper, context.getResources().getString(R.string.symptoms));
    }

    /**
     * Create Triggers chart to generate bitmap image to
     * add into the report. After generating bitmap extract a file from bitmap
     * and add to the pdf.
     *
     * @throws IOException
     */
    private void addTriggersChart() throws IOException {
        //get the PdfChartHelper instance.
        PdfChartHelper chartHelper = new PdfChartHelper(context, reportData);

        //create triggers bar chart.
        chartHelper.showSymptomBarChart();

        //get the chart bitmap and add to the document after converting into file.
        addChartSection(chartHelper, context.getResources().getString(R.string.triggers));
    }

    private void addChartSection(PdfChartHelper chartHelper, String name) throws IOException {

        //sleep for sometime before getting the view.
        try {
            // An interrupt returns here, so neither the chart nor its label is added.
            // addMedicationChart instead carries on after an interrupt.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            return;
        }

        //get the chart bitmap and add to the document after converting into file.
        Bitmap chartBitmap = chartHelper.getBitmap();

        // compress the bitmap
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        chartBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

        //resize the image to prevent it from getting it out of bound
        File chartImage = ImageUtils.saveScaledBitmap(chartBitmap, 520, 455);

        if (chartImage != null) {
            //add the bar chart after title.
            addImage(chartImage);
        }

        //add the space and move the cursor.
        moveDown(3);

        //add center aligned title, for which chart is showing.
        addTitle(name, 285);
    }

    /**
     * Add Medications pie chart to pdf.
     *
     * @throws IOException
     */
    private void addMedicationChart() throws IOException {
        //get the PdfChartHelper instance.
        PdfChartHelper pieChartHelper = new PdfChartHelper(context, reportData);

        //create medications pie chart.
        pieChartHelper.showMedicationPieChart();

        //sleep for sometime before getting the view.
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        //get the medications chart bitmap and add to the document after converting into file.
        Bitmap medicationPieChartBitmap = pieChartHelper.getBitmap();

        // compress the bitmap
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        medicationPieChartBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);


        //resize the image to prevent it from getting it out of bound
        File medPieChartImage = ImageUtils.saveScaledBitmap(medicationPieChartBitmap, 320, 280);

        //add first medications pie chart.
        float xOffset = 25; //x-axis start position for next image
        if (medPieChartImage != null) {
            //add the pie chart after title.
            xOffset = addImageAndAdvance(medPieChartImage, 25);
        }

        //get all the options and construct the list of view's bitmap.
        ArrayList<Ranking> rankings = reportData.categories.items;

        //size of the categories.
        int rankingsSize = rankings.size();

        //calculate the total medication entries.
        int totalMedicines = 0;

        //calculate the total entries for medication
        for (int i = 0; i < rankingsSize; i++) {
            // The total spans all rankings, not just the first five, so the six percentages below
            // sum to 100 before rounding.
            totalMedicines += rankings.get(i).count;
        }

        //percentages of the pie chart slices.
        ArrayList<Double> pieChartDegrees = new ArrayList<>();
        // sum of the entries beyond the first five medications.
        double accumulatedDegree = 0;
        for (int i = 0; i < rankingsSize; i++) {

            //first five medications get their own percentage, the rest are summed up.
            if (i < 5) {
                // With counts 4, 3, 2, 1, 1, 1, 1 (total 13), the first five give 30.8, 23.1,
                // 15.4, 7.7 and 7.7. The last two form "others" at 2/13 = 15.4.
                pieChartDegrees.add((rankings.get(i).count * 100.0) / totalMedicines);
            } else {
                accumulatedDegree += rankings.get(i).count;
            }
        }

        //create the list only for "other" option.
        if (rankingsSize > 5) {
            // At most six values result, five named and one "others". This matches the six entries
            // of chartColors indexed below.
            pieChartDegrees.add((accumulatedDegree * 100) / totalMedicines);
        }

        LinearLayout pieChartGroupView = new LinearLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        pieChartGroupView.setLayoutParams(params);

        pieChartGroupView.setOrientation(LinearLayout.VERTICAL);
        View pieChartLabelsLayout;
        TextView measureTv;
        TextView medicineNameTv;

        int labelsSize = pieChartDegrees.size();

        for (int i = 0; i < labelsSize; i++) {
            pieChartLabelsLayout = inflateLayout(R.layout.pdf_pie_chart_table_layout);
            measureTv = (TextView) pieChartLabelsLayout.findViewById(R.id.pdf_pie_chart_value_text_view);
            medicineNameTv = (TextView) pieChartLabelsLayout.findViewById(R.id.pdf_pie_chart_medicine_text_view);

            //round the percentage to one decimal place and set the slice color.
            long roundValue = Math.round(pieChartDegrees.get(i) * 10);
            // Rounds to one decimal place. For example, 23.0769 × 10 = 230.77, which rounds to 231
            // and becomes 23.1.
            double r1 = roundValue / 10.0;

            measureTv.setText(String.valueOf(r1));
            measureTv.setBackgroundColor(chartColors[i]);

            //check if it is other option.
            if (i < 5) {
                int medicineId = rankings.get(i).medicineId;
                String medicineDosage = HeadacheDatabase.getInstance(context).getMedicineDosing(medicineId);
                String medicineName = rankings.get(i).name;

                if (medicineDosage != null && !medicineDosage.isEmpty()) {

                    // A dosage longer than 35 characters is cut to its first 32 plus the ellipsis
                    // string. A 40-character dosage shows 32 characters and the ellipsis. Exactly
                    // 35 characters is kept whole.
                    if (medicineDosage.length() > 35) {
                        medicineDosage = medicineDosage.substring(0, 32);
                        medicineDosage += context.getString(R.string.ellipses);
                        medicineName += ", " + medicineDosage;
                    } else {
                        medicineName += ", " + medicineDosage;
                    }
                }

                medicineNameTv.setText(medicineName);
            } else {
                medicineNameTv.setText(context.getString(R.string.others));
            }

            //add the view to the group view.
            pieChartGroupView.addView(pieChartLabelsLayout);
        }

        //according to the size add the empty views to the group view to copy space according
        //to left panel.
        int rightPanelSize = 0;

        // Labels never exceed six, so rightPanelSize equals labelsSize. The loop below then adds 8
        // − labelsSize hidden rows, for example 2 rows for 6 labels.
        if (labelsSize > 5) {
            rightPanelSize = 6;
        } else {
            rightPanelSize = labelsSize;
        }

        int newSize = 8;

        if (rightPanelSize < newSize) {
            for (int i = rightPanelSize; i < newSize; i++) {
                pieChartLabelsLayout = inflateLayout(R.layout.pdf_pie_chart_table_layout);
                pieChartLabelsLayout.setVisibility(View.GONE);

                //set the height according to first view of the pie view to generate contiguous view
                if (pieChartGroupView.getChildAt(0) != null) {
                    pieChartLabelsLayout.setMinimumHeight(pieChartGroupView.getChildAt(0).getHeight());
                }

                //add the view to the group view.
                pieChartGroupView.addView(pieChartLabelsLayout);
            }
        }


        //extract the image of the group view.
        File pieViewsBitmapItem = ImageUtils.saveViewToFile(pieChartGroupView);

        //get the file instance of the view and add to the document.
        if (pieViewsBitmapItem != null) {
            // xOffset is the pie image's right edge from addImageAndAdvance, so the labels sit to
            // its right. addImageAt never lowers the cursor. A label image up to 280 high shares
            // the pie's bottom edge; a taller one is pinned at y 40.
            addImageAt(pieViewsBitmapItem, xOffset);
        }
    }

    /**
     * Add about this report section to the report view.
     *
     * @throws IOException
     */
    private void addAboutSection() throws IOException {
        //show first paragraph of about section.
        addText(context.getResources().getString(R.string.about_this_report_txt1), 25.0f, 6.5f, Gravity.START);

        //move cursor down with 1 line.
        addSpacing();

        //show second paragraph of about section.
        addText(context.getResources().getString(R.string.about_this_report_txt2), 25.0f, 5.3f, Gravity.START);

        //move cursor down with 1 line.
        addSpacing();

        //show third paragraph of about section.
        addText(context.getResources().getString(R.string.about_this_report_txt3), 25.0f, 6.5f, Gravity.START);
    }

    /**
     * Starts writing the content on the new page.
     */
    private void startNewPage() throws IOException {
        //create new page
        page = new PDPage();
        // The cursor is reset to 762 here. With the logo drawn, the logo drops it to 687, the
        // header adds 10 and then moves 3 lines down to 667, and the spacing below leaves 657,
        // where page content resumes.
        document.addPage(page);

        //reset cursorYpos to start at the top of page
        yPosition = 762;

        //increament the page count
        pageCount++;

        // Add header and footer
        addPageHeader();
        addSpacing();
        // The footer is drawn at fixed coordinates and never moves yPosition. pageCount is already
        // incremented, so the first page prints 1.
        addPageFooter();
    }

    /**
     * Add page header to the report view.
     *
     * @throws IOException
     */
    private void addPageHeader() throws IOException {
        InputStream is = null;

        View headerLayout = inflateLayout(R.layout.pdf_page_header);

        float xOffset = 25.0f;

        try {
            is = context.getResources().getAssets().open("migrainelogo.png");
        } catch (IOException io) {
            // If the logo asset can't be opened, the header returns early with no dates and no
            // cursor change. Content on that page then starts at 752 instead of 657.
            return;
        }

        Bitmap bitmap = BitmapFactory.decodeStream(is);

        // compress the bitmap
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

        //get bitmap file.
        File logoImage = ImageUtils.saveBitmapToFile(bitmap);


        if (logoImage != null) {
            xOffset = addImage(logoImage, xOffset, 75, 150);
        }

        //set the page date.
        long current = reportData.generatedTime;
        Date currentDate = new Date(current);

        TextView dateTv = (TextView) headerLayout.findViewById(R.id.pdf_header_date_text_view);
        dateTv.setText(AppUtils.formatDate(currentDate));

        long startDate = reportData.startTime;
        long endDate = reportData.endTime;
        Date startingDate = new Date(startDate);
        Date endingDate = new Date(endDate);
        String startDateString = AppUtils.formatDate(startingDate);
        String endDateString = AppUtils.formatDate(endingDate);
        TextView headerDateRangeTextView = (TextView) headerLayout.findViewById(R.id.pdf_header_date_range_text_view);
        headerDateRangeTextView.setText(startDateString + " - " + endDateString);


        // This image is saved under the same file name addPageFooter writes next. It is added to
        // the document here, before the footer saves over that name.
        File headerImage = ImageUtils.saveViewToFile(headerLayout, "PDF_FOOTER.jpg");
        if (headerImage != null) {
            //cursor moved back to up.
            yPosition = yPosition + 10.0f;

            // xOffset is the logo's right edge (25 + 150 = 175), so the header box is 525 − 175 =
            // 350 wide and ends at x 525. Because it doesn't start at 25, it doesn't lower the
            // cursor. The earlier +10 lifts it beside the logo.
            addImage(headerImage, xOffset, 60, 525 - xOffset);
        }

        //move cursor down by 3 lines.
        moveDown(3);
    }

    /**
     * Add footer view to the report view.
     *
     * @throws IOException
     */
    private void addPageFooter() throws IOException {
        TextView footerTv = new TextView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        footerTv.setLayoutParams(params);
        footerTv.setBackgroundColor(Color.WHITE);
        footerTv.setTextColor(Color.BLACK);
        footerTv.setTextSize(6.5f);
        footerTv.setText(String.format(context.getString(R.string.pdf_page_number), pageCount));
        footerTv.requestLayout();

        File footerImage = ImageUtils.saveViewToFile(footerTv, "PDF_FOOTER.jpg");

        if (footerImage != null) {
            FileInputStream imageStream = new FileInputStream(footerImage);
            PDImageXObject pdImage = org.apache.pdfbox.pdmodel.graphics.image.JPEGFactory.createFromStream(document, imageStream);
            imageStream.close();
            float imageWidth = pdImage.getWidth();
            float imageHeight = pdImage.getHeight();

            PDPageContentStream fileCopyManager1 = new PDPageContentStream(document, page, true, true);
            // The footer position is x 500 with y from the pdf_margin_10_px dimension, independent
            // of the cursor.
            fileCopyManager1.drawImage(pdImage, 500 , context.getResources().getDimensionPixelOffset(R.dimen.pdf_margin_10_px), imageWidth, imageHeight);
            fileCopyManager1.close();

        }
    }

    /**
     * Add 1 Line space to the report
     */
    private void addSpacing() {
        moveDown(1);
    }

    /**
     * Moves the position of the cursor to the bottom.
     * Cursor can be move upward or down ward depending
     * upon the provided value.
     *
     * @param size How many lines need to be move down or up.
     */
    private void moveDown(int size) {
        //decrease the cursor by pdf line size.
        this.yPosition -= 10.0f * size;
    }

    /**
     * Inflates the view from the provided view Id.
     *
     * @param layoutId The layout id of the view
     */
    private View inflateLayout(int layoutId) {
        return LayoutInflater.from(context).inflate(layoutId, null);
    }

    /**
     * Adds title at center to the report view.
     *
     * @param title The title to write
     * @throws IOException
     */
    private void addTitle(String title, float xOffset) throws IOException {
        //add center aligned title
        addText(title, xOffset, 6.5f, Gravity.CENTER_HORIZONTAL);
    }

    /**
     * Adds a text block to the report view.
     *
     * @param text    The text title to write
     * @param font    The font size for the text.
     * @param gravity Gravity for text element.
     * @throws IOException
     */
    private void addText(String text, float xOffset, float font, int gravity) throws IOException {
        //text view to show the text.
        TextView descTextView = new TextView(context);

        //set the layout params for the layout.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        descTextView.setLayoutParams(params);

        //set the width for the text view.
        int defaultContainerWidth = context.getResources().
                getDimensionPixelOffset(R.dimen.pdf_max_width_525_px);

        descTextView.setWidth(defaultContainerWidth);

        //set styles for the title view.
        descTextView.setSingleLine(false);
        descTextView.setBackgroundColor(Color.WHITE);
        descTextView.setTextColor(Color.BLACK);
        descTextView.setTextSize(font);
        descTextView.setText(text);
        descTextView.setGravity(gravity);
        descTextView.setLineSpacing(0.5f, 1.0f);


        descTextView.requestLayout();

        //get the image of the view and add it to the report
        File descImage = ImageUtils.saveViewToFile(descTextView);

        if (descImage != null) {
            addImageAndAdvance(descImage, xOffset);
        }
    }

    /**
     * Adds the section title to the pdf
     *
     * @throws IOException
     */
    private void addSectionTitle(String title, String desc) throws IOException {
        //get the section title layout view
        View titleSection = inflateLayout(R.layout.pdf_section_title);

        //add the title to the title view
        TextView titleTextView = (TextView) titleSection.findViewById(R.id.pdf_section_title_text_view);

        //set the width for the linear layout.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        titleTextView.setLayoutParams(params);
        titleTextView.setText(title);

        //add blue line to the title so get its view
        ImageView imageView = (ImageView) titleSection.findViewById(R.id.pdf_section_blue_line_image_view);

        //set the width for the line layout.
        int lineWidth = context.getResources().
                getDimensionPixelOffset(R.dimen.pdf_max_width_525_px);

        //get the width for the line
        int minimumImageWidth = lineWidth - (title.length() * 10);

        // The line shrinks by 10 per title character. With the dimension at 525 and an 8-character
        // title, it is 525 − 80 = 445 wide.
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                minimumImageWidth,
                5);

        params1.gravity = Gravity.BOTTOM;
        imageView.setLayoutParams(params1);

        //hide the description view if the provided description is null
        TextView descTv = (TextView) titleSection.findViewById(R.id.pdf_calendar_desc_text_view);

        if (desc != null) {
            descTv.setText(desc);
            descTv.setTextColor(Color.BLACK);
        } else {
            // INVISIBLE keeps the description's space, so a title without a description stays the
            // same height as one with it.
            descTv.setVisibility(View.INVISIBLE);
        }

        File titleImage = ImageUtils.saveViewToFile(titleSection);
        if (titleImage != null) {
            addImage(titleImage);
        }
    }


    /**
     * Adds image to the report, direction depends upon the value of xOffset
     *
     * @param image  File instance of the image
     * @param xOffset Value of the x-axis for the image.
     * @throws IOException
     */

    private float addImage(File image, float xOffset, float height, float width) throws IOException {


        //adds image to the document
        FileInputStream imageStream = new FileInputStream(image);
        PDImageXObject images = org.apache.pdfbox.pdmodel.graphics.image.JPEGFactory.createFromStream(document, imageStream);
        imageStream.close();

        //get the image size form the xOffset
        float imageWidth = xOffset + 25 + width;

        //check if new image width is exceeding 595 width
        if (595 < imageWidth) {
            // Wrapping resets x to the 25 left margin. The check also keeps 25 free on the right,
            // so a right edge never passes 570.
            xOffset = 25;
        }

        //add new pages
        if (xOffset == 25 && yPosition - 30 < height) {
            startNewPage();
        }
        // Only the first image of a row lowers the cursor by its height. Later images on the same
        // row are drawn at that same y, so they share a bottom edge.
        if (xOffset == 25) {
            yPosition -= height;
        }

        PDPageContentStream fileCopyManager1 = new PDPageContentStream(document, page, true, true);
        fileCopyManager1.drawImage(images, xOffset, yPosition, width, height);
        fileCopyManager1.close();

        // Returns the image's right edge. Callers add their own gap, such as 10 between calendars.
        return xOffset + width;
    }

    /**
     * Adds image to the report, direction depends upon the value of xOffset
     *
     * @param image  File instance of the image
     * @throws IOException
     */

    private void addImage(File image) throws IOException {
        float xOffset = 25.0f;
        addImageAndAdvance(image, xOffset);
    }

    /**
     * Adds image to the report in given direction.
     *
     * @param image  File instance of the image
     * @param xOffset Value of the x-axis for the image.
     * @throws IOException
     */
    private float addImageAndAdvance(File image, float xOffset) throws IOException {
        //adds image to the document
        FileInputStream imageStream = new FileInputStream(image);
        PDImageXObject images = org.apache.pdfbox.pdmodel.graphics.image.JPEGFactory.createFromStream(document, imageStream);
        imageStream.close();

        float imageHeight = images.getHeight();
        float imageWidth = images.getWidth();

        //check if new image width is exceeding 595 width
        if (595 < xOffset + 25 + imageWidth) {
            xOffset = 25;
        }

        //add new pages
        if (xOffset == 25 && yPosition - 30 < imageHeight) {
            startNewPage();
        }
        if (xOffset == 25) {
            yPosition -= imageHeight;
        }

        PDPageContentStream fileCopyManager1 = new PDPageContentStream(document, page, true, true);
        fileCopyManager1.drawImage(images, xOffset, yPosition, imageWidth, imageHeight);
        fileCopyManager1.close();

        // Returns the right edge, which addMedicationChart uses as the x for the pie labels.
        return xOffset + imageWidth;
    }

    /**
     * Adds image to the report at given direction.
     *
     * @param image  File instance of the image
     * @param xOffset Value of the x-axis for the image.
     * @throws IOException
     */
    private void addImageAt(File image, float xOffset) throws IOException {

        //adds image to the document
        FileInputStream imageStream = new FileInputStream(image);
        PDImageXObject images = org.apache.pdfbox.pdmodel.graphics.image.JPEGFactory.createFromStream(document, imageStream);
        imageStream.close();

        float imageHeight = images.getHeight();
        float imageWidth = images.getWidth();

        //check if new image width is exceeding 595 width
        if (595 < xOffset + 25 + imageWidth) {
            xOffset = 25;
        }

        float yOffset = 0;

        //tall images are placed at a fixed position near the bottom of the page
        if (imageHeight > 280) {
            // A fixed y of 40 ignores the cursor. Neither branch updates yPosition.
            yOffset = 40;
        } else {
            yOffset = yPosition;
        }

        PDPageContentStream fileCopyManager1 = new PDPageContentStream(document, page, true, true);
        fileCopyManager1.drawImage(images, xOffset, yOffset, imageWidth, imageHeight);
        fileCopyManager1.close();
    }

    /**
     * Generates the detailed summary views from the diary entries list.
     * Entries are sorted by date, newest first, and entries of the same
     * date are grouped into one block with their medication rows.
     * <p>
     * After summary views are created, they are converted to the bitmap and this
     * bitmap object is used to create file instance, which is added to the report.
     *
     * @throws IOException
     */
    private void addDetailedSummary() throws IOException {

        //add detailed summary header first.
        addSummaryHeader();

        //add detailed summary rows.
        addDetailedSummaryRows();
    }

    private void addViewAsPages(View view) throws IOException {

        //measure the view so that the whole of it gets into the bitmap
        view.measure(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        //generate bitmap for final container
        final int bitmapWidth = view.getMeasuredWidth();

        final int bitmapHeight = view.getMeasuredHeight();

        //generate the bitmap from the views.
        Bitmap containerBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(containerBitmap);
        view.layout(0, 0, bitmapWidth, bitmapHeight);
        view.draw(canvas);

        int totalHeight = containerBitmap.getHeight();

        //start a new page if the view does not fit in the remaining space.
        if (yPosition - 30 < totalHeight) {
            startNewPage();
        }

        //add the view in slices of 610 px, each followed by a new page.
        int splitStartHeight = 0;

        // Cuts 610-high strips from the top, each followed by a new page. A 1500-high block yields
        // strips at 0 and 610, then a last 280-high strip. With the logo present a fresh page
        // leaves the cursor at 657, and 657 − 30 = 627 ≥ 610, so a strip fits without another
        // break.
        while (true) {
            int splitEndHeight = splitStartHeight + 610;

            if (splitEndHeight > totalHeight) {
                break;
            }

            //get the image.
            Bitmap leftBitmapSide = Bitmap.createBitmap(containerBitmap, 0,
                    splitStartHeight, containerBitmap.getWidth(), 610);

            File leftChartImageFile = ImageUtils.saveBitmap(leftBitmapSide);

            //add image to the document.
            addImage(leftChartImageFile);

            startNewPage();

            splitStartHeight = splitEndHeight;
        }

        //add remaining part of summary to the page.
        // remaining height of the placed image
        int heightLeft = totalHeight - splitStartHeight;

        //get the image.
        Bitmap leftBitmapSideLast = Bitmap.createBitmap(containerBitmap, 0,
                splitStartHeight, containerBitmap.getWidth(), heightLeft);

        // The part below the last full strip goes on the current page.
        File leftChartImageFileLast = ImageUtils.saveBitmap(leftBitmapSideLast);

        //add image to the document.
        addImage(leftChartImageFileLast);
    }

    private void addDetailedSummaryRows() throws IOException {

        //sort the entries list by day.
        Collections.sort(reportData.entries, new Comparator<DiaryEntry>() {
            public int compare(DiaryEntry obj1, DiaryEntry obj2) {
                return obj1.date.compareTo(obj2.date);
            }
        });


        //sorted in descending order, thus list updated.
        Collections.reverse(reportData.entries);


        // The sort and reverse reorder reportData.entries itself. Every later reader of the list,
        // including the notes pages added after this summary, sees entries newest first.
        // rowIndices holds positions in this sorted order.
        for (int i = 0; i < reportData.entries.size(); i++) {

            //create the final long summary view with headers.
            View parentContainer = inflateLayout(R.layout.pdf_detailed_summary_date_row_layout);

            //skip rows already added together with an earlier entry of the same date.
            if (containsRow(i)) {
                continue;
            }

            //container view of the parent view to attach the dynamic rows.
            LinearLayout container = (LinearLayout) parentContainer.findViewById(R.id.pdf_detailed_summary_date_linear_layout);

            //migraine date view set the date on it.
            TextView dateTV = (TextView) parentContainer.findViewById(R.id.pdf_detailed_summary_date_text_view);
            dateTV.setText(AppUtils.formatDate(reportData.entries.get(i).date));


            //get the rows for the entry dates
            ArrayList<DiaryEntry> medRowsList = getEntriesForDate(reportData.entries.get(i).note);


            //get the total number of rows, for new entry.
            final int medRowsLength = medRowsList.size();

            //setup the medication rows
            View medicationView;

            TextView medPainTV;
            TextView durationTV;
            TextView symptomsTV;
            TextView triggersTv;

            //view to get details about the medications
            LinearLayout medParentView;
            TextView medNameTV;
            View medView;

            //will generate the rows according to the medication rows.
            for (int j = 0; j < medRowsLength; j++) {

                medicationView = inflateLayout(R.layout.pdf_detailed_migraine_summary_row_layout);

                //set the migraine at onset view
                medPainTV = (TextView) medicationView.findViewById(R.id.pdf_detailed_summary_pain_intensity_at_onset_text_view);
                medPainTV.setText(String.valueOf(medRowsList.get(j).baseline));


                // A value outside 0–10 matches no case and keeps the layout's own background.
                switch (medRowsList.get(j).baseline) {
                    case 0:
                        medPainTV.setBackgroundColor(ContextCompat.
                                getColor(context, R.color.color_pain_severity_0));
                        break;

                    case 1:
                    case 2:
                    case 3:
                        medPainTV.setBackgroundColor(ContextCompat.
                                getColor(context, R.color.color_pain_severity_1_3));
                        break;

                    case 4:
                    case 5:
                    case 6:
                        medPainTV.setBackgroundColor(ContextCompat.
                                getColor(context, R.color.color_pain_severity_4_6));
                        break;

                    case 7:
                    case 8:
                        medPainTV.setBackgroundColor(ContextCompat.
                                getColor(context, R.color.color_pain_severity_7_8));
                        break;

                    case 9:
                    case 10:
                        medPainTV.setBackgroundColor(ContextCompat.
                                getColor(context, R.color.color_pain_severity_9_10));
                        break;
                }

                //set the duration of the attack
                durationTV = (TextView) medicationView.findViewById(R.id.pdf_detailed_summary_duration_text_view);
                // The duration must print as a whole number. Only exactly 1 takes the singular
                // unit; 0 uses the plural.
                int hours = medRowsList.get(j).peak;

                String hourStr = "";


                if (hours == 1) {
                    hourStr = String.valueOf(medRowsList.get(j).peak) +
                            context.getString(R.string.pdf_hour);
                } else {
                    hourStr = String.valueOf(medRowsList.get(j).peak) +
                            context.getString(R.string.pdf_hours);
                }

                durationTV.setText(hourStr);

                symptomsTV = (TextView) medicationView.findViewById(R.id.pdf_detailed_symptoms_duration_text_view);

                String symptomStr = "";

                if (medRowsList.get(j).symptoms != null) {

                    for (int symptom = 0; symptom < medRowsList.get(j).symptoms.size(); symptom++) {
                        symptomStr += medRowsList.get(j).symptoms.get(symptom) + ", ";
                    }
                }

                // The regex drops the trailing ", " left by the loop. With no symptoms, or null,
                // the text is empty.
                symptomsTV.setText(symptomStr.replaceAll(", $", ""));

                triggersTv = (TextView) medicationView.findViewById(R.id.pdf_detailed_triggers_duration_text_view);


                String triggersStr = "";

                if (medRowsList.get(j).triggers != null) {
                    for (int trigger = 0; trigger < medRowsList.get(j).triggers.size(); trigger++) {
                        triggersStr += medRowsList.get(j).triggers.get(trigger) + ", ";
                    }
                }

                triggersTv.setText(triggersStr.replaceAll(", $", ""));

                //set the required medication rows.
                medParentView = (LinearLayout) medicationView.findViewById(R.id.pdf_detailed_summary_medication_linear_layout);

                if (medRowsList.get(j).episodes != null) {

                    for (int k = 0; k < medRowsList.get(j).episodes.size(); k++) {

                        String medicationDosage = HeadacheDatabase.getInstance(context).getMedicineDosing(medRowsList.get(j).episodes.get(k).measurement.id);

                        String medVal = medRowsList.get(j).episodes.get(k).measurement.name;
                        String time = AppUtils.formatTime(medRowsList.get(j).episodes.get(k).timestamp);
                        String medAt2Hr = String.valueOf(medRowsList.get(j).episodes.get(k).durationHours);
                        String medAt24Hr = String.valueOf(medRowsList.get(j).episodes.get(k).locationCode);

                        if (medicationDosage == null || medicationDosage.isEmpty()) {

                            // Without a dosage the time follows the name with no space, as
                            // "name(time)". With a dosage it reads "name, dosage (time)".
                            medVal += "(" + time + ")";

                        } else {

                            medVal += ", " + medicationDosage +
                                    " (" + time + ")";
                        }


                        //medication related information.
                        medView = inflateLayout(R.layout.pdf_detailed_migraine_summary_medication_row);
                        // view for column name
                        medNameTV = (TextView) medView.findViewById(R.id.pdf_detailed_medication_name_text_view);
                        medNameTV.setText(medVal);

                        //view for column value 2
                        TextView med2HrPain = (TextView) medView.findViewById(R.id.pdf_detailed_pain_2_text_view);
                        med2HrPain.setText(medAt2Hr);

                        //view for column value 24
                        TextView med24HrPain = (TextView) medView.findViewById(R.id.pdf_detailed_pain_24_text_view);
                        med24HrPain.setText(medAt24Hr);

                        //remove the bottom padding from the last medication row.
                        if (k + 1 == medRowsList.get(j).episodes.size()) {
                            LinearLayout parentRowMedView = (LinearLayout) medView.findViewById(R.id.pdf_detailed_medication_parent_linear_layout);
                            parentRowMedView.setPadding(0, 0, 0, 0);
                        }

                        medParentView.addView(medView);
                    }
                } else {

                    // An entry with null medications still gets one medication row, with no
                    // padding.
                    medView = inflateLayout(R.layout.pdf_detailed_migraine_summary_medication_row);
                    LinearLayout parentRowMedView = (LinearLayout) medView.findViewById(R.id.pdf_detailed_medication_parent_linear_layout);
                    parentRowMedView.setPadding(0, 0, 0, 0);
                    medParentView.addView(medView);
                }

                //safe row to increase the height of the layout dynamically.
                medView = inflateLayout(R.layout.pdf_detailed_migraine_summary_medication_row);
                LinearLayout parentRowMedView = (LinearLayout) medView.findViewById(R.id.pdf_detailed_medication_parent_linear_layout);
                parentRowMedView.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
                parentRowMedView.setPadding(0, 0, 0, 0);

                medParentView.addView(medView);


                //check for the last item of the row.
                if (j + 1 == medRowsLength) {
                    // Only the last entry of a date loses its bottom padding, so the date block
                    // ends flush.
                    LinearLayout dateRow = (LinearLayout) medicationView.findViewById(R.id.pdf_detailed_date_parent_linear_layout);
                    dateRow.setPadding(0, 0, 0, 0);
                }

                //add the row to the container
                container.addView(medicationView);
            }

            //add the view to the pdf, split in parts if it is too high for one page.
            addViewAsPages(parentContainer);
        }
    }

    /**
     * Get the diary entries of the given date.
     * Every matching row index is remembered so that the row
     * is not added again.
     *
     * @param date The mentioned date
     * @return The diary entries of the date.
     */
    private ArrayList<DiaryEntry> getEntriesForDate(String date) {
        //list for holding all entries of same date.
        ArrayList<DiaryEntry> sameDateList = new ArrayList<>();

        final int dataSize = reportData.entries.size();

        for (int i = 0; i < dataSize; i++) {

            //if same date, then add the row to the list.
            if (reportData.entries.get(i).note.equalsIgnoreCase(date)) {

                sameDateList.add(reportData.entries.get(i));

                // Dates are matched case-insensitively on dateString, while the sort used date, so
                // one day's entries are grouped even if not adjacent. The first entry of a day
                // records every index of that day, its own included, so containsRow skips the
                // rest.
                rowIndices.add(i);
            }
        }

        return sameDateList;
    }

    /**
     * Add detailed migraine summary header to the report.
     *
     * @throws IOException
     */
    private void addSummaryHeader() throws IOException {
        //get the view containing detailed summary header layout.
        View detailedSummaryHeader = inflateLayout(R.layout.pdf_detailed_migraine_summary_header_layout);

        //get the image and add to the pdf report.
        File detailedSummaryHeaderImage = ImageUtils.saveViewToFile(detailedSummaryHeader);
        if (detailedSummaryHeaderImage != null) {
            addImage(detailedSummaryHeaderImage);
        }
    }


    /**
     * Checks whether the given row has already been added together with
     * an earlier entry of the same date, so that it is not added twice.
     *
     * @param row The row index to check.
     * @return True if row exists else false.
     */
    private boolean containsRow(int row) {

        final int size = rowIndices.size();

        for (int i = 0; i < size; i++) {
            // Integer is compared with an int, which unboxes it, so values compare by number
            // rather than identity.
            if (rowIndices.get(i) == row) {
                return true;
            }
        }

        return false;
    }


    /**
     * Six colours, one per pie slice: five named medications and "others".
     */
    private static final int[] chartColors = new int[]{
            Color.rgb(21, 131, 193),
            Color.rgb(83, 149, 203),
            Color.rgb(125, 169, 214),
            Color.rgb(166, 193, 226),
            Color.rgb(207, 221, 240),
            Color.rgb(212, 225, 250)
    };

}
