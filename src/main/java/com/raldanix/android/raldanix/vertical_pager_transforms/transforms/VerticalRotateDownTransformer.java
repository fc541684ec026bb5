package com.raldanix.android.raldanix.vertical_pager_transforms.transforms;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Page transformer for VerticalViewPagerNew: places each page above or below the current one (the
 * pager itself lays pages out side by side) and tilts a page as it moves away, rotating it about
 * its bottom edge for the page going up and about its top edge for the page coming from below.
 */
public class VerticalRotateDownTransformer implements ViewPager.PageTransformer {
    private static final float MAX_ROTATION = 20f;

    public VerticalRotateDownTransformer() {
    }

    @Override
    public void transformPage(View page, float position) {
        if (position < -1 || position > 1) {
            // Off screen.
            page.setAlpha(0);
            return;
        }
        page.setAlpha(1);
        int width = page.getWidth();
        int height = page.getHeight();
        // Cancel the horizontal slide and move the page vertically instead.
        page.setTranslationX(width * -position);
        page.setTranslationY(height * position);
        page.setPivotX(width * 0.5f);
        page.setPivotY(position < 0 ? height : 0);
        page.setRotationX(MAX_ROTATION * -position);
    }
}
