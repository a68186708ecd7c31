/*
 * Checks that the terms screen loads the URL held in the term_of_use_string resource. Links tapped
 * inside it load in the same WebView with the progress view shown, and the home button finishes
 * the activity.
 */
package ru.quavinia.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import org.junit.Test;

import ru.quavinia.android.R;
import ru.quavinia.android.ui.login.LoginTestCase;

public class Job10TermsOfUseTest extends LoginTestCase {

    @Test
    public void theTermsOpenInAWebViewThatKeepsLinksAndClosesOnBack() {
        click(openIndex().getWindow().getDecorView(), R.id.index_term_of_use);
        TermOfUseActivity terms = (TermOfUseActivity) followStarted();
        WebView web = terms.findViewById(R.id.term_of_use);
        assertEquals(terms.getString(R.string.term_of_use_string), shadowOf(web).getLastLoadedUrl());

        String link = "https://m.service.example/agreement/privacy/?action=simple";
        // True from shouldOverrideUrlLoading means the client handled the link itself, here by
        // loading it into this WebView.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, terms.findViewById(R.id.progress).getVisibility());

        shadowOf(terms).clickMenuItem(android.R.id.home);
        assertTrue(terms.isFinishing());
    }
}
