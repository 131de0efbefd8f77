/*
 * Drives the report screen end to end under Robolectric with native graphics: each test seeds a
 * registered user, starts Home, writes migraines straight into the database, picks a date range
 * and sections, taps create or send, then waits for the viewer or mail chooser intent. The PDF
 * written under external storage is loaded with PDFBox; pages() collects each page's drawn images
 * with their rectangles and checks they fit and do not overlap, while calendars(), image(), bars()
 * and assertDay() read bar heights and cell colours from those images. start() must run first in
 * each test, since it sets the activity, the database and the month anchor that at() and
 * assertDay() count from.
 */
package com.pelletix.us.migraineediary.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelletix.us.migraineediary.R;
import com.pelletix.us.migraineediary.RegisteredUser;
import com.pelletix.us.migraineediary.activities.HomeActivity;
import com.pelletix.us.migraineediary.custom.CellDrawables;
import com.pelletix.us.migraineediary.database.HeadacheDatabase;
import com.pelletix.us.migraineediary.fragments.AskYourDoctorAdFragment;
import com.pelletix.us.migraineediary.fragments.BackupDatePickerFragment;
import com.pelletix.us.migraineediary.fragments.ReportFragment;
import com.pelletix.us.migraineediary.model.DiaryEntry;
import com.pelletix.us.migraineediary.model.Episode;
import com.pelletix.us.migraineediary.model.export.ReportData;
import com.pelletix.us.migraineediary.model.Medicine;
import com.pelletix.us.migraineediary.model.Symptom;
import com.pelletix.us.migraineediary.model.Trigger;
import com.pelletix.us.migraineediary.reminder.AppUtils;
import com.pelletix.us.migraineediary.reminder.Preferences;

