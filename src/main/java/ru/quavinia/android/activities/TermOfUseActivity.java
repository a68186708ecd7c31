/*
 * Displays the terms of use in a WebView under a toolbar whose up arrow closes the screen. The
 * page URL comes from a string resource. Every link followed inside the page loads in the same
 * WebView and shows the progress bar. Each finished load hides the bar again and is logged to
 * Crashlytics.
 */
package ru.quavinia.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import ru.open24.android.R;

public class TermOfUseActivity extends AppCompatActivity {

    private String tag = this.getClass().getSimpleName();

    private ProgressBar progressBar;

    public static Intent createIntent(Context context) {
        return new Intent(context, TermOfUseActivity.class);
    }

    /**
     * Logs at error level to Crashlytics, tagged with the class's simple name, so page loads show
     * up in crash reports.
     */
    void logMessage(String message){
        Crashlytics.log(Log.ERROR, tag, "Amora Terms of Use: " + message);
    }

    /**
     * horizontalPadding true removes the start padding; rightPadding chooses the end padding.
     * Example: the title call (tv, true, false) gives start 0 and end base_72dp.
     */
    private static void setViewPadding(View view, boolean horizontalPadding, boolean rightPadding) {
        ViewCompat.setPaddingRelative(view,
                horizontalPadding ? 0 : view.getResources().getDimensionPixelSize(R.dimen.base_56dp),
                0,
                view.getResources().getDimensionPixelSize(rightPadding ? R.dimen.base_16dp : R.dimen.base_72dp),
                0);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_term_of_use);

        Toolbar toolbar = (Toolbar) findViewById(ru.quavinia.android.R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The title is drawn by the toolbar_title TextView instead, so the action bar's own title
        // is hidden.
        actionBar.setDisplayShowTitleEnabled(false);

        TextView tv = (TextView) this.findViewById(ru.quavinia.android.R.id.toolbar_title);
        tv.setText(R.string.title_activity_term_of_use);
        setViewPadding(tv, true, false);

        this.progressBar = (ProgressBar) this.findViewById(ru.quavinia.android.R.id.progress);

        String url = getString(R.string.term_of_use_string);

        WebView webView = ((WebView) findViewById(ru.quavinia.android.R.id.term_of_use));
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // The text autosizing layout algorithm only exists from KitKat on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        }
        // A wide viewport together with overview mode scales the page to fit the screen width when
        // it first loads.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                logMessage("Finish loading url = " + url);
                TermOfUseActivity.this.progressBar.setVisibility(View.GONE);
            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                return super.onRenderProcessGone(view, detail);
            }

            // The URL is loaded here, then true is returned so WebView does not load it a second
            // time. This keeps navigation inside this screen and re-shows the progress bar until
            // onPageFinished.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                TermOfUseActivity.this.progressBar.setVisibility(View.VISIBLE);
                return true;
            }
        });
        webView.loadUrl(url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        // The toolbar up arrow arrives as android.R.id.home and simply closes the screen.
        if (i == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
