/*
 * Ignores fling speed. Only the sign of the velocity along the scroll axis matters: positive gives
 * current + 1, negative gives current - 1, and zero stays put. The result is then clamped to the
 * item range. NO_POSITION is returned when the layout manager cannot give scroll vectors or no
 * view is currently snapped.
 */
package com.raldanix.android.raldanix.customViews;

import android.view.View;

import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A LinearSnapHelper that moves at most one item per fling: the target is the item next to the
 * one currently snapped, in the fling's direction.
 */
public class SnapHelperOneByOne extends LinearSnapHelper {

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        if (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)) {
            return RecyclerView.NO_POSITION;
        }
        View currentView = findSnapView(layoutManager);
        if (currentView == null) {
            return RecyclerView.NO_POSITION;
        }
        int currentPosition = layoutManager.getPosition(currentView);
        if (currentPosition == RecyclerView.NO_POSITION) {
            return RecyclerView.NO_POSITION;
        }
        // A horizontal list uses the X velocity and a vertical list uses the Y velocity.
        int velocity = layoutManager.canScrollHorizontally() ? velocityX : velocityY;
        int targetPosition = currentPosition;
        if (velocity > 0) {
            targetPosition++;
        } else if (velocity < 0) {
            targetPosition--;
        }
        // For example, with 5 items and item 4 snapped, a forward fling gives 5, which is clamped
        // back to 4.
        int lastPosition = layoutManager.getItemCount() - 1;
        if (targetPosition > lastPosition) {
            targetPosition = lastPosition;
        }
        if (targetPosition < 0) {
            targetPosition = 0;
        }
        return targetPosition;
    }
}
