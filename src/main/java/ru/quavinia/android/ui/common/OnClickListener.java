/*
 * Callback that receives the clicked item itself rather than a view or position.
 */
package ru.quavinia.android.ui.common;

public interface OnClickListener<T> {

    void onClick(T item);
}
