/*
 * On first creation, onCreate sends the quick-login request with whichever of auth_key and back_to
 * are non-empty. Success hands the result to AuthHelper.onLoginSuccess, and errors go back to
 * IndexActivity. backTo is kept in a field because the overridden startActivity needs it when
 * AuthHelper opens the main screen.
 */
package ru.quavinia.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.foxykeep.datadroid.requestmanager.Request;

import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.BaseActivity;
import ru.quavinia.android.ui.login.IndexActivity;
import ru.quavinia.android.ui.navigation.NavigationActivity;
import ru.quavinia.android.utils.AuthHelper;
import ru.quavinia.android.utils.ToastHelper;
import ru.open24.android.R;

/**
 * One-tap login from a "/login?auth_key=&back_to=" link (request 19). Success logs in like the
 * login form and opens the main screen on the back_to link; failure returns to the login screen.
 */
public class QuickAuthActivity extends BaseActivity {

    /**
     * Read from the intent on every creation, including recreation, so startActivity can still
     * attach it after a configuration change.
     */
    private String backTo;

    public static void start(Activity activity, String authKey, String backTo) {
        activity.startActivity(new Intent(activity, QuickAuthActivity.class)
                .putExtra("auth_key", authKey)
                .putExtra("back_to", backTo));
    }

    @Override
    protected String getScreenTitle() {
        return getString(R.string.login_in_progress);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String authKey = getIntent().getStringExtra("auth_key");
        backTo = getIntent().getStringExtra("back_to");
        // On recreation the request is not sent again, so each launch makes only one login
        // attempt.
        if (savedInstanceState != null) {
            return;
        }

        Request request = new Request(19);
        // Empty values are left out of the request rather than sent as blank parameters.
        if (!TextUtils.isEmpty(authKey)) {
            request.put("auth_key", authKey);
        }
        if (!TextUtils.isEmpty(backTo)) {
            request.put("back_to", backTo);
        }
        MyLoveRequestManager.getInstance(this).execute(request, new DefaultRequestListener(this) {
            @Override
            public void onRequestFinished(Request request, Bundle resultData) {
                // Unlike the error callbacks, this one does not call super; AuthHelper does the
                // navigation and reaches the startActivity override below.
                AuthHelper.onLoginSuccess(QuickAuthActivity.this, resultData);
            }

            @Override
            public void onRequestCustomError(Request request, Bundle resultData) {
                super.onRequestCustomError(request, resultData);
                ToastHelper.showErrorToast(QuickAuthActivity.this, resultData.getString("error_message"));
                openLogin();
            }

            @Override
            public void onGeneralError() {
                super.onGeneralError();
                openLogin();
            }
        });
    }

    private void openLogin() {
        // A session error has already sent AuthHelper to the login screen.
        if (!isFinishing()) {
            IndexActivity.start(this);
            finish();
        }
    }

    /**
     * AuthHelper.onLoginSuccess opens the main screen through this method; the back_to link rides
     * on that intent as its data, for NavigationActivity to resolve.
     */
    @Override
    public void startActivity(Intent intent) {
        // Only an intent that explicitly targets NavigationActivity gets the link; intents without
        // a component pass through unchanged. For example, back_to "/messages" becomes the data
        // Uri "/messages".
        if (!TextUtils.isEmpty(backTo) && intent.getComponent() != null
                && NavigationActivity.class.getName().equals(intent.getComponent().getClassName())) {
            intent.setData(Uri.parse(backTo));
        }
        super.startActivity(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Shows the progress view on every start; nothing here hides it before the activity
        // finishes.
        findViewById(R.id.progress).setVisibility(View.VISIBLE);
    }
}
