/*
 * Shows a list of five agreement documents and, when one is tapped, loads its page into a WebView
 * on the same screen. onCreate builds the five URLs from the app_mobile_domain string, fills the
 * list and reveals it. onItemClick switches to a loading state and loads the chosen URL, and the
 * WebView client reveals the page once loading finishes. The showingWebView flag decides whether
 * back returns to the list or closes the screen, and the same WebView is reconfigured and reused
 * for every document.
 */
package ru.quavinia.android.activities;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;

import ru.quavinia.android.object.SettingsData;
import ru.quavinia.android.ui.common.BaseActivity;
import ru.quavinia.android.ui.common.PaddingDividerItemDecorator;
import ru.quavinia.android.ui.common.QuestionDialog;
import ru.quavinia.android.ui.settings.SettingsDataAdapter;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.interfaces.OnRecyclerViewClickCallback;
import ru.open24.android.R;

public class AgreementsActivity extends BaseActivity implements OnRecyclerViewClickCallback<SettingsData> {

    /**
     * Used as the fragment tag when the certificate question dialog is shown.
     */
    private final String tag = getClass().getSimpleName();

    void log(final String message) {

        // Logging is switched off; messages are discarded.
    }

    private final String mainPath = "/agreement/main/?action=simple";
    private final String privacyPath = "/agreement/privacy/?action=simple";
    private final String chatPath = "/agreement/chat/?action=simple";
    private final String payPath = "/agreement/pay/?action=simple";
    private final String photoPath = "/agreement/photo/?action=simple";

    private String mainUrl;
    private String privacyUrl;
    private String chatUrl;
    private String payUrl;
    private String photoUrl;

    private SettingsDataAdapter settingsAdapter;
    private ArrayList<SettingsData> settingsItems;
    private String currentUrl;
    /**
     * True from the moment a document is chosen until back returns to the list; onBackPressed
     * branches on it.
     */
    private boolean showingWebView;
    private TextView titleView2;

    /**
     * Package-private rather than private because the generated injector in this package assigns
     * these three fields directly.
     */
    ProgressBar progressBar2;

    WebView webView;

    RecyclerView recyclerView;

    /**
     * Ends the screen when the page closes its window, and from API 21 denies every page
     * permission request.
     */
    private class AppChromClient extends WebChromeClient {

        @Override
        public void onCloseWindow(WebView window) {

            super.onCloseWindow(window);
            log("web window is closed");
            AgreementsActivity.this.finish();
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

            log("Receive JSAlert = "+message);
            return super.onJsAlert(view, url, message, result);
        }

        @TargetApi(21)
        @Override
        public void onPermissionRequest(PermissionRequest request) {

            log("Obtain permissions");

            request.deny();
        }
    }

    private class AppWebViewClient extends WebViewClient {

