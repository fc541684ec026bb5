package com.raldanix.android.raldanix.vertical_pager_transforms;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that pages vertically. Touch coordinates are swapped (x scaled from y and y from x)
 * before ViewPager sees them, so an upward swipe moves to the next page, and a page transformer
 * places each page above or below the current one instead of beside it. A transformer set later
 * with setPageTransformer replaces the default one and must do that placement itself (as the
 * transformers in the transforms package do).
 */
public class VerticalViewPagerNew extends ViewPager {

    public VerticalViewPagerNew(Context context) {
        super(context);
        init();
    }

    public VerticalViewPagerNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setPageTransformer(true, new VerticalPageTransformer());
        // The horizontal edge glow would show at the sides, which makes no sense when paging up and
        // down.
        setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    /**
     * Cancels ViewPager's horizontal slide and moves each page by its height instead.
     */
    private static class VerticalPageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            if (position < -1 || position > 1) {
                page.setAlpha(0);
            } else {
                page.setAlpha(1);
                page.setTranslationX(page.getWidth() * -position);
                page.setTranslationY(position * page.getHeight());
            }
        }
    }

    /**
     * Swaps the X and Y coordinates of the event, scaled to this view's size, so vertical movement
     * reads as horizontal movement to ViewPager. Before the first layout the size is 0 and the event
     * is left as it is.
     */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        if (width > 0 && height > 0) {
            float newX = (ev.getY() / height) * width;
            float newY = (ev.getX() / width) * height;
            ev.setLocation(newX, newY);
        }
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // Swapping twice restores the original coordinates for the page's own views (e.g. a
        // share button) when the pager does not take the event.
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(swapXY(ev));
    }
}
