/*
 * Hands presenters their schedulers through one shared instance: io() for blocking work, and ui()
 * or mainThread() for delivering results on the Android main thread.
 */
package ru.quavinia.android;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The schedulers presenters run on: io() for work, ui() (alias mainThread()) for results.
 */
public class AppSchedulers {

    private static final AppSchedulers INSTANCE = new AppSchedulers();

    public static AppSchedulers getInstance() {
        return INSTANCE;
    }

    public Scheduler io() {
        return Schedulers.io();
    }

    public Scheduler ui() {
        return AndroidSchedulers.mainThread();
    }

    /**
     * Delegates to ui(), so an override of ui() changes both names.
     */
    public Scheduler mainThread() {
        return ui();
    }
}
