package ru.quavinia.android.message;

import android.app.Activity;
import android.app.ProgressDialog;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * One blocking progress dialog per activity. A null activity gets a manager that shows nothing.
 */
public final class ProgressManager {

    private static final Map<Activity, ProgressManager> INSTANCES = new WeakHashMap<>();

    private final Activity activity;
    private ProgressDialog dialog;

    private ProgressManager(Activity activity) {
        this.activity = activity;
    }

    public static synchronized ProgressManager getInstance(Activity activity) {
        if (activity == null) {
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
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (dialog == null) {
            dialog = new ProgressDialog(activity);
            dialog.setCancelable(false);
        }
        dialog.show();
    }

    public void hide() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
