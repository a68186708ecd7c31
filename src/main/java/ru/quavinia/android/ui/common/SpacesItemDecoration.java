/*
 * Adds gaps between RecyclerView grid items so every column or row ends up the same size. The
 * total spacing is split per span and shifted by column. Edge gaps depend on the reverse and
 * includeEdge flags and on whether the item is in the first or last span.
 */
package ru.quavinia.android.ui.common;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;
    private int orientation;
    private int spanCount;
    private boolean reverse;
    private boolean includeEdge;

    private final int spacingPerSpan;

    public SpacesItemDecoration(int spacing,
                                int orientation, int spanCount, boolean reverse, boolean includeEdge) {
        this.spacing = spacing;
        this.orientation = orientation;
        this.spanCount = spanCount;
        this.reverse = reverse;
        this.includeEdge = includeEdge;

        // Integer division, so spanCount must not be 0; with spacing 10 and spanCount 3 each step
        // is 3, not 3.33.
        spacingPerSpan = spacing / spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position
        RecyclerView.Adapter adapter = parent.getAdapter();
        int count = (adapter == null ? 0 : adapter.getItemCount()); // number of items in the adapter

        if (position >= 0) {
            // Worked example, vertical, not reversed, spacing 12, spanCount 3 (step 4): column 0
            // gets left 0 and right 8, column 1 gets 4 and 4, and column 2 gets 8 and 0, so each
            // item gives up 8 px in total.
            int column = position % spanCount; // item column

            // Any other orientation value leaves outRect as it came in.
            switch (orientation) {

                case RecyclerView.HORIZONTAL:


                    if (reverse) {
                        outRect.top = spacing - column * spacingPerSpan;
                        outRect.bottom = ((column + 1) * spacingPerSpan);

                        if (includeEdge && position < spanCount) {
                            outRect.left = spacing;
                        }

                        outRect.right = spacing;

                    } else {
                        outRect.top = column * spacingPerSpan;
                        outRect.bottom = spacing - (column + 1) * spacingPerSpan;

                        if (includeEdge || position >= spanCount) {
                            outRect.left = spacing;
                        }

                        // count - position <= spanCount holds for the final spanCount positions,
                        // e.g. with 10 items and 3 spans, positions 7, 8 and 9.
                        if (count - position <= spanCount) { // last one
                            outRect.right = spacing;
                        }
                    }
                    break;

                case RecyclerView.VERTICAL:

                    if (reverse) {
                        outRect.left = spacing - column * spacingPerSpan;
                        outRect.right = ((column + 1) * spacingPerSpan);

                        if (includeEdge && position < spanCount) { // top edge
                            outRect.top = spacing;
                        }

                        outRect.bottom = spacing;

                    } else {
                        outRect.left = column * spacingPerSpan;
                        outRect.right = spacing - (column + 1) * spacingPerSpan;

                        if (position >= spanCount) { // top edge
                            outRect.top = spacing;
                        }
                    }
                    break;
            }
        } else {
            // A view without an adapter position, such as one being removed, gets no offset.
            outRect.left = 0;
            outRect.right = 0;
            outRect.top = 0;
            outRect.bottom = 0;
        }
    }
}
