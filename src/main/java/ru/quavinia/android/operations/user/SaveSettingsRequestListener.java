/*
 * Listens for one or more settings-saving requests: each success lowers a pending count, and when
 * it reaches zero a save toast is shown and the activity, if any, finishes with RESULT_OK. Each
 * error shows a toast with error_message from the result data.
 */
package ru.quavinia.android.operations.user;

import android.app.Activity;
import android.os.Bundle;

import com.foxykeep.datadroid.requestmanager.Request;

import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.utils.ToastHelper;

public class SaveSettingsRequestListener extends DefaultRequestListener {

    private Activity activity;

    /**
     * Successes still awaited; 1 unless the two-argument constructor sets it.
     */
    private int pendingCount;

    public SaveSettingsRequestListener(Activity activity) {
        this(activity, 1);
    }

    public SaveSettingsRequestListener(Activity activity, int pendingCount) {
        super(activity);
        this.activity = activity;
        this.pendingCount = pendingCount;
    }

    @Override
    public void onSuccess(Request request, Bundle resultData) {
        super.onSuccess(request, resultData);

        pendingCount--;

        // Errors never decrement, so one failure among several requests leaves the activity open.
        if (pendingCount == 0) {
            ToastHelper.showSaveSettingsToast(context);
            if (activity != null) {
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        }
    }

    @Override
    public void onError(Request request, Bundle resultData) {
        super.onError(request, resultData);

        String errorMessage = resultData.getString("error_message");
        ToastHelper.showErrorToast(activity, errorMessage);
    }
}
