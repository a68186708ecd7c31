/*
 * Shows a header, label/value rows and an empty row for one block of profile data. Each Info
 * carries a label resource, a value and a wide flag, which isFullSpan reads per index. The own
 * flag decides whether the header and the empty row run onEdit. setItems can be called again to
 * replace the rows.
 */
package ru.quavinia.android.ui.profile;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import ru.quavinia.android.widget.Section;
import ru.open24.android.R;

/**
 * A titled block of labelled values; short values share a row of the two-column grid, wide ones
 * take the whole row. The owner edits the block by tapping its title or empty row.
 */
public class InfoSection extends Section {

    /**
     * Instances are built only through the create factories; the two-argument one makes a narrow
     * entry.
     */
    public static class Info {
        final int titleResId;
        final CharSequence value;
        final boolean wide;

        private Info(int titleResId, CharSequence value, boolean wide) {
            this.titleResId = titleResId;
            this.value = value;
            this.wide = wide;
        }

        public static Info create(int titleResId, CharSequence value) {
            return new Info(titleResId, value, false);
        }

        public static Info create(int titleResId, CharSequence value, boolean wide) {
            return new Info(titleResId, value, wide);
        }
    }

    private final int titleRes;
    private final int emptyRes;
    private final boolean own;
    private final Runnable onEdit;
    private List<Info> items;

    public InfoSection(int titleRes, boolean own, List<Info> items, Runnable onEdit) {
        // Uses the shared own_empty text for the empty row.
        this(titleRes, R.string.own_empty, own, items, onEdit);
    }

    public InfoSection(int titleRes, int emptyRes, boolean own, List<Info> items, Runnable onEdit) {
        this.titleRes = titleRes;
        this.emptyRes = emptyRes;
        this.own = own;
        this.onEdit = onEdit;
        // Goes through setItems so that a null list becomes an empty one.
        setItems(items);
    }

    public void setItems(List<Info> items) {
        this.items = items == null ? new ArrayList<>() : items;
    }

    @Override
    public boolean isFullSpan(int index) {
        // Indexes outside the item range take a whole row. With three items, -1 and 3 are full
        // span, while 0 to 2 follow their own wide flag.
        return index < 0 || index >= items.size() || items.get(index).wide;
    }

    @Override
    public int getHeaderResId() {
        return android.R.layout.simple_list_item_1;
    }

    @Override
    public RecyclerView.ViewHolder createHeaderViewHolder(View view) {
        return new SectionViewHolder(view);
    }

    @Override
    public void bindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        SectionViewHolder h = (SectionViewHolder) holder;
        h.text1.setText(titleRes);
        // Only the owner's header is clickable; for anyone else the action is null.
        h.setAction(own ? onEdit : null);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemResId() {
        return android.R.layout.simple_list_item_2;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(View view) {
        return new SectionViewHolder(view);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        SectionViewHolder h = (SectionViewHolder) holder;
        Info info = items.get(position);
        h.text1.setText(info.titleResId);
        h.text2.setText(info.value);
        // Makes the link spans in the value tappable.
        h.text2.setMovementMethod(android.text.method.LinkMovementMethod.getInstance());
    }

    @Override
    public int getEmptyResId() {
        return android.R.layout.simple_list_item_1;
    }

    @Override
    public RecyclerView.ViewHolder createEmptyViewHolder(View view) {
        return new SectionViewHolder(view);
    }

    @Override
    public void bindEmptyViewHolder(RecyclerView.ViewHolder holder) {
        SectionViewHolder h = (SectionViewHolder) holder;
        h.text1.setText(emptyRes);
        // Every viewer sees the empty text, but it runs onEdit only for the owner.
        h.setAction(own ? onEdit : null);
    }
}
