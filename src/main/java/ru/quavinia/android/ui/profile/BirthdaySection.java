/*
 * A one-row section that shows a birthday text and passes taps to the listener given at
 * construction. setBirthdayText must be called before the row is bound, because binding reads the
 * field.
 */
package ru.quavinia.android.ui.profile;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import ru.quavinia.android.widget.Section;

/**
 * Banner about another user's (near) birthday; tapping it offers to send a gift.
 */
public class BirthdaySection extends Section {

    private final View.OnClickListener onClick;
    private String birthdayText;

    public BirthdaySection(View.OnClickListener onClick) {
        this.onClick = onClick;
    }

    public void setBirthdayText(String birthdayText) {
        this.birthdayText = birthdayText;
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
        // The click listener goes straight onto the row, so a null onClick leaves the row with no
        // listener.
        SectionViewHolder h = (SectionViewHolder) holder;
        h.text1.setText(birthdayText);
        h.itemView.setOnClickListener(onClick);
    }
}
