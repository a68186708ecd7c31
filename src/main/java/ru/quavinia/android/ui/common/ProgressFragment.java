package ru.quavinia.android.ui.common;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Holds one modal ProgressDialog. Every method is a no-op while it is null.
 */
public abstract class ProgressFragment extends BaseFragment {

    private ProgressDialog progressDialog;

    protected void showProgress() {
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    protected void hideProgress() {
        // Dismissal is skipped when isDetached() is true or nothing is showing. An IllegalStateException
        // from dismiss is swallowed, so hiding never throws.
        if (progressDialog != null && !isDetached() && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (IllegalStateException e) {
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentActivity activity = getActivity();

        // Without getActivity() no dialog is created, and later show or hide calls do nothing.
        if (activity != null) {
            progressDialog = new ProgressDialog(activity);
            // Neither an outside touch nor cancel closes the dialog, so it stays until
            // hideProgress.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentActivity activity = getActivity();

        // The view can be recreated from the back stack without onCreate(), so recreate the dialog here.
        if (progressDialog == null && activity != null) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
        }
    }

    protected void setProgressMessage(String message) {
        if (progressDialog != null) {
            progressDialog.setMessage(message);
        }
    }

    protected void setProgressMessageId(int messageId) {
        setProgressMessage(getString(messageId));
    }

    protected void showProgress(int messageId) {
        setProgressMessageId(messageId);
        showProgress();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Hide first, then drop the reference. Calls after this are no-ops until onActivityCreated() creates
        // a new dialog.
        hideProgress();

        progressDialog = null;
    }
}
