/*
 * Runs a web-based sign-in for one service and returns the resulting authorization code to the
 * calling fragment. onStart asks the server, through MyLoveRequestManager, for the authorization
 * URL. It stores the returned muid, takes the redirect_uri parameter out of that URL and loads the
 * page. The WebView client then inspects every navigation: a URL carrying a code or error
 * parameter whose host and path match the redirect ends the activity. It finishes with RESULT_OK
 * plus code, state and service, or with RESULT_CANCELED.
 */
package ru.quavinia.android.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.crashlytics.android.Crashlytics;
import com.foxykeep.datadroid.requestmanager.Request;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.ToastHelper;
import ru.open24.android.R;

public class AuthWebActivity extends Activity {

    private String authUrl = "";

    private WebView webView;
    /**
     * Null until the server reply arrives; the page is loaded only after this is set, so
     * navigations checked by matchesRedirect already have it.
     */
    private Uri redirectUri;
    private String service = "";
    /**
     * Set on a successful reply so that a later onStart, for example after returning from the
     * background, does not request a new URL.
     */
    private boolean authUrlLoaded;
    private ProgressBar progressBar;

    /**
     * Started from a Fragment so the result and requestCode come back to that fragment's
     * onActivityResult.
     */
    public static void start(Fragment context, String service, int requestCode) {

        Intent intent = new Intent(context.getContext(), AuthWebActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("extra_auth_service", service);
        intent.putExtras(bundle);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Requests the authorization URL for the selected service and loads it.
     */
    public void requestAuthUrl() {

        Request request = new Request(702);
        request.put("service", service);
        request.put("mobile", true);

        MyLoveRequestManager.getInstance(this).execute(request, new DefaultRequestListener(this, false) {

            @Override
            public void onGeneralError() {

                // Finishes without setting a result, so the caller receives the default
                // RESULT_CANCELED.
                super.onGeneralError();

                ToastHelper.showToast(AuthWebActivity.this.getApplicationContext(), R.string.error_connection_error);
                AuthWebActivity.this.finish();
            }

            @Override
            public void onRequestFinished(Request request, Bundle resultData) {
                super.onRequestFinished(request, resultData);

                authUrl = resultData.getString("auth_url");

                String muid = resultData.getString("muid");
                AppPreferences.getInstance().setMuid(muid);

                Uri authUri = Uri.parse(authUrl);
                // The redirect target to watch for is whatever redirect_uri the server put into
                // the authorization URL.
                redirectUri = Uri.parse(authUri.getQueryParameter("redirect_uri"));
                authUrlLoaded = true;

                webView.loadUrl(authUrl);
                webView.setVisibility(View.VISIBLE);
            }
        });
    }

    class VkWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            Uri uri = Uri.parse(url);

            // The query and fragment may carry authorization codes, so they are not logged.
            Crashlytics.log(Log.DEBUG, "AuthWebActivity", uri.getScheme() + "://" + uri.getAuthority() + uri.getPath());

            // Only navigations carrying a non-empty code or error query parameter are compared
            // with the redirect.
            if (!TextUtils.isEmpty(uri.getQueryParameter("code")) || !TextUtils.isEmpty(uri.getQueryParameter("error"))) {

                if (matchesRedirect(redirectUri, uri)) {
                    handleRedirect(uri);
                }
            }

            // The default result lets the WebView go on loading the URL; when the redirect
            // matched, handleRedirect has already stopped loading or finished the activity.
            return super.shouldOverrideUrlLoading(view, url);
        }

        /**
         * Host must match ignoring case, and the actual path only has to contain the expected one:
         * with an expected path "/cb", the paths "/cb" and "/x/cb/done" match, while "/other" does
         * not.
         */
        private boolean matchesRedirect(Uri expected, Uri actual) {
            String host = actual.getHost();
            String path = actual.getPath();

            if (TextUtils.isEmpty(host)) {
                return false;
            }

            if (!host.equalsIgnoreCase(expected.getHost())) {
                return false;
            }

            if (TextUtils.isEmpty(path)) {
                return false;
            }

            return path.contains(expected.getPath());
        }


        private void handleRedirect(Uri uri) {

            try {

                String path = uri.getPath();

                // Failure is detected by "error" in the path, not by the query parameter. A URL
                // with only an error query goes to the else branch, where the empty code gives
                // RESULT_CANCELED, with state attached when present.
                if (path.contains("error")) {

                    setResult(Activity.RESULT_CANCELED);
                    finish();
                } else {

                    String code = uri.getQueryParameter("code");
                    webView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);

                    Intent intent = new Intent();

                    String state = uri.getQueryParameter("state");
                    if (!TextUtils.isEmpty(state)) {
                        intent.putExtra("state", state);
                    }

                    if (!TextUtils.isEmpty(code)) {
                        intent.putExtra("code", code);
                        intent.putExtra("service", AuthWebActivity.this.service);
                        setResult(Activity.RESULT_OK, intent);
                    } else {
                        setResult(Activity.RESULT_CANCELED, intent);
                    }

                    webView.stopLoading();
                    finish();
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vk_auth);

        // Replaces the empty default with the extra set by start; it is null if the activity was
        // launched some other way.
        service = getIntent().getStringExtra("extra_auth_service");

        progressBar = (ProgressBar) findViewById(ru.quavinia.android.R.id.progress);
        webView = (WebView) findViewById(ru.quavinia.android.R.id.web);

        WebSettings webSettings = webView.getSettings();
        if (webSettings != null) {
            webSettings.setJavaScriptEnabled(true);
        }

        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.clearCache(true);
        webView.setWebViewClient(new VkWebViewClient());
    }

    /**
     * The URL request is made here rather than in onCreate, and the authUrlLoaded flag limits it
     * to one successful request per activity instance.
     */
    @Override
    protected void onStart() {

        super.onStart();

        if (!authUrlLoaded) {
            requestAuthUrl();
        }
    }
}
