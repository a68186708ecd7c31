/*
 * Lists interest names as grid rows, and each row reports its name through the listener. The owner
 * also gets an "edit interests" row. The footer and the empty row bind the same row through
 * bindEditRow, so the owner sees it after the interests, or alone when there are none.
 */
package ru.quavinia.android.ui.profile;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import ru.quavinia.android.object.ProfileInterest;
import ru.quavinia.android.widget.Section;
import ru.open24.android.R;

/**
 * The user's interests; tapping one reports it, and the owner gets an "edit interests" row.
 */
public class InterestSection extends Section {

    public interface InterestSectionOnClick {
        void onEditClick();

        void onInterestClick(String interest);
    }

    private final boolean own;
    private final InterestSectionOnClick listener;
    private List<ProfileInterest> items = new ArrayList<>();

    public InterestSection(boolean own, InterestSectionOnClick listener) {
        this.own = own;
        this.listener = listener;
    }

    public void setItems(List<ProfileInterest> items) {
        // The list is kept without copying, and null becomes an empty list.
        this.items = items == null ? new ArrayList<>() : items;
    }

    @Override
    public boolean isFullSpan(int index) {
        // No row takes the whole width, whatever its index.
        return false;
    }

    @Override
    public int getItemCount() {
        return items.size();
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
        // The name is read once, so the click lambda reports the value that was bound.
        String name = items.get(position).getName();
        h.text1.setText(name);
        h.setAction(() -> listener.onInterestClick(name));
    }

    @Override
    public int getFooterResId() {
        // Non-owners get 0 as the footer layout, so only the owner has the edit row after the
        // interests.
        return own ? android.R.layout.simple_list_item_1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder createFooterViewHolder(View view) {
        return new SectionViewHolder(view);
    }

    @Override
    public void bindFooterViewHolder(RecyclerView.ViewHolder holder) {
        bindEditRow(holder);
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
        // The empty row binds the edit row whatever the own flag is.
        bindEditRow(holder);
    }

    private void bindEditRow(RecyclerView.ViewHolder holder) {
        SectionViewHolder h = (SectionViewHolder) holder;
        h.text1.setText(R.string.edit_interests);
        h.setAction(listener::onEditClick);
    }
}
