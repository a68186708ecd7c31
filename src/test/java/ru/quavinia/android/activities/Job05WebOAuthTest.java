/*
 * Robolectric tests of signing in through an external OAuth provider page shown in
 * AuthWebActivity. openProviderPage taps the provider button on IndexActivity, follows the started
 * activity and waits for the WebView's first URL. webViewGoesTo plays a navigation through the
 * WebViewClient and hands the web activity's result back to IndexActivity against the recorded
 * intent. A grant leads, after an e-mail prompt, to NavigationActivity, while a denial leaves the
 * login screen open.
 */
package ru.quavinia.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;

import ru.quavinia.android.R;
import ru.quavinia.android.ui.login.IndexActivity;
import ru.quavinia.android.ui.login.LoginTestCase;
import ru.quavinia.android.ui.navigation.NavigationActivity;

public class Job05WebOAuthTest extends LoginTestCase {

    private IndexActivity index;
    private Intent started;
    private AuthWebActivity web;

    /** Taps Mail.ru on the login screen; the provider page is loaded in the WebView. */
    private String openProviderPage() {
        index = openIndex();
        click(index.getWindow().getDecorView(), R.id.btn_mail);
        started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        web = (AuthWebActivity) followStarted();
        WebView view = web.findViewById(R.id.web);
        // Waits until the shadow has recorded a loaded URL before reading it.
        await(() -> shadowOf(view).getLastLoadedUrl() != null);
        return shadowOf(view).getLastLoadedUrl();
    }

    /** The WebView follows a link or a redirect of the page; AuthWebActivity sees it first. */
    private void webViewGoesTo(String url) {
        WebView view = web.findViewById(R.id.web);
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
        // The result is passed on explicitly so IndexActivity reacts as it would after
        // AuthWebActivity returns.
        shadowOf(index).receiveResult(started, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
    }

    @Test
    public void allowingOnTheProviderPageSignsInWithTheCode() throws Exception {
        String page = openProviderPage();
        assertEquals(server().baseUrl() + "/oauth/mr/", page.substring(0, page.indexOf('?')));
        // The test server grants access when the page URL is rewritten to /mr/grant with an
        // account. Redirects are not followed, so the Location header can be fed to the WebView as
        // the provider's redirect back.
        HttpURLConnection allow = (HttpURLConnection) new URL(page.replace("/mr/?", "/mr/grant?account=mr-user&")).openConnection();
        allow.setInstanceFollowRedirects(false);
        webViewGoesTo(allow.getHeaderField("Location"));
        AlertDialog ask = awaitDialog(R.string.email_require);
        input(ask.getWindow().getDecorView()).setText("mr.user@mail.example");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> nextStarted() != null);
        assertEquals(NavigationActivity.class, followStarted().getClass());
    }

    @Test
    public void denyingOnTheProviderPageReturnsToTheForm() {
        String page = openProviderPage();
        String done = android.net.Uri.parse(page).getQueryParameter("redirect_uri");
        // Appending error/?code=denied to the page's redirect_uri imitates a refusal, so the
        // activity must cancel and no new screen may start.
        webViewGoesTo(done + "error/?code=denied&state=x");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(web).getResultCode());
        assertNull(nextStarted());
        assertFalse(index.isFinishing());
    }
}