        /**
         * The isFinishing check keeps views from being touched after the screen has closed.
         * Clearing the back/forward list after each finished page stops the previously viewed
         * document from staying in history in the shared WebView.
         */
        @Override
        public void onPageFinished(WebView view, String url) {

            if (!AgreementsActivity.this.isFinishing()) {

                showWebView();
                view.clearHistory();
                view.setVisibility(View.VISIBLE);
                log("Finish loading url = "+url);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {

            Crashlytics.log(Log.DEBUG, "CHECK", "onReceivedSslError, ask to proceed it");

            final boolean sandbox = AppPreferences.getInstance().isSandboxHost();

            log("onReceivedSslError sandbox: " + sandbox);

            if (sandbox) {

                handler.proceed();
                return;
            }
            // Builds a three-part message: a general header, one reason chosen by the primary
            // error, and the closing question. For example, SSL_EXPIRED selects the expired text,
            // while any code not listed keeps the untrusted text.
            StringBuilder sb = new StringBuilder();
            sb.append(String.format("%s\n",
                    getString(R.string.ssl_certificate_error_notification)));
            int msgId = R.string.ssl_certificate_untrusted_notification;

            switch (error.getPrimaryError()) {

                case SslError.SSL_IDMISMATCH:
                    msgId = R.string.ssl_certificate_idmismatch_notification;
                    break;
                case SslError.SSL_EXPIRED:
                    msgId = R.string.ssl_certificate_expired_notification;
                    break;
                case SslError.SSL_NOTYETVALID:
                    msgId = R.string.ssl_certificate_notyetvalid_notification;
                    break;
                default:
                    break;
            }
            sb.append(getString(msgId));
            sb.append(String.format("\n%s",
                    getString(R.string.ssl_certificate_accept_notification)));

            QuestionDialog questionDialog = QuestionDialog.newInstance();

            // The handler is captured by both button lambdas, so the page load stays pending until
            // the user picks proceed or cancel.
            questionDialog.setMessage(sb.toString())
                    .setPositiveButton(R.string.continue_operation, view1 -> {handler.proceed();})
                    .setNegativeButton(R.string.cancel, view1 -> {handler.cancel();})
                    .show(getSupportFragmentManager(), tag);
        }

        /**
         * Returning false lets the WebView load every link itself, so navigation stays inside this
         * screen.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            log("Loading url = "+url);

            return false;
        }
    }

    /**
     * Runs on every item click, so settings and both clients are applied again to the same WebView
     * each time. API 19 and up get a hardware layer and text autosizing, older versions a software
     * layer; third-party cookies are enabled only above API 21.
     */
    private void configureWebView(WebView webView) {

        WebSettings webSettings = webView.getSettings();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            WebView.setWebContentsDebuggingEnabled(true);
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDomStorageEnabled(true);

        webView.setWebChromeClient(new AppChromClient());
        webView.setWebViewClient(new AppWebViewClient());
        webSettings.setDisplayZoomControls(false);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {

            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

    }

    /**
     * Hides both the list and the page; showWebView undoes this when onPageFinished fires, and
     * populateAgreements undoes it for the list.
     */
    private void showLoading() {

        recyclerView.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
        progressBar2.setVisibility(View.VISIBLE);
    }

    private void showWebView() {

        webView.setVisibility(View.VISIBLE);
        progressBar2.setVisibility(View.GONE);
    }

    /**
     * showingWebView is set before the load starts, so pressing back while the page is still
     * loading returns to the list.
     */
    @Override
    public void onItemClick(SettingsData data, int position) {

        showLoading();
        showingWebView = true;
        currentUrl = data.url;
        titleView2.setText(data.title);

        configureWebView(webView);
        webView.loadUrl(currentUrl);
    }

    /**
     * Three outcomes: step back in page history if there is any, otherwise return from a page to
     * the list, and from the list destroy the WebView and close the screen.
     */
    @Override
    public void onBackPressed() {

        if (showingWebView) {

            if (webView.canGoBack()) {
                log("WebView go back");

                webView.goBack();

            } else {

                titleView2.setText(getString(R.string.settings_agreements));
                webView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                showingWebView = false;
            }
        } else {

            webView.destroy();
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar up arrow behaves exactly like the back button.
        if (item.getItemId() == android.R.id.home) {

            onBackPressed();

            return true;
        } else {

            return super.onOptionsItemSelected(item);
        }
    }

    public static void start(Context context) {

        Intent intent = new Intent(context, AgreementsActivity.class);
        context.startActivity(intent);
    }

    /**
     * Views must be injected before anything touches them, and the URLs must exist before
     * populateAgreements reads them. showLoading is followed at once by populateAgreements, which
     * shows the list again because its items are fixed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        ButterKnife.inject(this);

        String template = "https://%s%s";
        mainUrl = String.format(template, getString(R.string.app_mobile_domain), mainPath);
        privacyUrl = String.format(template, getString(R.string.app_mobile_domain), privacyPath);
        chatUrl = String.format(template, getString(R.string.app_mobile_domain), chatPath);
        payUrl = String.format(template, getString(R.string.app_mobile_domain), payPath);
        photoUrl = String.format(template, getString(R.string.app_mobile_domain), photoPath);

        setupToolbar();

        showLoading();

        setupRecyclerView();

        populateAgreements();
    }

    @Override
    protected void onStart() {

        super.onStart();
    }

    @Override
    protected void onStop() {

        super.onStop();
        log("WebView is Destroyed");
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Clears the injected view fields through the injector's reset.
        ButterKnife.reset(this);
    }

    private void setupRecyclerView() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
    }

    private void populateAgreements() {

        // The order of these five entries is the order shown on screen; each one carries the URL
        // loaded when it is tapped.
        settingsItems = new ArrayList<>();
        settingsItems.add(new SettingsData(getString(R.string.title_activity_term_of_use), mainUrl));
        settingsItems.add(new SettingsData(getString(R.string.settings_agreements_policy), privacyUrl));
        settingsItems.add(new SettingsData(getString(R.string.settings_agreements_photo_rules), photoUrl));
        settingsItems.add(new SettingsData(getString(R.string.settings_agreements_chat), chatUrl));
        settingsItems.add(new SettingsData(getString(R.string.settings_agreements_payment), payUrl));

        settingsAdapter = new SettingsDataAdapter(settingsItems, this);
        recyclerView.setAdapter(settingsAdapter);

        recyclerView.addItemDecoration(new PaddingDividerItemDecorator(this, 1));

        progressBar2.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    private void setupToolbar() {

        Toolbar toolbar = (Toolbar) findViewById(ru.quavinia.android.R.id.toolbar);
        titleView2 = (TextView) toolbar.findViewById(ru.quavinia.android.R.id.toolbar_title);

        titleView2.setText(getScreenTitle());

        ViewCompat.setPaddingRelative(titleView2, 0, 0, getResources().getDimensionPixelSize(R.dimen.base_72dp), 0);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // Enables the up arrow, whose clicks reach onOptionsItemSelected as android.R.id.home.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
    }

    @Override
    protected String getScreenTitle() {

        return getString(R.string.settings_agreements);
    }

    @Override
    protected int getLayoutResId() {

        return R.layout.activity_agreement;
    }
}
