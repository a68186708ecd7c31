/*
 * Robolectric test of the agreements screen reached from settings. The list shows five documents;
 * tapping one changes the toolbar title and loads that document's page into a WebView on the same
 * activity. Back then restores the list and the title instead of finishing the screen.
 */
package ru.quavinia.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import ru.quavinia.android.R;
import ru.quavinia.android.testing.AppTestCase;
import ru.quavinia.android.ui.settings.SettingsActivity;

public class Job48ReadLegalDocumentsTest extends AppTestCase {

    @Test
    public void aDocumentOpensInTheWebViewAndBackReturnsToTheList() {
        signIn("anna", "password");
        launch(SettingsActivity.class, new Intent()).findViewById(R.id.settings_agreements).performClick();
        Activity agreements = followStarted();
        RecyclerView list = agreements.findViewById(R.id.agreements_recycler_view);
        // Runs the main looper for 100 ms so the list's rows are laid out before their texts are
        // read.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList("Terms of use", "Privacy policy", "Photo rules", "Chat rules", "Payment terms"), visibleTexts(list));

        TextView title = agreements.findViewById(R.id.toolbar_title);
        assertEquals("Agreements", title.getText().toString());
        // Row index 1 is the second entry, "Privacy policy", so the title and url checked next
        // belong to it.
        list.getChildAt(1).performClick();
        assertEquals("Privacy policy", title.getText().toString());
        WebView page = agreements.findViewById(R.id.agreement_webview);
        assertEquals("https://m.service.example/agreement/privacy/?action=simple", shadowOf(page).getLastLoadedUrl());

        // Back is handled inside the activity: the list becomes visible again and the title
        // returns to the screen's own name.
        agreements.onBackPressed();
        assertTrue(list.isShown());
        assertEquals("Agreements", title.getText().toString());
    }
}
