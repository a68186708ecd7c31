/*
 * Adds grid spacing so that every gap comes out equal: spacing across the span direction is split
 * between neighbours by span index, and spacing along the scroll direction goes on one side of
 * each item. It needs a GridLayoutManager, since item layout params are cast to
 * GridLayoutManager.LayoutParams. includeEdge adds outer spacing; in that mode includeInnerEdge
 * adds leading spacing before the first line and includeFarEdge adds trailing spacing to every
 * item.
 */
package ru.quavinia.android.ui.common;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacesItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;
    private final int totalSpanCount;
    private boolean includeEdge;
    private boolean includeFarEdge;
    private boolean includeInnerEdge;
    private int orientation;

    public GridSpacesItemDecoration(int spacing, int orientation, int totalSpanCount, boolean includeEdge, boolean includeInnerEdge) {
        this.spacing = spacing;
        this.orientation = orientation;
        this.totalSpanCount = totalSpanCount;
        this.includeEdge = includeEdge;
        this.includeInnerEdge = includeInnerEdge;

        // The shorter constructor always adds the trailing spacing that includeFarEdge controls.
        this.includeFarEdge = true;
    }


    public GridSpacesItemDecoration(int spacing, int orientation, int totalSpanCount, boolean includeEdge, boolean includeInnerEdge, boolean includeFarEdge) {
        this.spacing = spacing;
        this.orientation = orientation;
        this.totalSpanCount = totalSpanCount;
        this.includeEdge = includeEdge;
        this.includeInnerEdge = includeInnerEdge;
        this.includeFarEdge = includeFarEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Holders that are EmptySpacesView get no spacing at all.
        if (parent.getChildViewHolder(view) instanceof EmptySpacesView) {
            outRect.top = 0;
            outRect.bottom = 0;
            outRect.left = 0;
            outRect.right = 0;
            return;
        }

        GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        int position = parent.getChildAdapterPosition(view);
        int origSpacing = spacing;
        // Integer division. With spacing 30, totalSpanCount 3 and params.getSpanSize() 1, adaptedSpacing is
        // 10. If params.getSpanSize() exceeds totalSpanCount, the inner divisor is 0 and this throws
        // ArithmeticException.
        int adaptedSpacing = origSpacing / (totalSpanCount / params.getSpanSize());
        if (position >= 0) {
            int column = params.getSpanIndex();
            switch (orientation) {
                // In a horizontal grid the span index runs top to bottom, so the split spacing
                // goes to top and bottom, and left and right separate the lines.
                case GridLayoutManager.HORIZONTAL:    // vertical spacing
                    if (includeEdge) {
                        // With spacing 30, 3 spans and span size 1 (adaptedSpacing 10): span 0
                        // gets top 30 and bottom 10, span 1 gets 20 and 20, span 2 gets 10 and 30,
                        // so each inner gap and each outer edge totals 30.
                        outRect.top = origSpacing - column * adaptedSpacing;
                        outRect.bottom = (column + 1) * adaptedSpacing;
                        // The first line of cells (position < totalSpanCount / params.getSpanSize()) gets
                        // leading spacing only when includeInnerEdge is set.
                        if (includeInnerEdge && position < (totalSpanCount / params.getSpanSize())) {
                            outRect.left = origSpacing;
                        }
                        if (includeFarEdge) {
                            outRect.right = origSpacing;
                        }
                    } else {
                        // The same numbers give span 0 top 0 and bottom 20, span 1 10 and 10, span
                        // 2 20 and 0: inner gaps total 30, outer edges stay 0, and each line after
                        // the first gets the full spacing on its left.
                        outRect.top = column * adaptedSpacing;
                        outRect.bottom = origSpacing - (column + 1) * adaptedSpacing;
                        if (position >= (totalSpanCount / params.getSpanSize())) {
                            outRect.left = origSpacing;
                        }
                    }
                    break;
                // A vertical grid mirrors this, splitting spacing into left and right and using
                // top and bottom between rows.
                case GridLayoutManager.VERTICAL:  // horizontal spacing
                    if (includeEdge) {
                        outRect.left = origSpacing - column * adaptedSpacing;
                        outRect.right = (column + 1) * adaptedSpacing;
                        if (includeInnerEdge && position < (totalSpanCount / params.getSpanSize())) {
                            outRect.top = origSpacing;
                        }
                        if (includeFarEdge) {
                            outRect.bottom = origSpacing;
                        }
                    } else {
                        outRect.left = column * adaptedSpacing;
                        outRect.right = origSpacing - (column + 1) * adaptedSpacing;
                        if (position >= (totalSpanCount / params.getSpanSize())) {
                            outRect.top = origSpacing;
                        }
                    }
                    break;
                default:
                    break;
            }
        } else {
            // A negative position, as for a view being removed, gets zero offsets.
            outRect.left = 0;
            outRect.right = 0;
            outRect.top = 0;
            outRect.bottom = 0;
        }
    }
}
