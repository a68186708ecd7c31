/*
 * Caches a row's text and icon views and sets its click action.
 */
package ru.quavinia.android.ui.profile;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row of a profile section, inflated from a framework list-item layout: text1, optional text2 and icon.
 */
class SectionViewHolder extends RecyclerView.ViewHolder {

    final TextView text1;
    final TextView text2;
    final ImageView icon;

    SectionViewHolder(View itemView) {
        super(itemView);
        // findViewById returns null for views the layout lacks. For example, simple_list_item_1
        // has only text1, so text2 and icon stay null.
        text1 = (TextView) itemView.findViewById(android.R.id.text1);
        text2 = (TextView) itemView.findViewById(android.R.id.text2);
        icon = (ImageView) itemView.findViewById(android.R.id.icon);
    }

    /**
     * The row runs the action on click, or is inert without one.
     */
    void setAction(Runnable action) {
        itemView.setOnClickListener(action == null ? null : v -> action.run());
        // This must come after setOnClickListener, which marks the view clickable even when it is
        // given null.
        itemView.setClickable(action != null);
    }
}
