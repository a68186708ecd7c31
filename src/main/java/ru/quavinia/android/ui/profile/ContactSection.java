/*
 * Lists contacts as icon-and-text rows, with an edit footer for the owner and an empty-state row.
 * setItems replaces the list, and getItemCount and bindItemViewHolder read it by position. The own
 * flag decides whether the footer exists and whether the empty row runs onEdit.
 */
package ru.quavinia.android.ui.profile;

import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import ru.quavinia.android.widget.Section;
import ru.open24.android.R;

/**
 * The user's social-network links; the owner gets an "edit" row.
 */
public class ContactSection extends Section {

    /**
     * Data for one row: a drawable resource for the icon and the text, which may hold links.
     */
    public static class Contact {
        final int iconRes;
        final CharSequence value;

        public Contact(int iconRes, CharSequence value) {
            this.iconRes = iconRes;
            this.value = value;
        }
    }

    private final boolean own;
    private final Runnable onEdit;
    private List<Contact> items = new ArrayList<>();

    public ContactSection(boolean own, Runnable onEdit) {
        this.own = own;
        this.onEdit = onEdit;
    }

    public void setItems(List<Contact> items) {
        // The given list is kept as is, not copied. A null list becomes an empty one, so
        // getItemCount never reads null.
        this.items = items == null ? new ArrayList<>() : items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemResId() {
        return android.R.layout.activity_list_item;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(View view) {
        return new SectionViewHolder(view);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        SectionViewHolder h = (SectionViewHolder) holder;
        Contact contact = items.get(position);
        h.icon.setImageResource(contact.iconRes);
        h.text1.setText(contact.value);
        // LinkMovementMethod makes the link spans in the value tappable.
        h.text1.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public int getFooterResId() {
        // Non-owners get 0 as the footer layout.
        return own ? android.R.layout.simple_list_item_1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder createFooterViewHolder(View view) {
        return new SectionViewHolder(view);
    }

    @Override
    public void bindFooterViewHolder(RecyclerView.ViewHolder holder) {
        SectionViewHolder h = (SectionViewHolder) holder;
        h.text1.setText(R.string.edit);
        h.setAction(onEdit);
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
        h.text1.setText(R.string.own_empty);
        // Every viewer sees the own_empty text, but the row runs onEdit only for the owner; for
        // anyone else it is inert.
        h.setAction(own ? onEdit : null);
    }
}
