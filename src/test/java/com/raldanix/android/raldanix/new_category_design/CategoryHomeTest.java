/*
 * Walks a category's home screen, reached from the home entry. It checks the header with the
 * rating, level tabs, price and free tests, and how switching level changes the sections, with an
 * empty level showing no error. A topic opens CategoryTestTab with tabs for tests, PDFs and
 * videos. A PDF is downloaded under the app's external path and opened with a view intent, a video
 * starts YouTubeVideoPlayer, and a test opens TestInfo. On the banners, a web-link banner opens
 * WebLinkNew, and tapping a pack banner saves that pack as the selected pack in preferences.
 */
package com.raldanix.android.raldanix.new_category_design;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.raldanix.android.raldanix.Device;
import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.classes.WebLinkNew;
import com.raldanix.android.raldanix.classes.YouTubeVideoPlayer;
import com.raldanix.android.raldanix.testplatform.TestInfo;
import com.raldanix.android.raldanix.utils.CommonUtilities;
import com.raldanix.android.raldanix.utils.SharedPrefManager;

import java.io.File;
import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** A category's home, its levels and topics, and a topic's tests, PDFs and videos. */
@RunWith(RobolectricTestRunner.class)
public class CategoryHomeTest {
    /**
     * Kept so the PDF test can count the file requests the server received.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Device.prepare();
    }

    /**
     * Logs in and opens the Banking Exams category from the home screen.
     */
    private static Activity bankingHome() throws Exception {
        Activity home = Device.login("asha", "asha@123");
        Device.clickText(home, "Banking Exams");
        return Device.follow(home);
    }

    @Test
    public void aTopicOpensItsTestsPdfsAndVideos() throws Exception {
        Activity category = bankingHome();
        String shown = Device.screenText(category);
        // The header shows the rating, the level tabs with a separator, the price, and the free
        // tests, each with its question count, minutes, and Take Test or Analysis.
        assertTrue(shown, shown.contains("Banking Exams | ★ 4.5") && shown.contains("Prelims | ● | Mains")
                && shown.contains("Rs 1499 a year") && shown.contains("Free Tests | Quant Practice 1 | 4 Que | 10 Min | Take Test")
                && shown.contains("Reasoning Practice 2 | 2 Que | 5 Min | Analysis"));

        Device.clickText(category, "Study Material");
        // Under Study Material, a topic's PDF count opens CategoryTestTab for that topic, with its
        // test, PDF and video counts as tabs.
        Device.clickText(category, "Pdf (1)");
        Activity topic = Device.follow(category);
        assertTrue(topic instanceof CategoryTestTab);
        shown = Device.screenText(topic);
        assertTrue(shown, shown.startsWith("Percentages | Tests (2) | Pdf (1) | Videos (2)") && shown.contains("Percentages: Short Notes"));

        // the first tap downloads the PDF and opens it, the second opens the stored copy
        Device.clickText(topic, "Percentages: Short Notes");
        // The first tap downloads the file and then starts a view intent with the PDF MIME type.
        Intent view = shadowOf(topic).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        File pdf = new File(CommonUtilities.externalPath(topic) + "5001/percentages-notes.pdf");
        // The saved file is as long as the server's data file, so it was written in full.
        assertEquals(new File("stubs/server/data/files/percentages-notes.pdf").length(), pdf.length());
        Device.clickText(topic, "Percentages: Short Notes");
        assertEquals("application/pdf", shadowOf(topic).getNextStartedActivity().getType());
        // Counts exact matches of the PDF path in the server's request log, after both taps.
        assertEquals(2, Collections.frequency(server.requests(), "/files/percentages-notes.pdf "));

        Device.clickText(topic, "Videos (2)");
        Device.clickText(topic, "Percentages in Ten Minutes");
        // A video row starts YouTubeVideoPlayer with the video's link in the video_link extra.
        Intent play = shadowOf(topic).getNextStartedActivity();
        assertEquals(YouTubeVideoPlayer.class.getName(), play.getComponent().getClassName());
        assertEquals("https://www.youtube.com/watch?v=pct10min", play.getStringExtra("video_link"));

        Device.clickText(topic, "Tests (2)");
        Device.clickInRow(topic, R.id.btn_action, "Profit and Loss Drill");
        Activity info = Device.follow(topic);
        assertTrue(info instanceof TestInfo);
        // The test row's btn_action opens TestInfo with that test's id as the test_id extra.
        assertEquals("714", info.getIntent().getStringExtra("test_id"));
    }

    @Test
    public void levelsSwitchAndBannersAct() throws Exception {
        Activity category = bankingHome();
        // a level without sub-categories shows its empty sections, not an error
        Device.clickText(category, "Interview");
        // The Interview level has no sub-categories. Its sections stay empty, with no error text
        // and none of Prelims' tests.
        String shown = Device.screenText(category);
        assertFalse(shown, shown.contains("Something went wrong") || shown.contains("Featured Tests")
                || shown.contains("Free Tests") || shown.contains("Quant Practice 1"));
        Device.clickText(category, "Mains");
        shown = Device.screenText(category);
        // Mains lists its own free test, then the Featured Tests and Mock Tests sections.
        assertTrue(shown, shown.contains("Free Tests | Banking Mock 1 | 4 Que | 20 Min | Take Test | Featured Tests | Mock Tests"));

        // the web-link banner opens its page; the pack banner is kept as the selected pack
        RecyclerView banners = category.findViewById(R.id.recycler_view_banner);
        // The first banner is a web link. Tapping it opens WebLinkNew, titled with the banner's
        // page name.
        banners.getChildAt(0).performClick();
        Device.settle();
        Activity page = Device.follow(category);
        assertTrue(page instanceof WebLinkNew);
        assertEquals("Exam Calendar 2027", page.getTitle().toString());
        Device.click(category, R.id.ib_right_slide);
        // Idling the main looper for two seconds lets the slide started by ib_right_slide finish
        // before the last banner is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        banners.getChildAt(banners.getChildCount() - 1).performClick();
        // The tapped pack is saved under selectedPacks as text that includes its name and price.
        String packs = SharedPrefManager.getPrefVal(category, "selectedPacks");
        assertTrue(packs, packs.contains("Banking Complete Pack") && packs.contains("499"));
    }
}
