/*
 * Screen for requesting a password reset: tapping the restore button sends the text of the login
 * field through the shared request manager. On success it shows an info toast and closes. On a
 * custom error it shows the server's message and stays open.
 */
package ru.quavinia.android.activities;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.foxykeep.datadroid.requestmanager.Request;

import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.BaseActivity;
import ru.quavinia.android.utils.ToastHelper;
import ru.open24.android.R;

public class RestorePasswordActivity extends BaseActivity {

    private TextView loginField;
    private ProgressBar progressBar;

    @Override
    protected String getScreenTitle() {
        return getString(R.string.restore_password);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_restore_password;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getScreenTitle());

        setToolbarTitlePadding(false, true);

        Uri data = getIntent().getData();

        if (data != null) {
            data.getPathSegments();
        }

        this.loginField = (TextView) findViewById(ru.quavinia.android.R.id.login);
        final View restore = findViewById(ru.quavinia.android.R.id.restore);
        restore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Request type 17 carries the entered text under email_or_login and the pid string
                // resource. The field is read at click time and sent as is, so an empty field goes
                // out as an empty value.
                Request myRequest = new Request(17);
                myRequest.put("email_or_login", loginField.getText().toString());
                myRequest.put("pid", getString(R.string.pid_site));

                MyLoveRequestManager.getInstance(RestorePasswordActivity.this)
                        .execute(myRequest, new DefaultRequestListener(RestorePasswordActivity.this) {

                    @Override
                    public void onRequestFinished(Request request, Bundle data) {

                        // The base listener's handling runs first, and only then do the info toast
                        // and finish close the screen.
                        super.onRequestFinished(request, data);

                        ToastHelper.showInfo(context, "Инструкция по смене пароля выслана вам на почту");
                        RestorePasswordActivity.this.finish();
                    }

                    @Override
                    public void onRequestCustomError(Request request, Bundle data) {
                        super.onRequestCustomError(request, data);

                        // The text comes from the error_message entry of the result bundle. The
                        // activity stays open so the user can correct the login and try again.
                        String errorMessage = data.getString("error_message");
                        ToastHelper.showError(RestorePasswordActivity.this, errorMessage);
                    }
                });
            }
        });

        // Assigned here in onCreate, which runs before onStart hides the bar, so onStart always
        // finds it set and this class never makes it visible.
        this.progressBar = (ProgressBar) this.findViewById(ru.quavinia.android.R.id.progress);
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.progressBar.setVisibility(View.GONE);
    }
}
