/*
 * Shows a title header and one text row. setText sets the text that is read when the row is bound.
 * The own flag makes both the header and the row run onEdit.
 */
package ru.quavinia.android.ui.profile;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import ru.quavinia.android.widget.Section;

/**
 * A titled text block of the profile (status, about me); the owner edits it by tapping.
 */
public class NoteSection extends Section {

    private final int titleRes;
    private final boolean own;
    private final Runnable onEdit;
    /**
     * May be null, in which case the row shows no text.
     */
    private String text;

    public NoteSection(int titleRes, boolean own, Runnable onEdit) {
        this.titleRes = titleRes;
        this.own = own;
        this.onEdit = onEdit;
    }

    public void setText(String text) {
        this.text = text;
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
        // The header and the row share the same action, so the owner can tap either one to edit;
        // for anyone else both are inert.
        h.setAction(own ? onEdit : null);
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    public int getItemResId() {
        return android.R.layout.simple_list_item_1;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(View view) {
        return new SectionViewHolder(view);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        SectionViewHolder h = (SectionViewHolder) holder;
        h.text1.setText(text);
        h.setAction(own ? onEdit : null);
    }
}
