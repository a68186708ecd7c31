/*
 * Hosts IndexFragment, wired to a new IndexPresenter, and routes any deep link carried by its
 * intent. Both onCreate and onNewIntent pass through handleIntent, which splits internal links by
 * path segments. It then sends a confirm or cash request through MyLoveRequestManager, hands off
 * to the quick-auth, restore-password or feedback screens, or offers to open the link in a
 * browser. The request listeners turn server results into toasts. They can also rebuild a back
 * stack of the navigation tab under the profile screen, finishing this activity. The fragment
 * field is set in onCreate and later read by onActivityResult.
 */
package ru.quavinia.android.ui.login;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.foxykeep.datadroid.requestmanager.Request;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.List;
import java.util.regex.Pattern;

import ru.quavinia.android.Injection;
import ru.quavinia.android.activities.QuickAuthActivity;
import ru.quavinia.android.activities.RestorePasswordActivity;
import ru.quavinia.android.database.contentprovider.UserInfoContentProvider;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.ConfirmDialog;
import ru.quavinia.android.ui.feedback.FeedbackCategoriesActivity;
import ru.quavinia.android.ui.navigation.NavigationActivity;
import ru.quavinia.android.ui.profile.ProfileActivity;
import ru.quavinia.android.utils.ActivityUtils;
import ru.quavinia.android.utils.AuthHelper;
import ru.quavinia.android.utils.LinkUtils;
import ru.quavinia.android.utils.NavigationUtils;
import ru.quavinia.android.utils.NotificationHelper;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.VKUtil;
import ru.quavinia.android.utils.network.CookieUtil;
import ru.open24.android.R;

public class IndexActivity extends FragmentActivity
{

