/*
 * Opens the comment box screen from home and feeds its touch listener two synthetic release
 * events. The first is over the right compound drawable and the second is well left of it, and
 * only the first may be consumed.
 */
package com.raldanix.android.raldanix.classes;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.raldanix.android.raldanix.Demo;
import com.raldanix.android.raldanix.Device;
import com.raldanix.android.raldanix.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** From the home's comment box entry, a tap on the box's send drawable reaches Demo.editMotionResponse. */
@RunWith(RobolectricTestRunner.class)
public class CommentBoxTest {
    @Before
    public void setUp() throws Exception {
        Device.prepare();
    }

    private static MotionEvent up(float x) {
        // Down time, event time and meta state are 0 and y is 10, so only x differs between the
        // two taps.
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 10, 0);
    }

    @Test
    public void onlyATapOnTheSendDrawableIsTakenByTheCommentBox() throws Exception {
        Activity home = Device.login("asha", "asha@123");
        Device.clickText(home, "Comment Box");
        Demo demo = (Demo) Device.follow(home);
        EditText box = demo.findViewById(R.id.editComment);
        View.OnTouchListener touch = shadowOf(box).getOnTouchListener();
        // Index 2 of getCompoundDrawables is the right drawable, whose width sets where the taps
        // land.
        int drawable = box.getCompoundDrawables()[2].getBounds().width();
        assertTrue(drawable > 0);
        // Worked case: with a drawable 40 wide, this tap lands 20 left of the right edge, inside
        // it, and the next lands 80 left, outside it.
        assertTrue(touch.onTouch(box, up(box.getRight() - drawable / 2f)));
        assertFalse(touch.onTouch(box, up(box.getRight() - drawable * 2f)));
    }
}
