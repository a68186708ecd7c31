/*
 * Feeds RecyclerView rows from a Cursor: onBindViewHolder moves the cursor to the row and hands it
 * to bindView(). A DataSetObserver registered on the current cursor sets dataValid and refreshes
 * the list when the cursor reports a change or an invalidation. Item count and ids come from the
 * cursor only while dataValid is true, with ids read from its _id column.
 */
package ru.quavinia.android.ui.common;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.support.v7.widget.RecyclerView;

public abstract class CursorRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private Context context;
    private Cursor cursor;
    private boolean dataValid;
    private int idColumn;
    private DataSetObserver changeObserver;

    /**
     * Adapter default constructor
     *
     * @param context context
     * @param cursor  initial cursor
     */
    public CursorRecyclerViewAdapter(Context context, Cursor cursor) {
        this.context = context;
        this.cursor = cursor;
        this.dataValid = cursor != null;
        this.idColumn = this.dataValid ? this.cursor.getColumnIndex("_id") : -1;
        this.changeObserver = new NotifyingDataSetObserver();
        if (this.cursor != null) {
            this.cursor.registerDataSetObserver(changeObserver);
        }
    }

    @Override
    public int getItemCount() {
        if (this.dataValid && this.cursor != null) {
            return this.cursor.getCount();
        } else {
            return 0;
        }
    }

    /**
     * Swap cursor in existing adapter
     *
     * @param newCursor cursor, can be null
     * @return old cursor
     */
    public Cursor swapCursor(Cursor newCursor) {
        // Swapping in the current cursor does nothing and returns null; otherwise the old cursor
        // is returned unclosed, and closing it is left to the caller.
        if (newCursor == this.cursor) {
            return null;
        }

        Cursor oldCursor = this.cursor;
        if (oldCursor != null && changeObserver != null) {
            oldCursor.unregisterDataSetObserver(changeObserver);
        }

        this.cursor = newCursor;

        if (this.cursor != null) {
            if (changeObserver != null) {
                this.cursor.registerDataSetObserver(changeObserver);
            }
            // Unlike the constructor, this throws IllegalArgumentException when the new cursor has
            // no _id column.
            this.idColumn = newCursor.getColumnIndexOrThrow("_id");
            this.dataValid = true;
        } else {
            this.idColumn = -1;
            this.dataValid = false;
        }

        notifyDataSetChanged();

        return oldCursor;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // Binding is allowed only while dataValid is true; getItemCount() returns 0 otherwise, so
        // RecyclerView has no rows to ask for then.
        if (!this.dataValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        if (!this.cursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }
        bindView(holder, cursor);
    }

    public abstract void bindView(VH holder, Cursor cursor);

    @Override
    public long getItemId(int position) {
        // moveToPosition() is checked because position may lie outside the cursor; any failure
        // yields id 0.
        if (this.dataValid && this.cursor != null && this.cursor.moveToPosition(position)) {
            return this.cursor.getLong(this.idColumn);
        }
        return 0;
    }

    /**
     * Inner class to be notified in case of dataset change
     */
    private class NotifyingDataSetObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            super.onChanged();
            // onChanged marks the data valid again, even after an earlier invalidation.
            dataValid = true;
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            dataValid = false;
            notifyDataSetChanged();
        }
    }
}