    @Deprecated
    public static Intent createIntent(final Context context) {
        return new Intent(context, IndexActivity.class);
    }

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, IndexActivity.class));
    }

    // Actions of "confirm" deep links
    private final int emailActionCode = 33332;
    /**
     * These final fields have constant initializers, so they are compile-time constants, which is
     * what allows them as switch case labels below. The fallback code has no case in
     * sendConfirmRequest, so it yields no request.
     */
    private final int passwordActionCode = 33333;
    private final int deleteActionCode = 33334;
    private final int restoreActionCode = 33335;
    private final int fallbackActionCode = 33336;

    /**
     * Used as the Crashlytics log tag, so entries carry the runtime class's simple name.
     */
    private String logTag = getClass().getSimpleName();
    private IndexFragment fragment;

    /**
     * Maps the action code to a request type number and sends the code taken from the link. For
     * example, "confirm/email/abc" arrives here as ("abc", emailActionCode).
     */
    private void sendConfirmRequest(final String code, final int actionCode) {
        Request request = null;
        switch (actionCode) {
            case emailActionCode:
                request = new Request(611);
                break;
            case passwordActionCode:
                request = new Request(612);
                break;
            case deleteActionCode:
                request = new Request(613);
                break;
            case restoreActionCode:
                request = new Request(614);
                break;
            default:
                break;
        }
        // Reached for fallbackActionCode, meaning an unknown confirm action: nothing is sent and
        // no message is shown.
        if (request == null) return;

        request.put("code", code);

        MyLoveRequestManager.getInstance(IndexActivity.this).execute(request, new DefaultRequestListener(
            this, false) {
            @Override
            public void onRequestFinished(final Request request, final Bundle bundle) {
                super.onRequestFinished(request, bundle);

                // The message is picked by two things: the action that started the request and the
                // "confirmed" flag in the result bundle.
                String message = "";
                final boolean confirmed = bundle.getBoolean("confirmed");
                switch (actionCode) {
                    case emailActionCode:
                        message = confirmed ? IndexActivity.this.getResources().getString(R.string.new_email_message_success)
                            : IndexActivity.this.getResources().getString(R.string.new_email_message_fail);
                        break;
                    case passwordActionCode:
                        message = confirmed ? IndexActivity.this.getResources().getString(R.string.new_password_message_success)
                            : IndexActivity.this.getResources().getString(R.string.new_password_message_fail);
                        break;
                    case deleteActionCode:
                        message = confirmed ? IndexActivity.this.getResources().getString(R.string.page_delete_message_success)
                            : IndexActivity.this.getResources().getString(R.string.page_delete_message_fail);
                        break;
                    case restoreActionCode:
                        message = confirmed ? IndexActivity.this.getResources().getString(R.string.page_restore_message_succes)
                            : IndexActivity.this.getResources().getString(R.string.page_restore_message_fail);
                        break;
                }
                // With stored credentials, a confirmed delete goes to AuthHelper.onAuthError with
                // the message, and every other result navigates to the profile. Without
                // credentials only a toast appears and this activity stays open.
                if (CookieUtil.hasCredentials()) {
                    if (actionCode == deleteActionCode && confirmed) {
                        AuthHelper.onAuthError(IndexActivity.this, message);
                    } else {
                        showMessageAndGoToProfile(message);
                    }
                } else {
                    ToastHelper.showInfoToast(IndexActivity.this, message);
                }
            }

            @Override
            public void onRequestCustomError(final Request request, final Bundle resultData) {
                // Server-side errors only toast the "error_message" string; no navigation happens
                // and the activity remains.
                final String error = resultData.getString("error_message");

                ToastHelper.showErrorToast(IndexActivity.this, error);
            }
        });
    }

    /**
     * Sends the cash "upnow" request with the code parsed from the link, then reacts to the
     * "success", "msg" and "confirm" keys of the result.
     */
    private void requestCashUpNow(String code) {
        Request request = new Request(615);
        request.put("code", code);

        MyLoveRequestManager.getInstance(IndexActivity.this).execute(request, new DefaultRequestListener(
            this, false) {
            @Override
            public void onRequestFinished(final Request request, final Bundle bundle) {
                super.onRequestFinished(request, bundle);

                boolean success = false;
                String message = null;
                String confirm = null;
                // A null bundle leaves success false and both strings null, so neither branch
                // below runs and the activity stays open.
                if (bundle != null) {
                    success = bundle.getBoolean("success");
                    if (bundle.containsKey("msg")) {
                        message = bundle.getString("msg");
                    }
                    if (bundle.containsKey("confirm")) {
                        confirm = bundle.getString("confirm");
                    }
                }

                // "msg" wins over "confirm" when both are present. Settings are reset only on
                // success, and the reset happens before navigating away.
                if (!TextUtils.isEmpty(message)) {
                    if (success) {
                        resetUserSettings();
                    }
                    showMessageAndGoToProfile(message);
                } else if (!TextUtils.isEmpty(confirm)) {
                    // The profile screen receives the confirm string as an extra. It is stacked
                    // above navigation tab 4, so Back from the profile returns to that tab rather
                    // than to this activity.
                    Intent intent = ProfileActivity.createIntent(IndexActivity.this)
                        .putExtra("confirm", confirm);
                    TaskStackBuilder.create(IndexActivity.this)
                        .addNextIntent(NavigationActivity.createTabIntent(IndexActivity.this, 4))
                        .addNextIntent(intent)
                        .startActivities();

                    IndexActivity.this.finish();
                }
            }

            @Override
            public void onRequestCustomError(final Request request, final Bundle resultData) {
                final String error = resultData.getString("error_message");

                ToastHelper.showErrorToast(IndexActivity.this, error);
            }
        });
    }

    /**
     * Dispatches on the link path. Links with more than two segments are read as "confirm" or
     * "cash", exactly one as "login" or "restore-password", and exactly two as "feedback/<x>". Each
     * handled case returns early, and any other link ends in the open-in-web dialog.
     */
    private void handleIntent() {
        // Runs first on every launch and every new intent, before the link itself is looked at.
        NotificationHelper.cancelNotification(this);

        Intent intent = getIntent();
        Uri uri = null;
        if (intent != null) {
            uri = intent.getData();
            if (uri != null) {
                Crashlytics.log(Log.INFO, logTag, "Starting deep linking..");
                if (LinkUtils.isInternalLink(uri)) {
                    List<String> segments = uri.getPathSegments();
                    if (segments.size() > 2) {
                        String type = segments.get(0);
                        if (type.equalsIgnoreCase("confirm")) {
                            String action = segments.get(1);
                            int actionCode;
                            if (action.equalsIgnoreCase("password")) {
                                actionCode = passwordActionCode;
                            } else if (action.equalsIgnoreCase("email")) {
                                actionCode = emailActionCode;
                            } else if (action.equalsIgnoreCase("delete")) {
                                actionCode = deleteActionCode;
                            } else if (action.equalsIgnoreCase("restore")) {
                                actionCode = restoreActionCode;
                            } else {
                                actionCode = fallbackActionCode;
                            }

                            // The code is always the last segment. For example,
                            // "confirm/password/x/abc" gives action "password" and code "abc",
                            // whatever the middle segments are.
                            String code = segments.get(segments.size() - 1);
                            if (code != null) {
                                sendConfirmRequest(code, actionCode);
                            }

                            return;
                        } else if (type.equalsIgnoreCase("cash")) {
                            // A cash link whose last segment is not "upnow" skips this return and
                            // ends in the open-in-web dialog.
                            if (segments.get(segments.size() - 1).equalsIgnoreCase("upnow")) {
                                String code = null;
                                try {
                                    // The code is the first element VKUtil.parseParams returns for
                                    // the full link string. Any exception leaves the code null, so
                                    // no request is sent, but the method still returns.
                                    code = VKUtil.parseParams(uri.toString())[0];
                                } catch (Exception ex) {
                                    ThrowableExtension.printStackTrace(ex);
                                }
                                if (code != null) {
                                    requestCashUpNow(code);
                                }

                                return;
                            }
                        }
                    } else if (segments.size() == 1) {
                        if (segments.get(0).equalsIgnoreCase("login")) {
                            String authKey = uri.getQueryParameter("auth_key");
                            String backTo = uri.getQueryParameter("back_to");
                            final boolean emptyAuth = TextUtils.isEmpty(authKey);
                            final boolean emptyBack = TextUtils.isEmpty(backTo);
                            // Missing parameters are only logged; whether to continue is decided
                            // separately below.
                            if (emptyAuth || emptyBack) {
                                Crashlytics.log(String.format("Authentication failure."
                                    + " Empty auth: %s. Empty back_to: %s.", emptyAuth, emptyBack));
                            }

                            // Quick auth starts if at least one parameter is present. When both
                            // are empty, the method returns without finishing and without the
                            // dialog.
                            if (!TextUtils.isEmpty(authKey) || !TextUtils.isEmpty(backTo)) {
                                QuickAuthActivity.start(this, authKey, backTo);
                                finish();
                            }

                            return;
                        } else if (segments.get(0).equalsIgnoreCase("restore-password")) {
                            startActivity(new Intent(this, RestorePasswordActivity.class).setData(uri));
                            finish();
                            return;
                        } else if (uri.toString().contains("#")) {
                            String[] split = uri.toString().split(Pattern.quote("#"));
                            String anchor = split[split.length - 1];
                        }
                    } else if (segments.size() == 2
                        && "feedback".equals(segments.get(0))
                    ) {
                        FeedbackCategoriesActivity.start(this);
                        finish();

                        return;
                    }
                }
            }
        }

        // Any non-null link that reaches this point is logged as unknown and offered for the
        // browser. This includes one-segment links with a "#", links outside the internal set, and
        // non-matching segment counts.
        if (TextUtils.isEmpty(null) && uri != null) {
            Crashlytics.logException(new Throwable("Unknown deep link: " + uri));

            showOpenInWebDialog(uri);
        }
    }

    private void resetUserSettings() {
        if (this != null) {
            // Each update touches only rows whose type column matches the selection argument.
            // "place" gets value 1 and "suggest_up" gets false.
            ContentResolver resolver = getContentResolver();
            ContentValues values = new ContentValues();
            values.put("value", 1);
            resolver.update(UserInfoContentProvider.contentUri,
                values,
                "type = ?",
                new String[]{"place"});

            values = new ContentValues();
            values.put("value", false);
            resolver.update(UserInfoContentProvider.contentUri,
                values,
                "type = ?",
                new String[]{"suggest_up"});
        }
    }

    void showOpenInWebDialog(Uri uri) {
        // Looking the dialog up by its tag first keeps repeated links, for example from
        // onNewIntent, from stacking a second dialog.
        DialogFragment fragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag("URI_DIALOG_TAG");
        if (fragment == null) {
            ConfirmDialog.newInstance2()
                .setMessageId(R.string.want_open_in_web)
                .setPositiveButton(R.string.ok,
                    view -> NavigationUtils.openInBrowser(this, uri))
                .setNegativeButton(R.string.cancel, null)
                .show(getSupportFragmentManager(), "URI_DIALOG_TAG");
        }
    }

    /**
     * An empty or null message skips the toast, but the navigation still happens. The back stack
     * is navigation tab 4 under the profile, and this activity is finished so Back does not return
     * to it.
     */
    public void showMessageAndGoToProfile(String message) {
        if (!TextUtils.isEmpty(message)) {
            ToastHelper.showInfoToast(this, message);
        }
        TaskStackBuilder.create(this)
            .addNextIntent(NavigationActivity.createTabIntent(this, 4))
            .addNextIntent(ProfileActivity.createIntent(this))
            .startActivities();
        finish();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        // Forwards results to the hosted fragment before the framework's handling. This relies on
        // onCreate having assigned the fragment.
        fragment.onActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_blank);
        // After recreation the fragment manager already holds the fragment, so it is reused rather
        // than a duplicate being added.
        fragment = (IndexFragment) getSupportFragmentManager().findFragmentById(ru.quavinia.android.R.id.content);
        if (fragment == null) {
            fragment = new IndexFragment();
            ActivityUtils.replaceFragment(getSupportFragmentManager(), ru.quavinia.android.R.id.content, fragment);
        }

        // The presenter is not stored here. Its constructor calls setPresenter on the fragment,
        // which is what links the two.
        new IndexPresenter(fragment,
            Injection.createRegistrationRepository(),
            Injection.createSchedulers());

        // Link handling runs last, after the fragment and presenter exist, because handling may
        // finish the activity or show a dialog.
        handleIntent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come before handleIntent, since handleIntent reads the link through
        // getIntent.
        setIntent(intent);
        handleIntent();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop so analytics sees this screen's visible span.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        super.onStop();
    }
}
