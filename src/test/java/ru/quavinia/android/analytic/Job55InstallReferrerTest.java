/*
 * Tests that an install referrer broadcast prefills the login form. The referrer's utm_content
 * carries JSON whose login value must appear in the login tab's login field. Content that fails to
 * parse must leave that field empty.
 */
package ru.quavinia.android.analytic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;

import ru.quavinia.android.R;
import ru.quavinia.android.ui.login.LoginTestCase;

public class Job55InstallReferrerTest extends LoginTestCase {

    /** The store's INSTALL_REFERRER broadcast; returns the login field of the login tab opened afterwards. */
    private String loginPrefilledAfterInstallFrom(String utmContent) throws Exception {
        // The content is URL-encoded so that its braces, quotes and colons travel as one referrer
        // parameter value.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=partner&utm_content=" + URLEncoder.encode(utmContent, "UTF-8")));
        // Idling the main looper delivers and handles the broadcast before the index screen opens.
        shadowOf(Looper.getMainLooper()).idle();
        View root = openIndex().getWindow().getDecorView();
        click(root, R.id.login_tab);
        return ((TextView) root.findViewById(R.id.login_login)).getText().toString();
    }

    @Test
    public void theLoginFromTheInstallLinkIsPrefilledOnTheLoginForm() throws Exception {
        assertEquals("maria", loginPrefilledAfterInstallFrom("{\"pid\":\"partner:42\",\"login\":\"maria\",\"auth\":\"k1\"}"));
    }

    @Test
    public void aMalformedCampaignContentIsIgnored() throws Exception {
        // Truncated JSON must neither fill the field nor stop the login screen from opening.
        assertEquals("", loginPrefilledAfterInstallFrom("{\"login\":"));
    }
}
