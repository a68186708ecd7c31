/*
 * Adds nothing to ViewHolder, so its class alone is what marks a cell as a placeholder.
 */
package ru.quavinia.android.ui.common;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holder of a placeholder cell; GridSpacesItemDecoration gives it no spacing.
 */
public class EmptySpacesView extends RecyclerView.ViewHolder {

    public EmptySpacesView(View itemView) {
        super(itemView);
    }
}
