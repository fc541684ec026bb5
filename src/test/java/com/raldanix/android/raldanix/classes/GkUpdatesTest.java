/*
 * Tests the GK updates of a day in two views: cards in a vertical pager, each with a share button,
 * and a recycler list with category headings whose rows open the post. The arrow buttons move a
 * day at a time across days with and without updates. next_date starts disabled on today,
 * prev_date is disabled at a picked date where the screen stops, and the date picker jumps to any
 * date. The day helper formats a date counted back from today the way the screens print it, and
 * the other GK test class reuses it.
 */
package com.raldanix.android.raldanix.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raldanix.android.raldanix.Device;
import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.vertical_pager_transforms.VerticalViewPagerNew;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** The GK updates of a day, as cards and as a list, and the day navigation. */
@RunWith(RobolectricTestRunner.class)
public class GkUpdatesTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Device.prepare();
    }

    @Test
    public void todaysUpdatesShowAsCardsToShareAndAsAListToOpen() throws Exception {
        Activity home = Device.login("asha", "asha@123");
        GkUpdatesNew cards = (GkUpdatesNew) Device.open(home, "GK Updates");
        VerticalViewPagerNew pager = cards.findViewById(R.id.viewpager);
        // Three cards, one per post the server dates today.
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(Device.screenText(cards).contains("Date : " + day(0)));
        // The third card, index 2, holds the post whose share text is checked.
        pager.setCurrentItem(2);
        Device.settle();
        Device.clickInRow(pager, R.id.share, "RBI keeps the repo rate unchanged at 6.5%");
        Intent share = shadowOf(cards).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The share link carries the post id and a source marker for the app.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT)
                .contains("https://www.edu-portal.example/gk-updates/post.php?id=103&src=app"));

        GkUpdatesNew1 list = (GkUpdatesNew1) Device.open(home, "GK Updates List");
        RecyclerView rows = list.findViewById(R.id.common_list);
        // Child 3 is a category heading row, so headings are interleaved with posts; child 4 is
        // the first post under it.
        assertEquals("Economy", ((TextView) rows.getChildAt(3).findViewById(R.id.categoryheading)).getText().toString());
        rows.getChildAt(4).performClick();
        GkDailyPost post = (GkDailyPost) Device.follow(list);
        assertEquals("Economy", post.getSupportActionBar().getTitle());
        assertTrue(shadowOf((WebView) post.findViewById(R.id.daily_post)).getLastLoadDataWithBaseURL().data
                .contains("Monetary Policy Committee"));
    }

    @Test
    public void theArrowsStepOverEmptyDaysDayByDayBetweenTheEarliestDateAndToday() throws Exception {
        Activity home = Device.login("asha", "asha@123");
        GkUpdatesNew1 list = (GkUpdatesNew1) Device.open(home, "GK Updates List");
        // next_date starts disabled because the list opens on today.
        assertFalse(list.findViewById(R.id.next_date).isEnabled());
        Device.click(list, R.id.prev_date);
        assertTrue(Device.screenText(list).contains("G20 summit adopts a joint declaration"));
        Device.click(list, R.id.prev_date);
        String empty = Device.screenText(list);
        // Two days back has no posts: the message names that date, and the date label at the end
        // shows it too.
        assertTrue(empty, empty.contains("No GK updates for " + day(2)) && empty.endsWith(day(2))
                && !empty.contains("G20 summit"));
        Device.click(list, R.id.prev_date);
        // Two more steps from two days back land on four days back, where older posts appear.
        Device.click(list, R.id.prev_date);
        String earlier = Device.screenText(list);
        assertTrue(earlier, earlier.contains("New high court judges take oath") && earlier.endsWith(day(4)));
        Device.click(list, R.id.next_date);
        // Each arrow moves exactly one day, so stepping forward from four days back lands on the
        // empty day three.
        assertTrue(Device.screenText(list).contains("No GK updates for " + day(3)));

        // Month is counted from 1 here; at this picked date prev_date is disabled while next_date
        // stays enabled.
        Device.pickDate(list.findViewById(R.id.current_date), 2014, 10, 25);
        assertTrue(Device.screenText(list).contains("No GK updates for Oct 25, 2014"));
        assertFalse(list.findViewById(R.id.prev_date).isEnabled());
        assertTrue(list.findViewById(R.id.next_date).isEnabled());
    }

    @Test
    public void anEmptyTodayOpensTheLastDayWithUpdatesAndTheCardsStepBackFromIt() throws Exception {
        // Removing every post with days_ago 0 from the store before login leaves today empty.
        JSONArray posts = server.store().obj("gk").getJSONArray("posts");
        // Counting down keeps the indexes still to be visited from shifting when an entry is
        // removed.
        for (int i = posts.length() - 1; i >= 0; i--) {
            if (posts.getJSONObject(i).getInt("days_ago") == 0) posts.remove(i);
        }
        Activity home = Device.login("asha", "asha@123");
        GkUpdatesNew cards = (GkUpdatesNew) Device.open(home, "GK Updates");
        VerticalViewPagerNew pager = cards.findViewById(R.id.viewpager);
        // With today empty the cards open on the latest day with posts, one day back, which has
        // two.
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(Device.screenText(cards).contains("Date : " + day(1)));
        // One step back from one day back reaches the empty day two.
        Device.click(cards, R.id.prev_date);
        String empty = Device.screenText(cards);
        assertTrue(empty, empty.contains("No GK updates for " + day(2)) && !empty.contains("G20 summit"));
        Device.click(cards, R.id.prev_date);
        Device.click(cards, R.id.prev_date);
        // Two further steps reach four days back, again with two cards.
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(Device.screenText(cards).contains("Date : " + day(4)));
    }

    /** The date the given number of days back, as the screens show it. */
    public static String day(int daysAgo) {
        Calendar c = Calendar.getInstance();
        // Subtracts from the current calendar date, so 0 gives today and 4 gives four days before
        // it.
        c.add(Calendar.DATE, -daysAgo);
        // The pattern gives an abbreviated month, a two-digit day and a four-digit year in the
        // default locale, so the 5th prints as 05.
        return new SimpleDateFormat("MMM dd, yyyy").format(c.getTime());
    }

}
