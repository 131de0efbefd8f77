/*
 * Robolectric tests that start Home through the shared helper, open the Info list and drive its
 * seven rows and the pages they open. Each test clicks views by id and lets the main looper run
 * through Home.idle. It then checks one of four things: the fragment in the main container, the
 * latest alert or toast, the URL a WebView loaded, or the next intent the activity started. The
 * setup clears FileProvider's static root cache before Home starts, so the PDF test resolves paths
 * in this test's own storage folder.
 */
package com.pelletix.us.migraineediary.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.pelletix.us.migraineediary.R;
import com.pelletix.us.migraineediary.activities.*;
import com.pelletix.us.migraineediary.fragments.*;
import com.pelletix.us.migraineediary.reminder.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Map;

/** Info, drawer row 4 of Home, and its pages (J64-J72). */
@RunWith(RobolectricTestRunner.class)
public class InfoTest {
    /**
     * The application context, used to read expected strings, arrays and assets and to grant
     * permissions through its shadow.
     */
    private Application app;
    /**
     * Home as Home.start leaves it, with the expiry notice already dismissed; every helper finds
     * its views here.
     */
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps the roots it read first in a static cache, while each test here has its own
        // external storage folder: each test starts as a fresh process would.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so reflection must lift the access check before
        // get(null) can read it.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        app = RuntimeEnvironment.getApplication();
        home = Home.start();
        // Each test therefore begins on the Info list.
        assertTrue(Home.openDrawerRow(home, 4) instanceof InfoFragment);
    }

    /**
     * The position is passed as both index and id, as the list's own click handler would get them;
     * Home.current idles the looper, so the fragment transaction is committed before the fragment
     * is read.
     */
    private Fragment openInfoRow(int position) {
        ((ListView) home.findViewById(R.id.info_listview)).performItemClick(null, position, position);
        return Home.current(home);
    }

    private void click(int id) {
        home.findViewById(id).performClick();
        Home.idle(0);
    }

    /**
     * Fails at once when the latest alert's message differs, so a press that follows can't land on
     * the wrong dialog.
     */
    private AlertDialog latestAlert(int message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(message), shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    private void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        Home.idle(0);
    }

    /**
     * getNextStartedActivity takes the intent off the shadow's queue, so a second call sees the
     * next one or null.
     */
    private void viewed(String url) {
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    @Test // J64
    public void eachOfTheSevenRowsOpensItsPageAndBackLeavesInfo() {
        ListView list = (ListView) home.findViewById(R.id.info_listview);
        // The adapter count must match the string array, which pins the positions that the pages
        // array below maps.
        assertEquals(app.getResources().getStringArray(R.array.infolist_array).length, list.getAdapter().getCount());
        // Rows 4 and 5 both open TermsPrivacyFragment; the last test tells them apart by the
        // selected tab.
        Class<?>[] pages = {FaqFragment.class, SavingsOfferFragment.class, PlaylistsFragment.class,
                StayConnectedFragment.class, TermsPrivacyFragment.class, TermsPrivacyFragment.class, AboutAppFragment.class};
        for (int i = 0; i < pages.length; i++) {
            assertEquals(pages[i], openInfoRow(i).getClass());
            // One back press must land on Info again, so each page has to sit directly above Info
            // on the back stack.
            home.onBackPressed();
            assertTrue(Home.current(home) instanceof InfoFragment);
        }
        // A key down and up pair on Info must lead to My Migraine rather than close Home.
        Home.pressBack(home);
        assertTrue(Home.current(home) instanceof MyMigraineFragment);
    }

    @Test // J65
    public void faqOpensOneAnswerAtATime() {
        openInfoRow(0);
        ExpandableListView faq = (ExpandableListView) home.findViewById(R.id.info_listview);
        String[] answers = app.getResources().getStringArray(R.array.answers);
        assertEquals(app.getResources().getStringArray(R.array.questions).length,
                faq.getExpandableListAdapter().getGroupCount());

        // With group 0 open, its answer sits at flat position 1, which is why the answer view is
        // read from getChildAt(1); this holds only while the list is scrolled to the top.
        clickGroup(faq, 0);
        assertTrue(faq.isGroupExpanded(0));
        TextView answer = (TextView) faq.getChildAt(1).findViewById(R.id.txt_childitem_info);
        // The answers are HTML, so the expected text goes through the same AppUtils.fromHtml
        // before the comparison.
        assertEquals(AppUtils.fromHtml(answers[0]).toString(), answer.getText().toString());

        clickGroup(faq, 1);
        assertTrue(faq.isGroupExpanded(1));
        // Opening a second group must collapse the first; clicking an open group again closes it.
        assertFalse(faq.isGroupExpanded(0));
        clickGroup(faq, 1);
        assertFalse(faq.isGroupExpanded(1));

        // Back from another screen rebuilds the FAQ's view, with each question once.
        Home.openDrawerRow(home, 4);
        home.onBackPressed();
        faq = (ExpandableListView) home.findViewById(R.id.info_listview);
        // A count above the array length would mean the rebuilt view added the questions a second
        // time.
        assertEquals(app.getResources().getStringArray(R.array.questions).length,
                faq.getExpandableListAdapter().getGroupCount());
    }

    private void clickGroup(ExpandableListView faq, int group) {
        // The group index becomes a flat list position, then a child index relative to the first
        // visible row; if group 0 is open with one answer, group 1 sits at flat 2 and, with the
        // list at the top, at child 2.
        int flat = faq.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        View row = faq.getChildAt(flat - faq.getFirstVisiblePosition());
        // Passing the row view and its own item id lets ExpandableListView treat the click as a
        // group click and toggle that group.
        faq.performItemClick(row, flat, faq.getItemIdAtPosition(flat));
        Home.idle(0);
    }

    @Test // J66, J72
    public void savingsOfferShowsItsPageAndItsOfferInTheInAppBrowser() {
        openInfoRow(1);
        WebView page = (WebView) home.findViewById(R.id.web_vw_isi_content);
        // The page content is a bundled asset file.
        assertEquals("file:///android_asset/savings_offer_isi_content.html", shadowOf(page).getLastLoadedUrl());
        click(R.id.tapHere_Button);
        // The offer opens in the app's own browser activity, with its address in the inAppUrl
        // extra.
        Intent offer = shadowOf(home).getNextStartedActivity();
        assertEquals(InAppAdBrowserActivity.class.getName(), offer.getComponent().getClassName());
        String url = offer.getStringExtra("inAppUrl");

        // The browser is built from the started intent, so it gets whatever URL the offer button
        // passed.
        InAppAdBrowserActivity browser = Robolectric.buildActivity(InAppAdBrowserActivity.class, offer).setup().get();
        WebView web = (WebView) browser.findViewById(R.id.ad_web_view);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The shadow WebView loads nothing, so the client callbacks are called by hand: page start
        // must show a loading dialog and put the address in the header, and page finish must hide
        // that dialog.
        client.onPageStarted(web, url, null);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertEquals(url, ((TextView) browser.findViewById(R.id.tv_web_url)).getText().toString());
        client.onPageFinished(web, url);
        assertFalse(loading.isShowing());

        browser.findViewById(R.id.btn_webView_close).performClick();
        assertTrue(browser.isFinishing());
    }

    @Test // J67
    public void offerTermsLeadThroughTheLeaveAppNoticeToTheOutsidePage() {
        openInfoRow(1);
        click(R.id.termsAndConditions_TextView);
        // The terms alert's negative button must lead on to the leave-app notice, and only that
        // notice's positive button starts the outside view intent.
        press(latestAlert(R.string.pfizer_term_conditions), AlertDialog.BUTTON_NEGATIVE);
        press(latestAlert(R.string.pfizer_leave_app), AlertDialog.BUTTON_POSITIVE);
        viewed("https://www.savings-offer.example/co-pay-card#tncinfo");
    }

    @Test // J68
    public void prescribingInformationIsCopiedFromAssetsAndOpenedOnceStorageIsAllowed() throws Exception {
        openInfoRow(1);
        click(R.id.Bottom_tv);
        // The tap first asks for write access to external storage; the test answers that request
        // by hand, with the same request code, through onRequestPermissionsResult.
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // Granting on the application shadow as well makes the app's later permission checks pass.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});

        // The PDF is copied from assets into a folder under external storage; matching its length
        // against available() on the asset stream checks that the whole file was copied.
        File pdf = new File(Environment.getExternalStorageDirectory(), "vendor/Migraine eDiary/Prescribing Information.pdf");
        try (InputStream asset = app.getAssets().open("Prescribing Information.pdf")) {
            assertEquals(asset.available(), pdf.length());
        }
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals("application/pdf", open.getType());
        // The file is shared through a FileProvider whose authority is the package name plus
        // .provider, which is why setUp clears the provider cache.
        assertEquals(app.getPackageName() + ".provider", open.getData().getAuthority());
    }

    @Test // J68 checks: storage refused for good, then no PDF viewer
    public void refusedStorageAndMissingViewerAreExplained() {
        openInfoRow(1);
        click(R.id.Bottom_tv);
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        // After the denial, the next tap must show the settings message instead of asking again.
        click(R.id.Bottom_tv);
        assertEquals(AppUtils.fromHtml(app.getString(R.string.permission_pdf_setting)).toString(),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // checkActivities(true) makes startActivity fail when nothing can handle the intent, so
        // the PDF view intent finds no viewer and the toast must explain that.
        shadowOf(app).checkActivities(true);
        click(R.id.Bottom_tv);
        assertEquals(app.getString(R.string.create_pdf_async_no_app), ShadowToast.getTextOfLatestToast());
    }

    @Test // J69
    public void playlistsOpenSpotifyOnlyAfterTheLeaveAppNotice() {
        openInfoRow(2);
        click(R.id.btn_visit_spotify);
        press(latestAlert(R.string.pfizer_leave_app), AlertDialog.BUTTON_NEGATIVE);
        // Negative on the notice must start nothing at all.
        assertNull(shadowOf(home).getNextStartedActivity());

        click(R.id.btn_visit_spotify);
        press(latestAlert(R.string.pfizer_leave_app), AlertDialog.BUTTON_POSITIVE);
        viewed("https://play.spotify.com/user/example_user");
    }

    @Test // J70
    public void stayConnectedOpensItsLink() {
        openInfoRow(3);
        click(R.id.btn_stay_connected);
        // The expected link is read from the same string resource the page uses.
        viewed(app.getString(R.string.stay_connected_url));
    }

    @Test // J71
    public void termsPrivacyAndAboutShowInsideHome() {
        openInfoRow(4);
        TabHost tabs = (TabHost) home.findViewById(android.R.id.tabhost);
        // Row 4 must open on the first tab, terms, and row 5 on the second, privacy. Each tab
        // holds its own WebView under the same webview id, so the lookup starts from the tab's
        // container.
        assertEquals(0, tabs.getCurrentTab());
        WebView terms = (WebView) home.findViewById(R.id.tab_1).findViewById(R.id.webview);
        assertEquals("file:///android_asset/TCP_html/terms_content.html", shadowOf(terms).getLastLoadedUrl());
        Home.pressBack(home);
        assertTrue(Home.current(home) instanceof InfoFragment);

        openInfoRow(5);
        tabs = (TabHost) home.findViewById(android.R.id.tabhost);
        assertEquals(1, tabs.getCurrentTab());
        WebView privacy = (WebView) home.findViewById(R.id.tab_2).findViewById(R.id.webview);
        assertEquals("file:///android_asset/TCP_html/privacy_content.html", shadowOf(privacy).getLastLoadedUrl());
        Home.pressBack(home);

        openInfoRow(6);
        // About is checked only through the action bar title it sets.
        assertEquals(app.getString(R.string.about_app_title), home.getActionBar().getTitle().toString());
    }
}
