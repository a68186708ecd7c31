/*
 * Contract for a view that receives its presenter and reports whether it is active.
 */
package ru.quavinia.android.ui.common;

public interface BaseView<T extends BasePresenter> {
    void setPresenter(T presenter);

    boolean isActive();
}
