/*
 * Opens CalendarPagerFragment over three seeded headaches and checks its list page and its weekly
 * graph page, including week navigation and opening an entry from the list. A second test draws
 * GraphView straight to a bitmap under native graphics to check that the two bars of one day
 * differ in colour. The page helper finds a page by type among the pager's child fragments, so a
 * page is reachable whichever one is showing.
 */
package com.pelletix.us.migraineediary.unopened;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.pelletix.us.migraineediary.R;
import com.pelletix.us.migraineediary.custom.GraphView;
import com.pelletix.us.migraineediary.custom.registration.SublistView;
import com.pelletix.us.migraineediary.fragments.CalendarPagerFragment;
import com.pelletix.us.migraineediary.fragments.HeadacheCalendarListFragment;
import com.pelletix.us.migraineediary.fragments.HeadacheGraphFragment;
import com.pelletix.us.migraineediary.fragments.PainDetailsFragment;
import com.pelletix.us.migraineediary.model.DiaryEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/** J76: the calendar pager with its list and weekly graph pages. */
@RunWith(RobolectricTestRunner.class)
public class CalendarPagerTest extends ScreenTest {

    @Test
    public void listAndWeeklyGraphPages() {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        // One second past midnight today, then the same time one week back, then that date two
        // years earlier; each headache call uses the moved date.
        day.set(Calendar.SECOND, 1);
        // The number becomes the entry's hours, as the totals of 3 and 5 below show.
        DiaryEntry today = headache(day.getTime(), 3);
        day.add(Calendar.DAY_OF_MONTH, -7);
        headache(day.getTime(), 5);
        day.add(Calendar.YEAR, -2);
        headache(day.getTime(), 4);

        CalendarPagerFragment pager = open(new CalendarPagerFragment(), null);
        // A full second lets the pager create its pages.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ViewPager pages = (ViewPager) pager.getView().findViewById(R.id.pager);
        // The pager opens on its second page; page 0's title is the list title in upper case.
        assertEquals(1, pages.getCurrentItem());
        assertEquals(context.getString(R.string.fragment_calendar_pager_list).toUpperCase(),
                pages.getAdapter().getPageTitle(0).toString());

        View graph = page(pager, HeadacheGraphFragment.class).getView();
        // This week has one 3-hour headache. One week back shows the 5-hour one, and two steps
        // forward from there reach next week, which has none.
        assertEquals("1", text(graph, R.id.numberOfRegisteredHeadaches));
        assertEquals("3", text(graph, R.id.totalHeadacheHours));
        graph.findViewById(R.id.calendarPrevMonth).performClick();
        assertEquals("5", text(graph, R.id.totalHeadacheHours));
        graph.findViewById(R.id.calendarNextMonth).performClick();
        graph.findViewById(R.id.calendarNextMonth).performClick();
        assertEquals("0", text(graph, R.id.numberOfRegisteredHeadaches));

        ListView list = (ListView) page(pager, HeadacheCalendarListFragment.class).getView()
                .findViewById(R.id.calendarListView);
        // Only two of the three entries are listed; the two-year-old one is not.
        assertEquals(2, list.getAdapter().getCount());
        // The row view is built from the adapter, so the tap works whether or not the list has
        // been laid out.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        idle();
        assertTrue(current() instanceof PainDetailsFragment);
        // Row 0 is today's entry, matched by its score.
        assertEquals(today.score, app.getCurrentEntry().score);
        // The editor shows the tapped entry, not a new one.
        assertEquals(context.getString(R.string.duration_hours, 3),
                ((SublistView) current().getView().findViewById(R.id.painDetails_duration_of_migraine)).getCounterValue());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void weeklyGraphDrawsPainAndAfterTreatmentBarsInTwoColours() {
        DiaryEntry sunday = new DiaryEntry();
        Calendar week = Calendar.getInstance();
        // Sunday of the current week, with start and end minutes both 8.
        week.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        sunday.date = week.getTime();
        sunday.startMinute = 8;
        sunday.endMinute = 8;
        GraphView graph = new GraphView(context, null);
        graph.setWeekData(week, new ArrayList<>(Collections.singletonList(sunday)), null);
        // 440 x 240: each bar is 20 px wide (pain at x 30-50, after treatment at 50-70) and ends at the zero line, y 200.
        graph.layout(0, 0, 440, 240);
        Bitmap bitmap = Bitmap.createBitmap(440, 240, Bitmap.Config.ARGB_8888);
        graph.draw(new Canvas(bitmap));
        // Pixels inside the after-treatment bar at x 60 and the pain bar at x 40, at y 190 just
        // above the zero line, must differ. Native mode is needed so that the draw yields real
        // pixels.
        assertNotEquals(bitmap.getPixel(60, 190), bitmap.getPixel(40, 190));
    }

    private static Fragment page(CalendarPagerFragment pager, Class<? extends Fragment> type) {
        // Returns the first child fragment of the given type and fails with the type's name when
        // no page of that type exists.
        for (Fragment f : pager.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }
}
