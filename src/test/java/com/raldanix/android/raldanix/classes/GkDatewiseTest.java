/*
 * Covers the GK screens for one post and for a single day. A post opened from the list shows in a
 * web view titled with its category, its share button wraps a link in a chooser, and view more
 * lists the other updates of the post's heading. The date screen moves by arrow buttons and a date
 * picker and reloads its list for each day. It empties the list and shows a dialog on a day with
 * no updates, and it reports a failed load when the stored domain cannot be reached.
 */
package com.raldanix.android.raldanix.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.raldanix.android.raldanix.Device;
import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.utils.SharedPrefManager;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** One GK post, shared, and the updates of its heading or of a date. */
@RunWith(RobolectricTestRunner.class)
public class GkDatewiseTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Device.prepare();
    }

    @Test
    public void aPostIsSharedAndViewMoreListsItsHeadingsUpdates() throws Exception {
        Activity home = Device.login("asha", "asha@123");
        GkUpdatesNew1 list = (GkUpdatesNew1) Device.open(home, "GK Updates List");
        ((RecyclerView) list.findViewById(R.id.common_list)).getChildAt(1).performClick();
        GkDailyPost post = (GkDailyPost) Device.follow(list);
        assertEquals("National", post.getSupportActionBar().getTitle());
        assertTrue(shadowOf((WebView) post.findViewById(R.id.daily_post)).getLastLoadDataWithBaseURL().data
                .contains("25,000 villages"));
        Device.click(post, R.id.share_friends);
        // The share button starts a chooser, so the text intent is read from the EXTRA_INTENT
        // inside it.
        Intent share = shadowOf(post).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("/gk-updates/post.php?id=101&src=app"));

        Device.click(post, R.id.view_more);
        // view more finishes the post screen and starts the heading list in its place.
        assertTrue(post.isFinishing());
        GkUpdatesDatewise heading = (GkUpdatesDatewise) Device.follow(post);
        String all = Device.screenText(heading);
        // Each row reads heading, a letter and the title joined by the screen text helper; the
        // absent G20 item shows the list is limited to the post's heading.
        assertTrue(all, all.contains("National | C | Cabinet clears new scheme for rural roads")
                && all.contains("New high court judges take oath") && !all.contains("G20 summit"));
        RecyclerView rows = heading.findViewById(R.id.common_list);
        // The last row is an older update of the same heading, whose post text differs from the
        // first.
        rows.getChildAt(rows.getChildCount() - 1).performClick();
        GkDailyPost older = (GkDailyPost) Device.follow(heading);
        assertTrue(shadowOf((WebView) older.findViewById(R.id.daily_post)).getLastLoadDataWithBaseURL().data
                .contains("indigenous technologies"));
    }

    @Test
    public void theUpdatesOfADateFollowTheArrowsAndThePickerAndSayWhenThereAreNone() throws Exception {
        Activity home = Device.login("asha", "asha@123");
        GkUpdatesDatewise byDate = (GkUpdatesDatewise) Device.open(home, "GK Updates by Date");
        // The screen opens on today's updates, and prev_date steps back to the previous day with
        // posts.
        assertTrue(Device.screenText(byDate).contains("RBI keeps the repo rate unchanged at 6.5%"));
        Device.click(byDate, R.id.prev_date);
        assertTrue(Device.screenText(byDate).contains("G20 summit adopts a joint declaration"));

        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -4);
        // pickDate takes a month counted from 1, so Calendar's zero-based month is raised by one;
        // the picked day is four days back.
        Device.pickDate(byDate.findViewById(R.id.current_date), c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
        String picked = Device.screenText(byDate);
        assertTrue(picked, picked.contains("GST collections rise 11% in the quarter")
                && picked.endsWith(GkUpdatesTest.day(4)));

        Device.click(byDate, R.id.next_date);
        // One day forward from four days back is three days back, which has no updates, so the
        // message names that date.
        assertTrue(Device.screenText(byDate).contains("No GK updates for " + GkUpdatesTest.day(3)));
        // The empty-day message comes in a dialog, dismissed before the list is checked.
        ShadowDialog.getLatestDialog().dismiss();
        // the earlier day's rows are gone from the list
        RecyclerView rows = byDate.findViewById(R.id.common_list);
        String none = Device.screenText(byDate);
        // The rows of the earlier day are removed, not left behind under the empty message.
        assertTrue(none, !none.contains("GST collections") && rows.getChildCount() == 0);

        // the server can't be reached: the failed load says so
        SharedPrefManager.setPrefVal(byDate, "domain2", "https://unreachable.edu-portal.example");
        // With the domain2 preference pointing at a host that cannot be reached, this next load
        // fails.
        Device.click(byDate, R.id.next_date);
        assertTrue(Device.screenText(byDate).contains("Something went wrong. Please try later"));
    }
}
