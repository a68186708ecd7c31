/*
 * getInstance keeps one manager per activity in a WeakHashMap under a class-wide lock, so repeated
 * calls from one activity share a dialog and finished activities can still be collected. show()
 * builds a non-cancelable ProgressDialog lazily and reuses it; hide() dismisses it only while it
 * is showing.
 */
package ru.quavinia.android.message;

import android.app.Activity;
import android.app.ProgressDialog;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * One blocking progress dialog per activity. A null activity gets a manager that shows nothing.
 */
public final class ProgressManager {

    private static final Map<Activity, ProgressManager> INSTANCES = new WeakHashMap<>();

    private final WeakReference<Activity> activity;
    /**
     * Weak, so once the dialog is collected, show() builds a new one.
     */
    private WeakReference<ProgressDialog> dialog;

    private ProgressManager(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    public static synchronized ProgressManager getInstance(Activity activity) {
        if (activity == null) {
            // Not cached: each null call gets a fresh manager whose show() does nothing, because
            // its activity reference is empty.
            return new ProgressManager(null);
        }
        ProgressManager manager = INSTANCES.get(activity);
        if (manager == null) {
            manager = new ProgressManager(activity);
            INSTANCES.put(activity, manager);
        }
        return manager;
    }

    public void show() {
        Activity activity = this.activity.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ProgressDialog dialog = this.dialog == null ? null : this.dialog.get();
        if (dialog == null) {
            dialog = new ProgressDialog(activity);
            dialog.setCancelable(false);
            this.dialog = new WeakReference<>(dialog);
        }
        dialog.show();
    }

    public void hide() {
        ProgressDialog dialog = this.dialog == null ? null : this.dialog.get();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
