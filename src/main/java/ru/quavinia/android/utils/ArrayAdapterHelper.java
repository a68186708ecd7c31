/*
 * Adds many items to an ArrayAdapter and sends a single change notification.
 */
package ru.quavinia.android.utils;

import android.widget.ArrayAdapter;

import java.util.Collection;

public final class ArrayAdapterHelper {

    public static <T> void addAll(ArrayAdapter<T> adapter, Collection<? extends T> items) {
        if (adapter == null || items == null) {
            return;
        }
        // Notification is turned off so each add doesn't notify. The final notifyDataSetChanged
        // turns it back on.
        adapter.setNotifyOnChange(false);
        for (T item : items) {
            adapter.add(item);
        }
        adapter.notifyDataSetChanged();
    }
}