import org.apache.pdfbox.contentstream.PDFStreamEngine;
import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.contentstream.operator.state.Concatenate;
import org.apache.pdfbox.contentstream.operator.state.Restore;
import org.apache.pdfbox.contentstream.operator.state.Save;
import org.apache.pdfbox.contentstream.operator.state.SetMatrix;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.util.Matrix;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The report screen (Home's first screen) as a registered user uses it, with four migraines logged over the
 * three months before this one: 7 on day 5 of the first; 4 and 9 on day 12 of the second; 2 on day 3 of the third,
 * whose intake was rated 5 after two hours.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportTest {
    /**
     * Kept so a test can recreate the activity as a rotation does.
     */
    private ActivityController<HomeActivity> home;
    private HomeActivity activity;
    private HeadacheDatabase db;
    /**
     * The first of the three logged months, set in start(); at() and assertDay() count months from
     * it.
     */
    private final Calendar first = Calendar.getInstance();
    /**
     * Static so every test in the run writes its report into the same storage folder.
     */
    private static Path storage;
    /**
     * Action of the intent Robolectric records when an activity requests permissions;
     * awaitStarted() skips it.
     */
    private static final String PERMISSION_ASK = "android.content.pm.action.REQUEST_PERMISSIONS";

    @After
    public void tearDown() {
        // Closes the shared database instance so the next test starts from a freshly seeded one.
        HeadacheDatabase.closeInstance(RuntimeEnvironment.getApplication());
    }

    private void start() throws IOException {
        // One storage folder for the whole run, as on a device: FileProvider keeps the first root it sees.
        if (storage == null) storage = Files.createTempDirectory("storage");
        ShadowEnvironment.setExternalStorageDirectory(storage);
        RegisteredUser.seed(RuntimeEnvironment.getApplication(), null);
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        activity = home.get();
        // Runs tasks posted up to one second ahead, so a dialog shown shortly after start is on
        // screen before it is checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        AlertDialog expiry = (AlertDialog) ShadowDialog.getLatestDialog();
        // A dialog still showing is answered with its positive button; the cast assumes the latest
        // dialog is an AlertDialog.
        if (expiry != null && expiry.isShowing()) expiry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        db = HeadacheDatabase.getInstance(activity);

        first.setTime(new Date());
        // For a day in June, first falls in March and months 0, 1 and 2 are March, April and May.
        first.add(Calendar.MONTH, -3);
        Medicine sumatriptan = medicine("Sumatriptan", "50 mg");
        // Logged with an empty dose.
        Medicine ibuprofen = medicine("Ibuprofen", "");
        Medicine naproxen = medicine("Naproxen", "500 mg");
        // Pain 7 lasting 5 hours; the intake is rated 5 after two hours and 2 after a day.
        log(at(0, 5, 10), 7, 5, "After a long flight", "Nausea,Aura", "Stress", intake(sumatriptan, at(0, 5, 11), 5, 2));
        log(at(1, 12, 8), 4, 3, "", "Nausea", "Stress,Lack of sleep",
                intake(sumatriptan, at(1, 12, 9), 3, 1), intake(ibuprofen, at(1, 12, 13), 2, 0));
        // A second migraine on the same day as the previous one, so that day holds pains 4 and 9.
        log(at(1, 12, 18), 9, 10, "", "Vomiting", "Alcohol", intake(ibuprofen, at(1, 12, 19), 8, 4));
        log(at(2, 3, 14), 2, 1, "Mild, went away after rest", "Nausea,Aura", "", intake(naproxen, at(2, 3, 15), 5, 0));
    }

    /**
     * Day and hour are set with minutes and seconds 0, but milliseconds stay those of first, so
     * equal arguments always give equal dates, which the rebuild test's equals check relies on.
     */
    private Date at(int month, int day, int hour) {
        Calendar c = (Calendar) first.clone();
        c.add(Calendar.MONTH, month);
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), day, hour, 0, 0);
        return c.getTime();
    }

    /**
     * Inserts the medicine with language "en" and keeps the returned row id on it, so intakes can
     * refer to the stored row.
     */
    private Medicine medicine(String name, String dose) {
        Medicine m = new Medicine("en");
        m.name = name;
        m.dose = dose;
        m.id = (int) db.insertMedicine(m);
        return m;
    }

    private static Episode intake(Medicine m, Date time, int after2h, int after24h) {
        Episode e = new Episode();
        e.measurement = m;
        e.timestamp = time;
        // The two ratings are kept in durationHours (after two hours) and locationCode (after a
        // day).
        e.durationHours = after2h;
        e.locationCode = after24h;
        return e;
    }

    /** As the pain screen saves an entry; h_notes is read into title. */
    private void log(Date date, int pain, int hours, String notes, String symptoms, String triggers, Episode... intakes) {
        DiaryEntry d = new DiaryEntry();
        d.date = date;
        d.baseline = pain;
        // peak holds the duration in hours, and baseline the pain.
        d.peak = hours;
        d.title = notes;
        d.symptoms = new ArrayList<>();
        // Names are matched against the default symptom list; a name not among the defaults is
        // left out.
        for (Symptom s : db.getDefaultSymptoms()) if (Arrays.asList(symptoms.split(",")).contains(s.name)) d.symptoms.add(s);
        d.triggers = new ArrayList<>();
        for (Trigger t : db.getDefaultTriggers()) if (Arrays.asList(triggers.split(",")).contains(t.name)) d.triggers.add(t);
        d.episodes = new ArrayList<>(Arrays.asList(intakes));
        // The entry goes in with its symptoms, triggers and intakes in one insert.
        db.insertHeadache(d);
    }

    /** Taps the from or to row and sets the date in its picker. */
    private void pick(int row, Date date) {
        // Tapping the row's header background opens the date picker, which the idle below lets
        // appear.
        activity.findViewById(row).findViewById(R.id.registrationItemHeaderBg).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Calendar months are zero-based, as DatePickerDialog expects.
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the three logged months and ticks the given "To include" rows. */
    private void choose(int... includes) {
        pick(R.id.reportfragment_from, at(0, 1, 0));
        pick(R.id.reportfragment_to, at(2, 28, 0));
        // The from row must show the picked date in AppUtils' format, proving the picker's result
        // reached the screen.
        assertEquals(AppUtils.formatDate(at(0, 1, 0)),
                ((TextView) activity.findViewById(R.id.reportfragment_from).findViewById(R.id.registrationItemRightColumnText)).getText().toString());
        LinearLayout rows = (LinearLayout) activity.findViewById(R.id.reportIncludesListLayout);
        // Each index ticks that row of the "To include" list.
        for (int i : includes) ((CheckBox) rows.getChildAt(i)).setChecked(true);
    }

    /** Runs the main looper while the report is made, until the app starts an activity (not the permission ask). */
    private Intent awaitStarted(boolean forResult) throws InterruptedException {
        ShadowActivity shadow = shadowOf(activity);
        for (int i = 0; i < 2400; i++) {
            ShadowLooper.idleMainLooper();
            ShadowActivity.IntentForResult started = forResult ? shadow.getNextStartedActivityForResult() : null;
            Intent next = forResult ? started == null ? null : started.intent : shadow.getNextStartedActivity();
            if (next != null && !PERMISSION_ASK.equals(next.getAction())) return next;
            if (next == null) Thread.sleep(50);
        }
        throw new AssertionError("no activity started");
    }

    private File pdf() {
        // The report file's name comes from the pdf_name string resource, inside a fixed folder
        // under external storage.
        return new File(Environment.getExternalStorageDirectory(), "pfizer/" + activity.getString(R.string.pdf_name) + ".pdf");
    }

    /** The images drawn on one page, in drawing order, with the rectangle each is drawn in. */
    private static List<Object[]> images(PDPage page) throws IOException {
        // Each entry holds the drawn XObject and its rectangle in page units.
        final List<Object[]> drawn = new ArrayList<>();
        PDFStreamEngine engine = new PDFStreamEngine() {
            {
                // Only the operators that change the current transformation matrix are registered
                // (cm, q, Q and Tm); other operators reach the engine without a registered
                // handler.
                addOperator(new Concatenate());
                addOperator(new Save());
                addOperator(new Restore());
                addOperator(new SetMatrix());
            }

            @Override
            protected void processOperator(Operator operator, List<COSBase> operands) throws IOException {
                if ("Do".equals(operator.getName())) {
                    // An image is drawn into the unit square mapped by this matrix, so its
                    // translation is the lower-left corner and its scaling the drawn width and
                    // height: after "cm 520 0 0 455 36 300" the image fills a 520 × 455 box at
                    // (36, 300).
                    Matrix m = getGraphicsState().getCurrentTransformationMatrix();
                    drawn.add(new Object[]{getResources().getXObject((COSName) operands.get(0)), new Rectangle2D.Float(
                            m.getTranslateX(), m.getTranslateY(), m.getScalingFactorX(), m.getScalingFactorY())});
                } else {
                    super.processOperator(operator, operands);
                }
            }
        };
        engine.processPage(page);
        return drawn;
    }

    /** Checks that every page's images lie on the page and none covers another; returns them per page. */
    private static List<List<Object[]>> pages(PDDocument document) throws IOException {
        List<List<Object[]>> pages = new ArrayList<>();
        for (PDPage page : document.getPages()) {
            List<Object[]> drawn = images(page);
            for (int i = 0; i < drawn.size(); i++) {
                Rectangle2D r = (Rectangle2D) drawn.get(i)[1];
                // Every rectangle must lie inside the page's media box.
                assertTrue("off page: " + r, r.getMinX() >= 0 && r.getMaxX() <= page.getMediaBox().getWidth()
                        && r.getMinY() >= 0 && r.getMaxY() <= page.getMediaBox().getHeight());
                for (int j = 0; j < i; j++) {
                    Rectangle2D overlap = r.createIntersection((Rectangle2D) drawn.get(j)[1]);
                    // Each image is compared with all earlier ones on the page; overlaps under one
                    // unit wide or high pass, so images that only touch at an edge are accepted.
                    assertTrue("overlap: " + r, overlap.getWidth() < 1 || overlap.getHeight() < 1);
                }
            }
            pages.add(drawn);
        }
        return pages;
    }

    /**
     * Finds the first image on the page of exactly this pixel size, which tells the charts apart,
     * for example 520 × 455 for bar charts; returns null if none matches.
     */
    private static BufferedImage image(List<Object[]> page, int width, int height) throws IOException {
        for (Object[] drawn : page) {
            PDImageXObject image = (PDImageXObject) drawn[0];
            if (image.getWidth() == width && image.getHeight() == height) return image.getImage();
        }
        return null;
    }

    /** The month calendars drawn on a page. */
    private static List<BufferedImage> calendars(List<Object[]> page) throws IOException {
        List<BufferedImage> months = new ArrayList<>();
        for (Object[] drawn : page)
            if (((PDImageXObject) drawn[0]).getWidth() == 840) months.add(((PDImageXObject) drawn[0]).getImage());
        return months;
    }

    /** Heights of the bar chart's bars (runs of blue columns), highest first. */
    private static List<Integer> bars(BufferedImage chart) {
        int[] longest = new int[chart.getWidth()];
        for (int x = 0; x < chart.getWidth(); x++) {
            for (int y = 0, run = 0; y < chart.getHeight(); y++) {
                int rgb = chart.getRGB(x, y);
                // A pixel counts as blue when its blue channel exceeds its red by more than 40:
                // for 0x3366cc that is 204 − 51 = 153, while white gives 0 and breaks the run.
                run = (rgb & 0xff) - ((rgb >> 16) & 0xff) > 40 ? run + 1 : 0;
                longest[x] = Math.max(longest[x], run);
            }
        }
        List<Integer> heights = new ArrayList<>();
        // A bar starts where a column's longest run goes above 5 after one at 5 or less; stopping
        // 3 short of the end keeps x + 3 inside the image.
        for (int x = 1; x < longest.length - 3; x++)
            // Measured a few columns in from the bar's left edge, clear of the value written above it.
            if (longest[x] > 5 && longest[x - 1] <= 5) heights.add(longest[x + 3]);
        // Sorted tallest first, so the order of bars on the chart does not matter.
        Collections.sort(heights, Collections.reverseOrder());
        return heights;
    }

    /**
     * Compares ratios rather than pixels: with counts 3, 2, 1 the second and third bars must be
     * 0.667 and 0.333 of the tallest, each within 0.06; counts must be given highest first.
     */
    private static void assertBars(BufferedImage chart, int... counts) {
        List<Integer> heights = bars(chart);
        assertEquals(counts.length, heights.size());
        for (int i = 0; i < counts.length; i++)
            assertEquals((double) counts[i] / counts[0], (double) heights.get(i) / heights.get(0), 0.06);
    }

    /** Asserts the calendar cell of the day has the colour of the pain, or white for -1. */
    private void assertDay(BufferedImage calendar, int month, int day, int pain) {
        Calendar c = (Calendar) first.clone();
        c.add(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, 1);
        // Cell index is the weekday of the first (Sunday gives 0) plus day − 1: if the month
        // starts on a Wednesday, day 5 is cell 3 + 4 = 7, column 0 of row 1.
        int cell = c.get(Calendar.DAY_OF_WEEK) - 1 + day - 1;
        // The grid is read as six rows of 140 pixels at the image bottom; cell 7 is sampled at x
        // 60 and y height − 840 + 140 + 90, inside the cell.
        int rgb = calendar.getRGB(cell % 7 * 120 + 60, calendar.getHeight() - 6 * 140 + cell / 7 * 140 + 90);
        int expected = pain < 0 ? 0xffffff : CellDrawables.getPainColor(activity, pain);
        // Blue, green and red are compared one at a time, each within 12 of the expected colour.
        for (int shift = 0; shift <= 16; shift += 8)
            assertEquals("day " + day, (expected >> shift) & 0xff, (rgb >> shift) & 0xff, 12);
    }

    /** The content URI given to the viewer or mail app serves the report file. */
    private void assertServesThePdf(Uri uri) {
        // The authority must be the package name plus ".provider".
        assertEquals(activity.getPackageName() + ".provider", uri.getAuthority());
        // Querying the URI must report the report file's name and exact size, so it serves that
        // very file; the cursor closes with the try block.
        try (Cursor c = activity.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(pdf().getName(), c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(pdf().length(), c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    /** Copies the report to -Dreport.pdf.dir, when given, for viewing its pages. */
    private static void keep(File pdf, String name) throws IOException {
        // Nothing is copied unless the system property is set; an earlier copy of the same name is
        // replaced.
        String dir = System.getProperty("report.pdf.dir");
        if (dir != null) {
            new File(dir).mkdirs();
            Files.copy(pdf.toPath(), new File(dir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * All four sections are ticked and storage is granted before the tap, so no permission is
     * asked and the viewer opens; the mean of 19 hours over four entries, 4.75, is expected as
     * 4.8.
     */
    @Test
    public void createsTheReportOfTheChosenRangeAndOpensIt() throws Exception {
        start();
        choose(0, 1, 2, 3);
        // Granting before the tap lets the report start without the permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.reportCreatePdf).performClick();

        Intent view = awaitStarted(false);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The viewer is granted read access to the content URI.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertServesThePdf(view.getData());
        // 5, 3, 10 and 1 hours: the average duration keeps its decimal.
        assertEquals(4.8, summary().measurement.value, 0);
        keep(pdf(), "report.pdf");
        try (PDDocument document = PDDocument.load(pdf())) {
            // Calendar and summary; symptoms; triggers; medications; detailed summary; notes.
            List<List<Object[]>> pages = pages(document);
            assertEquals(6, pages.size());
            List<BufferedImage> months = calendars(pages.get(0));
            assertEquals(3, months.size());
            // Day 5 of month 0 has the colour of pain 7 and day 20, with nothing logged, stays
            // white.
            assertDay(months.get(0), 0, 5, 7);
            assertDay(months.get(0), 0, 20, -1);
            // Day 12 of month 1, which holds pains 4 and 9, takes the colour of 9.
            assertDay(months.get(1), 1, 12, 9);
            assertDay(months.get(2), 2, 3, 2);
            // Symptom bars: Nausea in 3 entries, Aura in 2 and Vomiting in 1.
            assertBars(image(pages.get(1), 520, 455), 3, 2, 1);
            // Trigger bars: Stress in 2 entries, Lack of sleep and Alcohol in 1 each.
            assertBars(image(pages.get(2), 520, 455), 2, 1, 1);
            // The medications page carries a 320 × 280 chart.
            assertNotNull(image(pages.get(3), 320, 280));
        }
    }

    /** The data that ReportFragment gave the generator for the last report. */
    private ReportData summary() throws ReflectiveOperationException {
        // Reads the private reportData field of the fragment shown in fragmentMain by reflection.
        Field data = ReportFragment.class.getDeclaredField("reportData");
        data.setAccessible(true);
        return (ReportData) data.get(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentMain));
    }

    @Test
    public void createsTheReportOfARangeWithNoMigraine() throws Exception {
        start();
        // The default range, this month, holds none of the logged migraines.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.reportCreatePdf).performClick();

        // Even with no entries in range the report is written and the viewer opened.
        assertEquals(Intent.ACTION_VIEW, awaitStarted(false).getAction());
        assertEquals(0, summary().entries.size());
        // With no entries there is no date for the dated value.
        assertNull(summary().datedValue.date);
        try (PDDocument document = PDDocument.load(pdf())) {
            assertTrue(document.getNumberOfPages() > 0);
        }
    }

    @Test
    public void reportHoldsOnlyTheChosenSectionsAndColoursSeverePain() throws Exception {
        start();
        // Triggers and Medications only; the calendar coloured by the highest pain or intake rating of a day.
        choose(1, 2);
        // With this flag set, a day's colour follows the highest of its pain and intake ratings.
        Preferences.putPreference(activity, "sevre_pain_flag", true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.reportCreatePdf).performClick();

        awaitStarted(false);
        try (PDDocument document = PDDocument.load(pdf())) {
            List<List<Object[]>> pages = pages(document);
            // Only the chosen sections are present, so there are four pages rather than six.
            assertEquals(4, pages.size());
            assertBars(image(pages.get(1), 520, 455), 2, 1, 1);
            assertNotNull(image(pages.get(2), 320, 280));
            // Day 3 of month 2 logged pain 2, but its intake was rated 5 after two hours, so the
            // cell takes the colour of 5.
            assertDay(calendars(pages.get(0)).get(2), 2, 3, 5);
        }
    }

    @Test
    public void mailsTheReportThenAsksYourDoctorAndCleansUpOnReturn() throws Exception {
        start();
        choose(0);
        // Storage was not granted, so tapping send asks for it instead of making the report.
        activity.findViewById(R.id.reportSendPdf).performClick();
        // The user allows storage when asked.
        ShadowActivity.PermissionsRequest ask = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, ask.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Granting and then delivering the result as allowed is what the user's tap on allow
        // produces.
        activity.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        // The chooser is started for a result, so it is read from the for-result queue.
        Intent chooser = awaitStarted(true);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent itself travels inside the chooser as EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertEquals(activity.getString(R.string.pdf_email_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body is the e-mail template rendered from HTML.
        assertEquals(AppUtils.fromHtml(AppUtils.readEmailTemplate(activity)).toString(),
                mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().startsWith("Hello,"));
        assertServesThePdf((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM));

        // A RESULT_OK from the chooser makes the screen show the ask-your-doctor ad in place of
        // the report.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentMain) instanceof AskYourDoctorAdFragment);
        assertNotNull(((ImageView) activity.findViewById(R.id.ad_image_view)).getDrawable());

        // Back returns to the report fragment and the report file is deleted.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentMain) instanceof ReportFragment);
        assertFalse(pdf().exists());
    }

    @Test
    public void refusesAnEndBeforeTheStartAndSendsADeniedUserToSettings() throws Exception {
        start();
        // The end, day 5, falls before the start, day 10, of the same month.
        pick(R.id.reportfragment_from, at(2, 10, 0));
        pick(R.id.reportfragment_to, at(2, 5, 0));
        activity.findViewById(R.id.reportCreatePdf).performClick();
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.alert_reports_date_error),
                ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        // The refusal leaves the create button enabled and asks for no permission.
        assertTrue(activity.findViewById(R.id.reportCreatePdf).isEnabled());
        assertNull(shadowOf(activity).getLastRequestedPermission());
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // A valid range, but the user refuses storage; the next tap offers the app's settings.
        pick(R.id.reportfragment_to, at(2, 20, 0));
        activity.findViewById(R.id.reportCreatePdf).performClick();
        ShadowActivity.PermissionsRequest ask = shadowOf(activity).getLastRequestedPermission();
        // This time the user denies storage.
        activity.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        activity.findViewById(R.id.reportCreatePdf).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(AppUtils.fromHtml(activity.getString(R.string.permission_pdf_setting)).toString(),
                ((TextView) settings.findViewById(android.R.id.message)).getText().toString());
        // Pops a queued permission-request intent so the next read reaches the intent the settings
        // button starts.
        assertEquals(PERMISSION_ASK, shadowOf(activity).getNextStartedActivity().getAction());
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(activity).getNextStartedActivity();
        // The settings button opens this app's details page in system settings.
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, open.getAction());
        // No report was made while storage was denied.
        assertFalse(pdf().exists());
    }

    @Test
    public void aPickerOpenWhileTheScreenIsRebuiltGivesItsDateToTheNewScreen() throws Exception {
        start();
        for (Date date : new Date[]{at(2, 20, 0), at(2, 25, 0)}) {
            // Opens the to row's picker, which the rebuild below must carry over.
            activity.findViewById(R.id.reportfragment_to).findViewById(R.id.registrationItemHeaderBg).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            if (date.equals(at(2, 25, 0))) {
                // The second time the app's process is restarted: the picker's class starts with no static state.
                for (Field field : BackupDatePickerFragment.class.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
            activity = home.recreate().get(); // the screen turns: activity and fragments are rebuilt
            shadowOf(Looper.getMainLooper()).idle();
            // The restored picker fragment is found by its "datePicker" tag; its dialog is the
            // picker the user still sees.
            DatePickerDialog picker = (DatePickerDialog) ((BackupDatePickerFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag("datePicker")).getDialog();
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The rebuilt screen's to row must show the date set in the carried-over picker, in
            // both rounds.
            assertEquals(AppUtils.formatDate(date), ((TextView) activity.findViewById(R.id.reportfragment_to)
                    .findViewById(R.id.registrationItemRightColumnText)).getText().toString());
        }
    }
}
