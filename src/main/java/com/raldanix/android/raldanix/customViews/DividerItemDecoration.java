/*
 * getItemOffsets reserves space above each row equal to the drawable's intrinsic height.
 * onDrawOver then paints the drawable into that space above each attached child, and can add one
 * more below the last attached child. Both methods skip adapter position 0 unless the first
 * divider is enabled, and both do nothing when the drawable is null.
 */
package com.raldanix.android.raldanix.customViews;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a drawable between the rows of a vertical list, optionally above the first and below the
 * last row too.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable mDivider;
    private final boolean mShowFirstDivider;
    private final boolean mShowLastDivider;

    public DividerItemDecoration(Drawable divider, boolean showFirstDivider, boolean showLastDivider) {
        mDivider = divider;
        mShowFirstDivider = showFirstDivider;
        mShowLastDivider = showLastDivider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (mDivider == null) return;
        int position = parent.getChildAdapterPosition(view);
        // "< 1" also covers NO_POSITION (-1), which is what a view that is being removed reports.
        if (position < 1 && !mShowFirstDivider) return;
        // For example, a 2px drawable pushes each row 2px down, opening the gap that onDrawOver
        // fills.
        outRect.top = mDivider.getIntrinsicHeight();
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) return;
        int childCount = parent.getChildCount();
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int height = mDivider.getIntrinsicHeight();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            if (!mShowFirstDivider && parent.getChildAdapterPosition(child) < 1) continue;
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider ends at the child's top edge minus its top margin. A child at top 100
            // with no margin and a 2px drawable gets bounds from 98 to 100.
            int bottom = child.getTop() - params.topMargin;
            mDivider.setBounds(left, bottom - height, right, bottom);
            mDivider.draw(c);
        }
        if (mShowLastDivider && childCount > 0) {
            // This is the last attached child, which is the adapter's last item only when the list
            // is scrolled to its end.
            View child = parent.getChildAt(childCount - 1);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int top = child.getBottom() + params.bottomMargin;
            mDivider.setBounds(left, top, right, top + height);
            mDivider.draw(c);
        }
    }
}
