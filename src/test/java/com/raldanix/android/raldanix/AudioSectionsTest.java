/*
 * Robolectric tests of the audio screen reached from a book code. They cover sections that must be
 * heard in order, a section played part by part, the solution unlock that follows, transcripts,
 * and a video section. setUp registers each audio clip's length with ShadowMediaPlayer, so
 * playback can finish. Time is moved on through the main looper, so every play step is a fixed
 * jump of the clock. openAudio returns the details screen as well as the audio screen, which lets
 * a test go back and check what the audio unlocked.
 */
package com.raldanix.android.raldanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.raldanix.android.raldanix.barCodeScanDetail.BarcodeAudio;
import com.raldanix.android.raldanix.barCodeScanDetail.BarcodeAudioDetail;
import com.raldanix.android.raldanix.barcodemodule.BarcodeBook;
import com.raldanix.android.raldanix.classes.VideoPlayerExo;
import com.raldanix.android.raldanix.test_solution.BookSolution;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Audio and video sections, heard in order, their parts, and the transcripts. */
@RunWith(RobolectricTestRunner.class)
public class AudioSectionsTest {
    /**
     * Clip names are appended to this base, and the resulting URL must match what the app plays
     * exactly, or the shadow player has no media info for it.
     */
    private static final String FILES = "https://www.edu-portal.example/files/";

    @Before
    public void setUp() throws Exception {
        Device.prepare();
        // the device's media player knows the length of each clip
        for (String clip : new String[]{"book-talk-1.mp3", "book-listening.mp3"}) {
            // MediaInfo(3000, 50) gives each clip 3000 ms of playback after a 50 ms preparation
            // delay. A play(3200) therefore covers 50 + 3000 ms with 150 ms to spare.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FILES + clip), new ShadowMediaPlayer.MediaInfo(3000, 50));
        }
    }

    /** Opens the audio of a code from the home screen's Book Code; returns {details, audio}. */
    private static Activity[] openAudio(String code) throws Exception {
        // The route runs from login through the home tile, the book screen, the typed code and the
        // search, to the details screen, whose audio tile opens the audio list.
        Activity home = Device.login("asha", "asha@123");
        Device.clickText(home, "Book Code");
        BarcodeBook book = Device.reach(home, BarcodeBook.class);
        Device.type(book, R.id.ed_test_id, code);
        Device.click(book, R.id.btn_search_sol);
        Activity details = Device.follow(book);
        Device.click(details, R.id.audio_layer);
        return new Activity[]{details, Device.follow(details)};
    }

    private static void tapRow(Activity a, int list, int position) {
        RecyclerView rows = a.findViewById(list);
        // findViewHolderForAdapterPosition returns null for a row not yet laid out, which fails
        // here. performClick is true only if a click listener ran, so a row without one fails the
        // assertion.
        assertTrue(rows.findViewHolderForAdapterPosition(position).itemView.performClick());
        Device.settle();
    }

    /** Lets the clip that is playing run for this long. */
    private static void play(long ms) {
        // idleFor moves the main looper's clock forward, so the player's completion callback runs
        // once the clip's length has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        Device.settle();
    }

    @Test
    public void sectionsPlayOnceInOrderPartByPartAndThenUnlockTheSolution() throws Exception {
        Activity[] screens = openAudio("LS-302");
        Activity details = screens[0], audio = screens[1];
        assertTrue(audio instanceof BarcodeAudio);
        // Tapping the second section before the first has been heard is refused with the
        // sequential-play message.
        tapRow(audio, R.id.audio_recycler, 1);
        assertTrue(Device.screenText(audio).contains("The section can only be played sequentially."));
        Device.press("ok");
        tapRow(audio, R.id.audio_recycler, 0);
        // The first clip finishes within this jump, and its row then shows it as listened.
        play(3200);
        assertTrue(Device.screenText(audio), Device.screenText(audio).contains("Listened"));
        // A section that has already been heard cannot be played again.
        tapRow(audio, R.id.audio_recycler, 0);
        assertTrue(Device.screenText(audio).contains("You have already listened this section"));
        Device.press("OK");

        // Once the first section has been heard, the second section opens its own parts screen
        // instead of playing in the list.
        tapRow(audio, R.id.audio_recycler, 1);
        Activity parts = Device.follow(audio);
        assertTrue(parts instanceof BarcodeAudioDetail);
        Device.press("Yes");
        play(5200);
        tapRow(parts, R.id.rec_quesList, 1);
        play(5200);
        // After a part ends, the screen asks before moving on; answering Yes plays the next part.
        assertTrue(Device.screenText(parts).contains("Do you want to continue to the next part?"));
        Device.press("Yes");
        play(5200);
        tapRow(parts, R.id.rec_quesList, 3);
        play(5200);
        // After the last part the screen reports the section complete, and OK finishes it.
        assertTrue(Device.screenText(parts).contains("Section completed, Move to next section?"));
        Device.press("OK");
        assertTrue(parts.isFinishing());

        // Returning from the finished parts screen is what makes the audio list report the book
        // solution as unlocked.
        Device.returnTo(audio, parts);
        assertTrue(Device.screenText(audio).contains("The book solution is now unlocked."));
        Device.press("OK");
        audio.onBackPressed();
        Device.returnTo(details, audio);
        // The book solution tile, refused for this code until every section is heard, now opens
        // BookSolution.
        Device.click(details, R.id.book_sol_layer);
        Activity solution = Device.follow(details);
        assertTrue(solution instanceof BookSolution);
        assertTrue(Device.screenText(solution).contains("Listening Skills: Unit 1"));
    }

    @Test
    public void aSectionsTranscriptOpensOnceItsAudioOrVideoHasPlayed() throws Exception {
        Activity audio = openAudio("QB-701")[1];
        // Before anything has played, no row offers a transcript.
        assertTrue(!Device.screenText(audio).contains("Transcript"));
        tapRow(audio, R.id.audio_recycler, 0);
        play(3200);
        Device.clickText(audio, "Transcript");
        WebView transcript = audio.findViewById(R.id.transcript_web);
        assertEquals(View.VISIBLE, transcript.getVisibility());
        assertTrue(shadowOf(transcript).getLastLoadData().data.contains("Squares of numbers up to 20"));
        // Back first closes the transcript web view and shows the list again, rather than leaving
        // the screen.
        audio.onBackPressed();
        assertEquals(View.VISIBLE, audio.findViewById(R.id.audio_recycler).getVisibility());

        tapRow(audio, R.id.audio_recycler, 1);
        Activity video = Device.follow(audio);
        assertTrue(video instanceof VideoPlayerExo);
        VideoView view = video.findViewById(R.id.video_view);
        assertEquals(FILES + "book-examples.mp4", shadowOf(view).getVideoURIString());
        // the device's player plays the video to its end
        shadowOf(view).getOnCompletionListener().onCompletion(null);
        Device.returnTo(audio, video);
        RecyclerView rows = audio.findViewById(R.id.audio_recycler);
        View second = rows.findViewHolderForAdapterPosition(1).itemView;
        // The second row's menu icon shows only after its video has been played to the end.
        assertEquals(View.VISIBLE, second.findViewById(R.id.menu_icon).getVisibility());
    }
}
