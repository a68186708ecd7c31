package ru.quavinia.android.ui.common;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * LinearSnapHelper variant with its own target choice for LinearLayoutManager. Other managers fall
 * back to the superclass.
 */
public class StartSnapHelper extends LinearSnapHelper {

    private OrientationHelper verticalHelper;
    private OrientationHelper horizontalHelper;

    /**
     * Returns helper.a(target) minus helper.c().
     */
    private int distanceToCenter(View targetView, OrientationHelper helper) {
        final int childCenter = helper.a(targetView);
        final int containerCenter = helper.c();
        return childCenter - containerCenter;
    }

    private View findSnapView(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {

        if (layoutManager instanceof LinearLayoutManager) {

            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            int position = linearLayoutManager.n();
            // When q() equals the last index I()-1, no view is returned, so nothing snaps.
            boolean atEnd = linearLayoutManager.q() == layoutManager.I() - 1;

            if (position != RecyclerView.NO_POSITION) {
                if (atEnd) {
                    return null;
                }


                View currentView = layoutManager.c(position);

                // The current view is kept when helper.b() is positive and at least half of
                // helper.e(). Otherwise the next position is returned.
                if (helper.b(currentView) >= helper.e(currentView) / 2 && helper.b(currentView) > 0) {

                    return currentView;
                }

                if (linearLayoutManager.q() == layoutManager.I() - 1) {
                    return null;
                }
                return layoutManager.c(position + 1);
            }
        } else {
            return super.a(layoutManager);
        }

        return null;
    }

    /**
     * Built once from the first layout manager passed and reused afterwards. The vertical helper
     * works the same way.
     */
    private OrientationHelper getHorizontalHelper(RecyclerView.LayoutManager layoutManager) {
        if (horizontalHelper == null) {
            horizontalHelper = OrientationHelper.b(layoutManager);
        }
        return horizontalHelper;
    }

    private OrientationHelper getVerticalHelper(RecyclerView.LayoutManager layoutManager) {
        if (verticalHelper == null) {
            verticalHelper = OrientationHelper.a(layoutManager);
        }
        return verticalHelper;
    }

    @Override
    public View a(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof LinearLayoutManager) {
            return findSnapView(layoutManager, layoutManager.f() ? getVerticalHelper(layoutManager)
                    : getHorizontalHelper(layoutManager));
        }

        return super.a(layoutManager);
    }

    @Override
    public void a(RecyclerView recyclerView) throws IllegalStateException {
        super.a(recyclerView);
    }

    @Override
    public int[] a(RecyclerView.LayoutManager layoutManager, View targetView) {

        // out[0] is filled only when f() is true and out[1] only when g() is true. Each is
        // otherwise 0.
        int[] out = new int[2];

        if (layoutManager.f()) {
            out[0] = distanceToCenter(targetView, getVerticalHelper(layoutManager));
        } else {
            out[0] = 0;
        }

        if (layoutManager.g()) {
            out[1] = distanceToCenter(targetView, getHorizontalHelper(layoutManager));
        } else {
            out[1] = 0;
        }

        return out;
    }
}
