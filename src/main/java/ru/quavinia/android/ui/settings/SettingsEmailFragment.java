/*
 * Shows and changes the account email. onCreateView inflates the layout, injects views, finds the
 * confirmation panel's children and calls loadSettings, whose response feeds applySettings and
 * showEmailState to fill the inputs and the status panel. The apply menu item sends the new
 * address through the request manager, and the panel's resend button asks the server to mail the
 * confirmation again. The view fields are shared by these methods and hold views only between
 * onCreateView and onDestroyView.
 */
package ru.quavinia.android.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.foxykeep.datadroid.requestmanager.Request;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.quavinia.android.Application;
import ru.quavinia.android.fragments.ProgressFragment;
import ru.quavinia.android.log.LogUtils;
import ru.quavinia.android.model.common.ResultEmpty;
import ru.quavinia.android.model.settings.EmailSettings;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.network.RequestUtil;
import ru.open24.android.R;

public class SettingsEmailFragment extends ProgressFragment {
    /**
     * The first five fields are filled by the generated injector; the four panel children below
     * are looked up by hand in onCreateView.
     */
    EditText oldEmailInput;
    EditText newEmailInput;
    View confirmEmailPanel;
    View oldEmailHeader;
    View newEmailHeader;
    TextView emailLink;
    Button resendButton;
    TextView infoHeader;
    TextView infoMessage;

    private String logTag = getClass().getSimpleName();

    /**
     * With an old-email status of 0 and no old-email error, both inputs stay visible and the panel
     * shows the new address only when it differs from the old one ignoring case. In every other
     * case the old input is hidden and the panel shows the new address if it differs, else the old
     * one.
     */
    private void applySettings(EmailSettings emailSettings) {
        Long oldEmailStatus = emailSettings.getOldEmailStatus();
        // Unboxing throws on a null status, so the response must carry an old-email status.
        if (oldEmailStatus.longValue() == 0L) {
            String oldEmailErrorText = emailSettings.getOldEmailErrorText();
            if (TextUtils.isEmpty(oldEmailErrorText)) {
                String newEmail = emailSettings.getNewEmail();
                boolean hasNewEmail = !TextUtils.isEmpty(newEmail);
                if (hasNewEmail &&
                        !emailSettings.getOldEmail().equalsIgnoreCase(newEmail)) {
                    showEmailState(emailSettings, /*new=*/true);
                    oldEmailInput.setText(emailSettings.getOldEmail());
                    newEmailInput.setText(emailSettings.getNewEmail());
                } else {
                    // Passing null hides the confirmation panel; only the old address is filled
                    // in.
                    showEmailState(null, /*new=*/false);
                    oldEmailInput.setText(emailSettings.getOldEmail());
                }
            } else {
                // Any old-email error moves the information into the panel instead of the editable
                // field.
                hideInputs();
                // A missing new email takes the old-email branch.
                if (!TextUtils.isEmpty(emailSettings.getNewEmail()) &&
                        !emailSettings.getOldEmail().equalsIgnoreCase(
                        emailSettings.getNewEmail())) {
                    showEmailState(emailSettings, /*new=*/true);
                } else {
                    showEmailState(emailSettings, /*new=*/false);
                }
            }

        } else {
            hideInputs();
            if (!TextUtils.isEmpty(emailSettings.getNewEmail()) &&
                    !emailSettings.getOldEmail().equalsIgnoreCase(
                    emailSettings.getNewEmail())) {
                showEmailState(emailSettings, /*new=*/true);
            } else {
                showEmailState(emailSettings, /*new=*/false);
            }
        }

        oldEmailInput.clearFocus();
        newEmailInput.clearFocus();
    }

    // show new or old email status information
    private void showEmailState(EmailSettings emailSettings, final boolean newEmail) {
        // A null settings object only hides the panel; otherwise message, button and link are
        // hidden first and the chosen status decides which of them come back.
        if (emailSettings != null) {
            confirmEmailPanel.setVisibility(View.VISIBLE);
            infoMessage.setVisibility(View.GONE);
            resendButton.setVisibility(View.GONE);
            emailLink.setVisibility(View.GONE);

            String emailValue = newEmail ? emailSettings.getNewEmail()
                    : emailSettings.getOldEmail();
            String emailErrorText = newEmail
                    ? emailSettings.getNewEmailErrorText()
                    : emailSettings.getOldEmailErrorText();
            String emailServiceUrl = newEmail
                    ? emailSettings.getNewEmailServiceUrl()
                    : emailSettings.getOldEmailServiceUrl();
            // The chosen status is unboxed, so a null status for that address throws here.
            int emailStatus = (newEmail ? emailSettings.getNewEmailStatus()
                    : emailSettings.getOldEmailStatus()).intValue();

            // statuses 0 and 5 show the confirmation prompt
            if (emailStatus == 0 || emailStatus == 5) {

                // The header names the address when one is known, else it falls back to the plain
                // header string.
                infoMessage.setVisibility(View.VISIBLE);
                infoMessage.setText(getResources().getString(R.string.confirm_email_description));
                resendButton.setVisibility(View.VISIBLE);
                resendButton.setText(getString(R.string.send_again));
                // setOnClickListener replaces the previous listener, so repeated refreshes never
                // stack resend handlers.
                resendButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        resendConfirmation();
                    }
                });

