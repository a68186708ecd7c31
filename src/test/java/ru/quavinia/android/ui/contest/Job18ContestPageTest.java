/*
 * Drives the contest item of the navigation menu. network() sets the active network on the shadow
 * ConnectivityManager. menuWithContest signs in, opens tab 4 and returns once the contest item is
 * shown. openContest taps that item and keeps the started activity's web view in page. The tests
 * check the URL loaded into that WebView, how its WebViewClient routes links, the close method of
 * its JavaScript bridge, and the offline dialog.
 */
package ru.quavinia.android.ui.contest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import ru.quavinia.android.R;
import ru.quavinia.android.ui.navigation.NavigationActivity;
import ru.quavinia.android.ui.search.SearchTestCase;
import ru.quavinia.android.utils.AppPreferences;

public class Job18ContestPageTest extends SearchTestCase {

    /**
     * Set by openContest; linkTapped reads it, so openContest must run first.
     */
    private WebView page;

    /** The device's connection: Wi-Fi, or none. */
    private static void network(boolean wifi) {
        // When wifi is false, info stays null, so the shadow reports no active network at all
        // rather than a disconnected one.
        NetworkInfo info = null;
        if (wifi) {
            info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true);
            // newInstance takes no type name argument, so the mTypeName field is set to WIFI by
            // reflection.
            ReflectionHelpers.setField(info, "mTypeName", "WIFI");
        }
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    /** The contest item of the menu, once the app knows the contest. */
    private NavigationActivity menuWithContest() {
        // Wi-Fi is switched on before sign-in, and the nav activity is returned only once the
        // contest item is shown.
        network(true);
        signIn("anna", "password");
        NavigationActivity nav = openTab(4);
        await(() -> nav.findViewById(R.id.contest).isShown());
        return nav;
    }

    private Activity openContest() {
        menuWithContest().findViewById(R.id.contest).performClick();
        Activity contest = followStarted();
        page = contest.findViewById(R.id.web_content_panel);
        return contest;
    }

    private Intent linkTapped(String url) {
        // A true result means the client handled the link itself instead of letting the WebView
        // load it; the activity it started is then taken from the application shadow.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void theContestPageOpensSignedInThroughReauth() {
        Activity contest = openContest();
        assertEquals(CompetitionActivity.class, contest.getClass());
        AppPreferences session = AppPreferences.getInstance();
        // The expected URL is built from the stored session: API host, URL-encoded cookie, login
        // and muid, with the path /photo-contest encoded as %2Fphoto-contest.
        assertEquals("https://" + session.getApiHost() + "/system/reauth/?cookie=" + java.net.URLEncoder.encode(session.getCookie())
                + "&login=anna&muid=" + session.getMuid() + "&path=%2Fphoto-contest", shadowOf(page).getLastLoadedUrl());
        assertTrue(page.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void linksOnThePageOpenProfilesCoinsOrTheBrowserAndThePageCanCloseItself() throws Exception {
        Activity contest = openContest();
        // Links on the API host and the relative contest path are left to the WebView (false). A
        // bare login path opens a profile with a login extra, /cash opens CashActivity, and a link
        // to another host starts an intent with that URL as its data.
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://" + AppPreferences.getInstance().getApiHost() + "/g/photo/1"));
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "/photo-contest"));
        assertEquals("ivan", linkTapped("/ivan").getStringExtra("login"));
        assertEquals("ru.quavinia.android.ui.wallet.CashActivity", linkTapped("/cash").getComponent().getClassName());
        assertEquals("https://example.org/rules", linkTapped("https://example.org/rules").getDataString());

        // The bridge registered under "myloveapp" is fetched by name and its close method is
        // called by reflection, as page script would call it. The activity must then be finishing.
        Object app = shadowOf(page).getJavascriptInterface("myloveapp");
        app.getClass().getMethod("close").invoke(app);
        assertTrue(contest.isFinishing());
    }

    @Test
    public void offlineTheContestItemOnlyTellsThereIsNoNetwork() {
        NavigationActivity nav = menuWithContest();
        // The network goes down only after the item is shown, so the tap takes the offline path: a
        // dialog with the message appears and no activity is started.
        network(false);
        nav.findViewById(R.id.contest).performClick();
        await(() -> !ShadowDialog.getShownDialogs().isEmpty());
        assertTrue(visibleTexts(ShadowDialog.getShownDialogs().get(0).getWindow().getDecorView()).contains("No network connection"));
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
