package ru.quavinia.android.utils.interfaces;

public interface OnArrayAdapterItemClick<T> {

    void onItemClick(T item);

    void onItemClickAt(T item, int position);
}
