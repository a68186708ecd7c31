package ru.quavinia.android.utils.interfaces;

public interface OnRecyclerViewClickCallback<T> {

    void onItemClick(T item, int position);
}
