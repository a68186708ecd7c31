/*
 * Makes a LinearLayoutManager list snap so that an item's start lines up with the start padding,
 * instead of its center. findSnapView chooses the first visible item, or the next one when less
 * than half of it remains. calculateDistanceToFinalSnap turns that view into scroll distances,
 * using the cached OrientationHelper for the scrolling axis. Other layout managers fall back to
 * LinearSnapHelper.
 */
package ru.quavinia.android.ui.common;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class StartSnapHelper extends LinearSnapHelper {

    /**
     * Created on first use and then reused for every later call.
     */
    private OrientationHelper verticalHelper;
    private OrientationHelper horizontalHelper;

    /**
     * Returns helper.getDecoratedStart(target) minus helper.getStartAfterPadding().
     */
    private int distanceToCenter(View targetView, OrientationHelper helper) {
        final int childCenter = helper.getDecoratedStart(targetView);
        final int containerCenter = helper.getStartAfterPadding();
        return childCenter - containerCenter;
    }

    private View findSnapView(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {

        if (layoutManager instanceof LinearLayoutManager) {

            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            // NO_POSITION here, as for an empty list, ends at the final return null.
            int position = linearLayoutManager.findFirstVisibleItemPosition();
            // When findLastCompletelyVisibleItemPosition() equals the last index getItemCount()-1, no view is returned, so nothing snaps.
            boolean atEnd = linearLayoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1;

            if (position != RecyclerView.NO_POSITION) {
                if (atEnd) {
                    return null;
                }


                // Example: an item 200 px long whose decorated end is at 120 stays the snap target
                // (120 >= 100); with its end at 80, the item at position + 1 is chosen instead.
                View currentView = layoutManager.findViewByPosition(position);

                // The current view is kept when helper.getDecoratedEnd() is positive and at least half of
                // helper.getDecoratedMeasurement(). Otherwise the next position is returned.
                if (helper.getDecoratedEnd(currentView) >= helper.getDecoratedMeasurement(currentView) / 2 && helper.getDecoratedEnd(currentView) > 0) {

                    return currentView;
                }

                if (linearLayoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1) {
                    return null;
                }
                return layoutManager.findViewByPosition(position + 1);
            }
        } else {
            return super.findSnapView(layoutManager);
        }

        return null;
    }

    /**
     * Keeps a helper for the vertical axis; findSnapView and calculateDistanceToFinalSnap use it
     * when the list scrolls vertically.
     */
    private OrientationHelper getHorizontalHelper(RecyclerView.LayoutManager layoutManager) {
        if (horizontalHelper == null) {
            horizontalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }
        return horizontalHelper;
    }

    /**
     * Keeps a helper for the horizontal axis, used when the list scrolls horizontally.
     */
    private OrientationHelper getVerticalHelper(RecyclerView.LayoutManager layoutManager) {
        if (verticalHelper == null) {
            verticalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return verticalHelper;
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        // Only LinearLayoutManager gets start snapping, and canScrollHorizontally picks which axis
        // helper measures the views.
        if (layoutManager instanceof LinearLayoutManager) {
            return findSnapView(layoutManager, layoutManager.canScrollHorizontally() ? getVerticalHelper(layoutManager)
                    : getHorizontalHelper(layoutManager));
        }

        return super.findSnapView(layoutManager);
    }

    @Override
    public void attachToRecyclerView(RecyclerView recyclerView) throws IllegalStateException {
        super.attachToRecyclerView(recyclerView);
    }

    @Override
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {

        // out[0] is filled only when canScrollHorizontally() is true and out[1] only when canScrollVertically() is true. Each is
        // otherwise 0.
        int[] out = new int[2];

        if (layoutManager.canScrollHorizontally()) {
            // Example: a target whose decorated start is 150 px, with 16 px start padding, yields
            // 134, the scroll that puts its start on the padding edge.
            out[0] = distanceToCenter(targetView, getVerticalHelper(layoutManager));
        } else {
            out[0] = 0;
        }

        if (layoutManager.canScrollVertically()) {
            out[1] = distanceToCenter(targetView, getHorizontalHelper(layoutManager));
        } else {
            out[1] = 0;
        }

        return out;
    }
}
