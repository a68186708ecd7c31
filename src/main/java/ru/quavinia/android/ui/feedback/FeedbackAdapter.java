/*
 * Lists feedback categories in a RecyclerView grouped into sticky sections. Categories sharing a
 * hint form one section, and each hint is turned into a section title through the map given to
 * setTitles. SectionItemDecorator calls isSectionStart, getSectionKey and prepareHeader, which
 * writes into the single header view made by createHeaderView, so that view must exist before any
 * header is prepared. A tap on a row reports its category to the callback.
 */
package ru.quavinia.android.ui.feedback;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ru.quavinia.android.object.FeedbackCategory;
import ru.quavinia.android.ui.common.BaseAdapter;
import ru.quavinia.android.ui.widget.SectionItemDecorator;
import ru.open24.android.R;

class FeedbackAdapter extends BaseAdapter
        implements SectionItemDecorator.SectionCallback {

    private FeedbackCallback callback;
    private TextView headerView;
    private Map<String, String> titles;

    FeedbackAdapter(ArrayList<FeedbackCategory> items, FeedbackCallback callback) {
        this.callback = callback;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewHolder) holder, position);
    }

    public void addCategories(List<FeedbackCategory> categoriesList) {
        // Creates the list on first use, then appends; earlier categories are kept, so repeated
        // calls accumulate.
        if (items == null) {
            items = new ArrayList<>(categoriesList.size());
        }
        items.addAll(categoriesList);
        notifyDataSetChanged();
    }

    public void setTitles(Map<String, String> titles) {
        this.titles = titles;
    }

    public void bindItem(ViewHolder holder, int position) {
        holder.bind((FeedbackCategory) getItem(position));
    }

    @Override
    public View createHeaderView(RecyclerView parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_sticky_header_feedback, parent, false);
        headerView = (TextView) view.findViewById(android.R.id.text1);
        return view;
    }

    public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_feedback, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void prepareHeader(int position) {
        headerView.setText(getSectionTitle(position));
    }

    @Override
    public boolean isSectionStart(int position) {
        // Sections rely on categories being ordered by hint: hints [a, a, b, a] start sections at
        // 0, 2 and 3, so a split group shows its header twice. Hints must not be null.
        if (position == 0) return true;
        return !((FeedbackCategory) getItem(position))
                .getHint()
                .equals(((FeedbackCategory) getItem(position - 1)).getHint());
    }

    public CharSequence getSectionTitle(int position) {
        // Without a title map, every section is titled with an empty string; a hint missing from
        // the map gives null.
        return titles != null ? titles.get(((FeedbackCategory) getItem(position)).getHint()) : "";
    }

    @Override
    public Object getSectionKey(int position) {
        // Keys are titles, so two hints with the same title share a key.
        return getSectionTitle(position);
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView titleView;
        FeedbackCategory category;

        public ViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(android.R.id.text1);
        }

        public void bind(FeedbackCategory category) {
            this.category = category;
            titleView.setText(category.getDescription());
            // The listener reads category at click time, so it reports whatever was bound last to
            // this recycled row.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (callback != null) {
                callback.onCategorySelected(category);
            }
        }
    }

    interface FeedbackCallback {
        void onCategorySelected(FeedbackCategory category);
    }
}
