/*
 * Holds the item list for a RecyclerView adapter and redraws everything on each change.
 * appendItems() adds into the list passed to setItems(), changing the caller's list; getItem()
 * returns null before any list is set.
 */
package ru.quavinia.android.ui.common;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected List<T> items = null;

    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void appendItems(List<T> items) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return items == null ? null : items.get(position);
    }

}
