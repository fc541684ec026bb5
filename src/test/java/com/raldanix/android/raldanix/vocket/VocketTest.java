/*
 * Robolectric tests of the vocabulary screens: the word list, its side index of letters, the
 * search box and the pager of word meanings. Each test logs in, opens "Vocabulary" from home and
 * works through `VocketMain` and `VocketDetailPager`. The helper `touch` sends a down event at a
 * given height on the side index. `meanings` gathers the HTML loaded into every `WebView` on a
 * screen, so a meaning can be checked without rendering.
 */
package com.raldanix.android.raldanix.vocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.raldanix.android.raldanix.Device;
import com.raldanix.android.raldanix.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/** The vocabulary, its A-Z list, the search and the meaning of a word. */
@RunWith(RobolectricTestRunner.class)
public class VocketTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // The server is kept so the second test can count requests and show the list is not
        // fetched twice.
        server = Device.prepare();
    }

    @Test
    public void aWordOfTheListShowsItsMeaningAndTheNextWordIsASwipeAway() throws Exception {
        Activity home = Device.login("asha", "asha@123");
        VocketMain words = (VocketMain) Device.open(home, "Vocabulary");
        ListView list = words.findViewById(android.R.id.list);
        // The full list has 26 rows; the same count must come back after the search is cleared.
        assertEquals(26, list.getAdapter().getCount());
        LinearLayout index = words.findViewById(R.id.sideIndex);
        assertEquals("C", ((TextView) index.getChildAt(3)).getText().toString());
        // With labels of equal height, 3.5 slots down is the middle of child 3, the "C" label
        // checked above.
        touch(index, index.getHeight() * 3.5f / index.getChildCount());
        Device.settle();
        Device.clickInRow(list, R.id.row, "Candid");
        VocketDetailPager pager = (VocketDetailPager) Device.follow(words);
        assertTrue(meanings(pager).contains("truthful and straightforward"));
        ((ViewPager) pager.findViewById(R.id.vpVocket)).setCurrentItem(6);
        Device.settle();
        assertTrue(meanings(pager).contains("having or showing care in one's work"));
        // turned, the screen shows the same word again and the next swipe still finds its meaning
        Activity turned = Device.rotate(pager);
        assertTrue(meanings(turned).contains("having or showing care in one's work"));
        ((ViewPager) turned.findViewById(R.id.vpVocket)).setCurrentItem(7);
        Device.settle();
        assertTrue(meanings(turned).contains("lasting for a very short time"));
    }

    @Test
    public void theSearchNarrowsTheListAndTheListIsKeptForTheDay() throws Exception {
        Activity home = Device.login("asha", "asha@123");
        VocketMain words = (VocketMain) Device.open(home, "Vocabulary");
        ListView list = words.findViewById(android.R.id.list);
        // "ENT" finds "Benevolent", so the search matches without regard to case.
        Device.type(words, R.id.search_view, "ENT");
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Benevolent", ((AlphabetHandler) list.getAdapter().getItem(0)).getWord());
        // While a search filters the list, the side index is hidden.
        assertEquals(View.GONE, words.findViewById(R.id.sideIndex).getVisibility());
        Device.type(words, R.id.search_view, "xyz");
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(Device.screenText(words).contains("No item found"));
        // Clearing the search brings back the full list and the side index.
        Device.click(words, R.id.clear_all);
        assertEquals(26, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, words.findViewById(R.id.sideIndex).getVisibility());

        // The request count before reopening; an equal count after shows the list came from what
        // was kept.
        int asked = server.requests().size();
        VocketMain again = (VocketMain) Device.open(home, "Vocabulary");
        assertEquals(26, ((ListView) again.findViewById(android.R.id.list)).getAdapter().getCount());
        assertEquals(asked, server.requests().size());
    }

    /** On a short screen the side index shows every fourth letter and a touch on one jumps to it. */
    @Test
    @Config(qualifiers = "h200dp")
    public void onAShortScreenTheSideIndexJumpsToTheTouchedLetter() throws Exception {
        Activity home = Device.login("asha", "asha@123");
        VocketMain words = (VocketMain) Device.open(home, "Vocabulary");
        ListView list = words.findViewById(android.R.id.list);
        LinearLayout index = words.findViewById(R.id.sideIndex);
        assertEquals("D", ((TextView) index.getChildAt(1)).getText().toString());
        // 1.5 slots down is the middle of child 1, the "D" label on this short screen.
        touch(index, index.getHeight() * 1.5f / index.getChildCount());
        Device.settle();
        // After the jump the first visible row is the "D" entry itself.
        assertEquals("D", ((AlphabetHandler) list.getAdapter().getItem(list.getFirstVisiblePosition())).getWord());
        // The touched label takes this highlight colour.
        assertEquals(0xFF1565C0, ((TextView) index.getChildAt(1)).getCurrentTextColor());
    }

    private static void touch(View v, float y) {
        long now = SystemClock.uptimeMillis();
        // Only a down event is sent, with no matching up; the index must jump on the down alone.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, y, 0);
        v.dispatchTouchEvent(down);
        // The event is recycled once dispatched, because `MotionEvent.obtain` takes it from a
        // pool.
        down.recycle();
    }

    /** The meanings loaded into the word pages' web views. */
    private static String meanings(Activity a) {
        // Every web view under the decor view is read, so the pages the pager keeps beside the
        // current one are included too. A `contains` check passes if any of them holds the text.
        List<String> out = new ArrayList<>();
        collect(a.getWindow().getDecorView(), out);
        return String.join(" | ", out);
    }

    private static void collect(View v, List<String> out) {
        // Web views that never had `loadDataWithBaseURL` called are skipped.
        if (v instanceof WebView && shadowOf((WebView) v).getLastLoadDataWithBaseURL() != null) {
            out.add(shadowOf((WebView) v).getLastLoadDataWithBaseURL().data);
        }
        if (v instanceof ViewGroup) {
            // The tree is walked depth first, so web views appear in the order of their layout.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