                if (!TextUtils.isEmpty(emailValue)) {
                    infoHeader.setText(
                            getResources().getString(R.string.confirm_email_header_with_param, emailValue));
                } else {
                    infoHeader.setText(getResources().getString(R.string.confirm_email_header));
                }

            } else {
                // Other statuses show the error text with the address on a second line; error "X"
                // and address "Y" give "X\nY". A null error text is written by String.format as
                // "null".
                String headerText = emailErrorText;
                if (!TextUtils.isEmpty(emailValue)) {
                    headerText = String.format("%s\n%s", headerText, emailValue);
                }
                infoHeader.setText(headerText);
            }

            // open intent for open mail service
            if (!TextUtils.isEmpty(emailServiceUrl)) {
                final String url = emailServiceUrl;
                infoHeader.setOnClickListener(arg0 -> {
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(String.format("https:%s", url)));
                        startActivity(i);
                    } catch (Exception ex) {
                        ToastHelper.showErrorToast(getContext(), R.string.message_email_app_not_founded);
                        LogUtils.logException(ex);
                    }

                });
            }
        } else {
            confirmEmailPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Hides only the old-address field and its header; the new-address field stays available for
     * entry.
     */
    private void hideInputs() {
        oldEmailInput.setVisibility(View.GONE);
        oldEmailHeader.setVisibility(View.GONE);
    }

    /**
     * Fetches the email settings asynchronously; the result is applied only when the body is
     * present, the HTTP call succeeded, there is no error object and the fragment is still added,
     * since the callback can arrive after the view is gone.
     */
    private void loadSettings() {
        String request = RequestUtil.buildRequest("settings/email",
                "get-settings", null);

        Call<EmailSettings> call = Application.getInfoModelApi().getEmailSettings(request);
        call.enqueue(new Callback<EmailSettings>() {

            @Override
            public void onFailure(Call<EmailSettings> arg0, Throwable e) {
                showProgress();
                ToastHelper.showErrorToast(getActivity(), R.string.error_data_error);
                Crashlytics.logException(e);
            }

            @Override
            public void onResponse(Call<EmailSettings> arg0, Response<EmailSettings> resp) {
                showProgress();
                if (resp.body() != null && resp.isSuccessful()) {
                    EmailSettings emailSettings = resp.body();
                    if (emailSettings.getError() == null) {
                        // isAdded guards the view fields, which reset sets to null in
                        // onDestroyView.
                        if (isAdded()) {
                            applySettings(emailSettings);
                        }
                    } else {
                        ToastHelper.showErrorToast(getActivity(), emailSettings.getError().getMessage());
                    }
                }
            }
        });
    }

    /**
     * An empty result counts as success and shows a toast asking the user to confirm; a non-empty
     * result and network failures are only logged, with nothing shown to the user.
     */
    private void resendConfirmation() {
        String request = RequestUtil.buildRequest("registration",
                "resend-registration-email", null);
        Call<ResultEmpty> call = Application.getInfoModelApi().resendRegistrationEmail(request);
        call.enqueue(new Callback<ResultEmpty>() {

            @Override
            public void onFailure(Call<ResultEmpty> arg0, Throwable e) {
                Crashlytics.logException(e);
            }

            @Override
            public void onResponse(Call<ResultEmpty> arg0, Response<ResultEmpty> resp) {
                if (resp.body() != null) {
                    ResultEmpty movingBookmarkModel = resp.body();
                    if (movingBookmarkModel.isEmpty()) {
                        Crashlytics.log(
                                Log.ERROR, logTag, "E-mail submit successfully");
                        ToastHelper.showInfoToast(
                                getActivity(), R.string.your_must_confirm_your_new_email);
                    } else {
                        Crashlytics.log(
                                Log.ERROR,
                                logTag,
                                "E-mail submit with error:" +
                                        movingBookmarkModel.getError().getMessage());
                    }
                }
            }
        });
    }

    /**
     * Installs the layout's toolbar as the action bar with an up button; the cast requires the
     * host to be an AppCompatActivity.
     */
    private void setupToolbar(View view) {

        Toolbar toolbar = (Toolbar) view.findViewById(ru.quavinia.android.R.id.toolbar);

        TextView toolbarTitle = (TextView) toolbar.findViewById(ru.quavinia.android.R.id.toolbar_title);
        toolbarTitle.setText(R.string.settings_email);
        ViewCompat.setPaddingRelative(toolbarTitle, 0, 0,
                view.getResources().getDimensionPixelSize(R.dimen.base_16dp), 0);

        AppCompatActivity activity = (AppCompatActivity) getActivity();

        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setHomeButtonEnabled(true);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedState) {
        // Injection must run before the panel is hidden and its children are looked up, and
        // loadSettings comes last because its callback writes into all these views.
        View rootView = inflater.inflate(R.layout.fragment_settings_email, parent, false);

        ButterKnife.inject(this, rootView);
        setupToolbar(rootView);
        showContent();

        confirmEmailPanel.setVisibility(View.GONE);

        // These four views live inside the confirmation panel, so they are searched within it
        // rather than in the root.
        resendButton = (Button) ButterKnife.findById(confirmEmailPanel, ru.quavinia.android.R.id.resend_email);
        emailLink = (TextView) ButterKnife.findById(confirmEmailPanel, ru.quavinia.android.R.id.email_link);
        infoHeader = (TextView) ButterKnife.findById(confirmEmailPanel, ru.quavinia.android.R.id.info_header);
        infoMessage = (TextView) ButterKnife.findById(confirmEmailPanel, ru.quavinia.android.R.id.info_message);

        loadSettings();
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.apply_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().finish();
                return true;
            case ru.quavinia.android.R.id.apply:
                submitNewEmail();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * The new address is trimmed and an empty one is rejected with a toast; otherwise it is stored
     * in preferences before the request is sent, so the stored value changes even if the server
     * later rejects it.
     */
    public void submitNewEmail() {
        String newEmail = newEmailInput.getText().toString().trim();

        if (!TextUtils.isEmpty(newEmail)) {
            AppPreferences.getInstance().setEmailValue(newEmail);
            Request request = new Request(250);
            request.put("new_email", newEmail);
            MyLoveRequestManager.getInstance(getActivity()).execute(
                    request,
                    new SetEmailSettingsRequestListener(getActivity()));
        } else {
            ToastHelper.showErrorToast(getActivity(), R.string.new_email_require);
        }
    }

    @Override
    protected int getContentViewId() {
        return ru.quavinia.android.R.id.progress;
    }

    @Override
    protected int getProgressViewId() {
        return ru.quavinia.android.R.id.content;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the injected fields are null, so later callbacks must check isAdded before
        // touching them.
        ButterKnife.reset(this);
    }

    /**
     * Handles the email change result: success shows a toast and closes the activity, and an error
     * shows the server's message for new_email or a generic invalid-email text.
     */
    class SetEmailSettingsRequestListener extends DefaultRequestListener {

        public SetEmailSettingsRequestListener(Context context) {
            super(context);
        }

        @Override
        public void onGeneralError() {
            super.onGeneralError();
        }

        @Override
        public void onRequestSuccess(Request request, Bundle resultData) {
            super.onRequestSuccess(request, resultData);
            ToastHelper.showToast(getActivity(), R.string.your_must_confirm_your_new_email);
            Activity activity = getActivity();

            // The result can arrive after the activity is gone, so finish runs only while one is
            // attached.
            if (activity != null) {
                activity.finish();
            }
        }

        @Override
        public void onRequestError(Request request, Bundle resultData) {
            // getResources below needs an attached fragment, so a detached one returns at once.
            if (!isAdded()) {
                return;
            }

            String stringErrors = resultData.getString("errors");
            String error = getResources().getString(R.string.incorrect_email);

            // The errors extra is parsed as JSON; if it cannot be parsed or lacks new_email, the
            // generic text stays. For {"new_email":"taken"} the toast shows "taken".
            try {
                JSONObject jsonObject = new JSONObject(stringErrors);
                error = jsonObject.getString("new_email");

            } catch (JSONException e) {
                e.printStackTrace();
            }

            ToastHelper.showErrorToast(getActivity(), error);
        }
    }
}
