/*
 * Lets the user change the password. onCreateView finds the three password fields, installs the
 * toolbar and enables the options menu. Choosing the apply item checks that the new password
 * matches its confirmation and, if so, sends old and new passwords through the request manager.
 * The listener reports success with a toast and closes the activity, or shows the server's error
 * message.
 */
package ru.quavinia.android.ui.settings;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.foxykeep.datadroid.requestmanager.Request;

import ru.quavinia.android.R;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.BaseFragment;
import ru.quavinia.android.utils.ToastHelper;

public class SettingsPasswordEditFragment extends BaseFragment {

    /**
     * Set in onCreateView and read only when the apply item is chosen.
     */
    private EditText oldPasswordInput;
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;

    /**
     * The result of getActivity() is cast to AppCompatActivity, so any other kind of activity throws
     * ClassCastException here.
     */
    private void setupToolbar(View view) {

        // The toolbar and its title view must exist in the inflated layout, or the lookup returns
        // null and setText fails.
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);

        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(ru.open24.android.R.string.settings_password);
        ViewCompat.setPaddingRelative(toolbarTitle, 0, 0,
                getResources().getDimensionPixelSize(ru.open24.android.R.dimen.base_16dp), 0);

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        // The action bar is read back after setSupportActionBar, so it is the toolbar just
        // installed.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedState) {
        View rootView = inflater.inflate(ru.open24.android.R.layout.fragment_settings_password, parent, false);
        oldPasswordInput = (EditText) rootView.findViewById(R.id.settings_password_old);
        newPasswordInput = (EditText) rootView.findViewById(R.id.settings_password_new);
        confirmPasswordInput = (EditText) rootView.findViewById(R.id.settings_password_new_confirm);

        setupToolbar(rootView);
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(ru.open24.android.R.menu.apply_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().finish();
                return true;
            case R.id.apply:
                submitPasswordChange();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Texts are compared exactly, without trimming, and the old password is not checked locally,
     * so it may be sent empty.
     */
    private void submitPasswordChange() {
        String oldPassword = oldPasswordInput.getText().toString();
        String newPassword = newPasswordInput.getText().toString();
        String newPasswordConfirm = confirmPasswordInput.getText().toString();

        // New "abc" and confirmation "abc " differ, so the mismatch toast shows and no request is
        // sent.
        if (newPassword.equals(newPasswordConfirm)) {

            Request request = new Request(251);
            request.put("old_password", oldPassword);
            request.put("new_password", newPassword);

            MyLoveRequestManager.getInstance(getActivity()).execute(
                    request, new DefaultRequestListener(getActivity()) {
                        @Override
                        public void onGeneralError() {
                            super.onGeneralError();
                        }

                        @Override
                        public void onRequestSuccess(Request request, Bundle resultData) {
                            // The superclass handler runs first, then the toast; finish runs only
                            // while an activity is attached.
                            super.onRequestSuccess(request, resultData);
                            ToastHelper.showInfoToast(
                                    getActivity(), ru.open24.android.R.string.password_was_changed);
                            Activity activity = getActivity();

                            if (activity != null) {
                                activity.finish();
                            }
                        }

                        @Override
                        public void onRequestError(
                                Request request, Bundle resultData) {
                            // A null result bundle shows nothing; a bundle without error_message
                            // passes null to the toast helper.
                            if (resultData != null) {
                                String error_message = resultData.getString(
                                        "error_message");
                                ToastHelper.showErrorToast(getActivity(), error_message);
                            }
                        }
                    });

        } else {
            ToastHelper.showErrorToast(getActivity(), ru.open24.android.R.string.passwords_not_equals);
        }
    }
}
