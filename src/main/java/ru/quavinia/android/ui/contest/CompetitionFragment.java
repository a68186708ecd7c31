/*
 * Shows a competition page in a WebView and routes its links. onCreate takes the preferences, then
 * onCreateView reads the arguments and records a contest slug. It then wires the swipe-to-refresh,
 * the WebView clients and the JavaScript bridge, and loads a reauth URL built from the source URL.
 * The slug is shared through AppPreferences and reread in onResume, and shouldOverrideUrlLoading
 * compares single-segment links with it to decide whether a link stays in the page or opens a
 * native screen. The host activity forwards back presses to handleBackPress, which walks the
 * WebView history before finishing.
 */
package ru.quavinia.android.ui.contest;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.crashlytics.android.Crashlytics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.quavinia.android.R;
import ru.quavinia.android.fragments.ProgressFragment;
import ru.quavinia.android.ui.wallet.CashActivity;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.LangHelper;
import ru.quavinia.android.utils.NavigationSource;
import ru.quavinia.android.utils.NavigationUtils;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.network.CookieUtil;
import ru.quavinia.android.utils.network.UserAgentUtils;
import ru.quavinia.android.views.ScrollableWebView;

public class CompetitionFragment extends ProgressFragment implements CompetitionActivity.OnBackPressedListener {

    SwipeRefreshLayout swipeRefresh;

    ScrollableWebView webView;

    private String sourceUrl;
    private String competitionTitle;
    private String userLogin;
    private String competitionSlug;

    private AppPreferences preferences;
    /**
     * Tag for the Crashlytics messages written by logMessage.
     */
    private String tag = getClass().getSimpleName();

    public static CompetitionFragment newInstance(String title, String sourceUrl, String userLogin) {
        Bundle args = new Bundle();
        args.putString("competition_title", title);
        args.putString("source_url", sourceUrl);
        args.putString("user_login", userLogin);
        CompetitionFragment fragment = new CompetitionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void hideActionBar() {
        if (getActivity() instanceof AppCompatActivity) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        }
    }

    private void setupSwipeRefresh(View view) {
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setColorSchemeColors(getResources().getIntArray(ru.open24.android.R.array.swipe_refresh_colors));
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh brings back the action bar that scrolling hides, then reloads;
                // onPageFinished stops the spinner.
                if (getActivity() instanceof AppCompatActivity) {
                    AppCompatActivity activity = (AppCompatActivity) getActivity();
                    if (!activity.getSupportActionBar().isShowing()) {
                        activity.getSupportActionBar().show();
                    }
                }
                swipeRefresh.setRefreshing(true);
                webView.reload();
            }
        });
    }

    private String buildReauthUrl() {
        String encodedSourceUrl = CookieUtil.buildCookieWithPath(
                TextUtils.isEmpty(userLogin)
                        ? sourceUrl
                        : String.format("/%s%s", userLogin, sourceUrl));

        return String.format("https://%s/system/reauth/?%s", preferences.getApiHost(), encodedSourceUrl);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Takes the slug from preferences on every resume, so link routing uses the most recently
        // stored active contest.
        competitionSlug = AppPreferences.getInstance().getActiveContest();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ru.open24.android.R.layout.fragment_competition, container, false);

        if (getArguments() != null) {
            sourceUrl = getArguments().getString("source_url");
            competitionTitle = getArguments().getString("competition_title");
            userLogin = getArguments().getString("user_login");

            // A source URL with exactly one path segment names a contest: "/spring" sets the slug
            // "spring" and stores it as active, while "/g/x" or "" store nothing.
            List<String> paths = Uri.parse(sourceUrl).getPathSegments();
            if (paths.size() == 1) {
                competitionSlug = paths.get(0);
                AppPreferences.getInstance().setActiveContest(competitionSlug);
            }

        } else {
            ToastHelper.showErrorToast(getActivity(), "Ошибка при загрузке страницы, попробуйте позже");
        }

        hideActionBar();
        showContent();
        setupSwipeRefresh(view);

        // The WebView lives inside the SwipeRefreshLayout, so setupSwipeRefresh must run first to
        // assign swipeRefresh.
        webView = (ScrollableWebView) swipeRefresh.findViewById(R.id.web_content_panel);

        webView.getSettings().setJavaScriptEnabled(true);
        // The app's own agent string is appended to the WebView default rather than replacing it.
        String userAgent = webView.getSettings().getUserAgentString() + " " + UserAgentUtils.getBaseUserAgent();
        webView.getSettings().setUserAgentString(userAgent);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        // @JavascriptInterface limits which methods page scripts can call only from API 17 on, so
        // the bridge is registered only there. Page scripts reach it as window.myloveapp.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.addJavascriptInterface(new JsMyLoveApp(this), "myloveapp");
        }

        webView.setWebViewClient(new WebViewClient() {
            private boolean isGSection(List<String> paths) {
                // True when the first path segment is exactly "g"; such links always load inside
                // the WebView.
                if (paths.size() > 0) {
                    String firstSegment = paths.get(0);
                    if (firstSegment.equals("g")) {
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                swipeRefresh.setRefreshing(false);
                logMessage("Finish loading url = " + url);
                showProgress();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);

                // External hosts go to the system viewer and never load in this WebView.
                if (!CompetitionActivity.isInternalUrl(uri)) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }

                List<String> paths = uri.getPathSegments();
                if (isGSection(paths)) {
                    return false;
                }

                // With slug "spring", "/spring" loads in the page, "/cash" opens the wallet and
                // "/alice" opens alice's profile. The match ignores case, and with a null slug
                // every single-segment link counts as a login. After a native screen opens, the
                // page reloads and the original navigation is cancelled.
                if (paths.size() == 1 && !paths.get(0).equalsIgnoreCase(competitionSlug)) {
                    String urlLogin = paths.get(0);
                    if (urlLogin.equalsIgnoreCase("cash")) {
                        CashActivity.open(CompetitionFragment.this);
                    } else {
                        NavigationUtils.openProfileWithSource(getActivity(), urlLogin, NavigationSource.empty);
                    }
                    view.reload();
                    return true;
                }

                // Everything else, including multi-segment paths on the API host, loads in the
                // WebView.
                return false;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
                logMessage("web window is closed");
                // A page closing its window finishes the whole activity.
                getActivity().finish();
            }
        });

        // Any scroll hides the action bar again; the refresh listener shows it.
        webView.setOnScrollChangedCallback((scrollX, scrollY) -> {
            if (getActivity() instanceof AppCompatActivity) {
                AppCompatActivity activity = (AppCompatActivity) getActivity();
                if (activity.getSupportActionBar().isShowing()) {
                    activity.getSupportActionBar().hide();
                }
            }
        });

        final Map<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("Accept-Language", LangHelper.getLanguage());
        extraHeaders.put("X-Client-Device-Language", LangHelper.getLanguage());

        webView.loadUrl(buildReauthUrl());

        return view;
    }

    @Override
    public void handleBackPress() {
        // Back first steps through the WebView history; only at its start does the activity
        // finish.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            getActivity().finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = AppPreferences.getInstance();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected int getContentViewId() {
        return R.id.progress;
    }

    @Override
    protected int getProgressViewId() {
        return 0;
    }

    void logMessage(String msg) {
        // Messages go to the Crashlytics log, tagged with the class name.
        Crashlytics.log(Log.ERROR, tag, msg);
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
