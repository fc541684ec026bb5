package com.raldanix.android.raldanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.VideoView;

import com.raldanix.android.raldanix.classes.VideoPlayer;
import com.raldanix.android.raldanix.test_solution.BarcodeBook;
import com.raldanix.android.raldanix.test_solution.BookSolution;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.StandInServer;

/** Book solutions, question by question, with language, video and audio. */
@RunWith(RobolectricTestRunner.class)
public class BookSolutionTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Device.prepare();
    }

    private static String page(Activity a) {
        WebView web = a.findViewById(R.id.web_view);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void aSolutionCodeOpensEachExplanationInEitherLanguageWithItsVideoAndAudio() throws Exception {
        Activity home = Device.login("asha", "asha@123");
        Device.clickText(home, "Scan Solution Code");
        BarcodeBook scan = Device.reach(home, BarcodeBook.class);
        Device.type(scan, R.id.ed_test_id, "EN-301");
        Device.click(scan, R.id.btn_search_sol);
        Activity solution = Device.follow(scan);
        assertTrue(solution instanceof BookSolution);
        assertTrue(Device.screenText(solution).contains("Quant Made Easy: Percentages"));
        Device.clickText(solution, "1");
        assertTrue(page(solution), page(solution).contains("Question 1") && page(solution).contains("20% of 150 = 150 x 20 / 100 = 30"));
        solution.findViewById(R.id.language).performClick();
        Device.settle();
        assertTrue(page(solution), page(solution).contains("प्रश्न 1") && page(solution).contains("150 का 20%"));

        Device.click(solution, R.id.video_fab);
        Activity video = Device.follow(solution);
        assertTrue(video instanceof VideoPlayer);
        assertEquals("https://www.edu-portal.example/files/book-explanation.mp4",
                shadowOf((VideoView) video.findViewById(R.id.VideoView)).getVideoPath());

        // the device's player knows the clip's length
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://www.edu-portal.example/files/book-talk-1.mp3"),
                new ShadowMediaPlayer.MediaInfo(4000, 0));
        ImageButton play = solution.findViewById(R.id.ButtonTestPlayPause);
        Device.click(solution, R.id.ButtonTestPlayPause);
        assertEquals(R.drawable.button_pause, shadowOf(play.getDrawable()).getCreatedFromResId());

        Device.click(solution, R.id.next_layer);
        assertTrue(page(solution), page(solution).contains("प्रश्न 2") && page(solution).contains("एक मूल्य 80 से 100"));
        assertEquals(R.drawable.button_play, shadowOf(play.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, solution.findViewById(R.id.audio_layer).getVisibility());
    }

    @Test
    public void aListedSolutionStepsThroughItsQuestionsAndStopsAtTheEnds() throws Exception {
        Device.login("asha", "asha@123");
        // what a test list row of a book solution test (test_type 6) starts
        Intent row = new Intent(RuntimeEnvironment.getApplication(), com.raldanix.android.raldanix.classes.BookSolution.class)
                .putExtra("data", "30101,30102,30103").putExtra("test_id", "301")
                .putExtra("test_name", "Quant Made Easy: Percentages").putExtra("lang", 1);
        Activity solution = Device.start(com.raldanix.android.raldanix.classes.BookSolution.class, row);
        assertEquals(View.GONE, solution.findViewById(R.id.language).getVisibility());
        Device.clickText(solution, "3");
        assertTrue(page(solution), page(solution).contains("Question 3") && page(solution).contains("50% of 200 is 100"));
        int asked = server.requests().size();
        Device.click(solution, R.id.next);
        assertEquals(asked, server.requests().size());
        Device.click(solution, R.id.back);
        Device.click(solution, R.id.back);
        Device.click(solution, R.id.back);
        assertTrue(page(solution), page(solution).contains("Question 1") && page(solution).contains("What is 20% of 150?"));
        assertEquals(asked + 2, server.requests().size());
        Device.click(solution, R.id.optionmenu);
        assertEquals(View.VISIBLE, solution.findViewById(R.id.question_container).getVisibility());
        // a number other than the current question's shows in the primary colour
        assertEquals(0xFF1565C0, ((TextView) Device.find(solution, "2")).getCurrentTextColor());
        Device.click(solution, R.id.close);
        assertEquals(View.GONE, solution.findViewById(R.id.question_container).getVisibility());
    }
}
