/*
 * Base class for one block of rows in SectionedRecyclerAdapter. A block holds an optional header,
 * then either its item rows or a single empty-state row, then an optional footer. A subclass turns
 * on a header, footer or empty row by returning a non-zero layout id and creating a holder for it.
 * visible and state decide how many rows the adapter counts and which binder runs, so the adapter
 * must be told about changes to them.
 */
package ru.quavinia.android.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class Section {
    public enum State {
        ITEM,
        EMPTY
    }

    /**
     * Read by the adapter. A hidden section adds no rows, and later sections move up.
     */
    private boolean visible = true;

    /**
     * ITEM shows the subclass's items; EMPTY replaces them all with one empty row, whatever
     * getItemCount returns.
     */
    private State state = State.ITEM;

    /**
     * 0 means no header. A subclass returning a real id must also override createHeaderViewHolder,
     * because the adapter passes the inflated view there.
     */
    public int getHeaderResId() {
        return 0;
    }

    public RecyclerView.ViewHolder createHeaderViewHolder(View view) {
        return null;
    }

    public void bindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        /* do nothing */
    }

    public abstract int getItemCount();

    public abstract int getItemResId();

    public abstract RecyclerView.ViewHolder createItemViewHolder(View view);

    public abstract void bindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    public boolean hasHeader() {
        return getHeaderResId() != 0;
    }

    public int getFooterResId() {
        return 0;
    }

    public RecyclerView.ViewHolder createFooterViewHolder(View view) {
        return null;
    }

    public void bindFooterViewHolder(RecyclerView.ViewHolder holder) {
        /* do nothing */
    }

    public boolean hasFooter() {
        return getFooterResId() != 0;
    }

    public int getEmptyResId() {
        return 0;
    }

    public RecyclerView.ViewHolder createEmptyViewHolder(View view) {
        return null;
    }

    public void bindEmptyViewHolder(RecyclerView.ViewHolder holder) {
        /* do nothing */
    }

    /**
     * Counts the rows this section takes. For example, 3 items with a header and footer give 3 + 1
     * + 1 = 5; the EMPTY state with only a header gives 1 + 1 = 2; ITEM with zero items and no
     * header or footer gives 0.
     */
    public int getContentItemCount() {
        int itemCount;
        switch (state) {
            case ITEM:
                itemCount = getItemCount();
                break;
            case EMPTY:
                itemCount = 1;
                break;
            default:
                throw new IllegalStateException();
        }
        if (hasHeader()) {
            itemCount++;
        }
        if (hasFooter()) {
            itemCount++;
        }
        return itemCount;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    /**
     * Whether item row index takes the whole width of a multi-column grid.
     */
    public boolean isFullSpan(int index) {
        return true;
    }

    public boolean isSelectable(int position) {
        return true;
    }

    /**
     * Final so that the state alone picks the binder. In the EMPTY state the index is ignored.
     */
    public final void bindViewHolder(RecyclerView.ViewHolder holder, int index) {
        switch (state) {
            case ITEM:
                bindItemViewHolder(holder, index);
                break;
            case EMPTY:
                bindEmptyViewHolder(holder);
                break;
            default:
                throw new IllegalStateException();
        }
    }
}
