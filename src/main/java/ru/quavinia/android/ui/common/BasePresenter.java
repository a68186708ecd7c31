/*
 * An override of subscribe or unsubscribe replaces the forward to start or stop, after which the
 * two paths no longer match.
 */
package ru.quavinia.android.ui.common;

/**
 * Presenter lifecycle. Presenters implement start()/stop(); some views call subscribe()/unsubscribe(),
 * which are the same pair.
 */
public interface BasePresenter {

    void start();

    void stop();

    default void subscribe() {
        start();
    }

    default void unsubscribe() {
        stop();
    }
}
