/*
 * Supplies the sticky section header for a list. One header view is inflated and its text view
 * kept, then prepareHeader writes the section key for a position into it.
 */
package ru.quavinia.android.ui.common;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import ru.quavinia.android.ui.widget.SectionItemDecorator;
import ru.open24.android.R;

public abstract class StickyTimeAdapter<T, VH extends RecyclerView.ViewHolder>
        extends BaseAdapter<T, VH>
        implements SectionItemDecorator.SectionCallback<CharSequence> {


    private TextView headerTextView;

    @Override
    public View createHeaderView(RecyclerView parent) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.grid_sticky_header_date, parent, false);

        headerTextView = (TextView) view.findViewById(android.R.id.text1);

        return view;
    }

    @Override
    public void prepareHeader(int position) {
        CharSequence key = getSectionKey(position);

        // headerTextView exists only after createHeaderView has run, so that call must come first.
        headerTextView.setText(key);
    }



}
