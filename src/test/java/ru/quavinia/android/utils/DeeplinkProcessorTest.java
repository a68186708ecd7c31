/*
 * Tests of DeeplinkProcessor.resolve on site paths. Section paths such as /cash/, /search/ and
 * /chat/login/ give their own page ahead of the one-segment profile rule. A plain
 * letters-and-digits segment opens that login's profile, and a segment with a hyphen resolves to
 * null.
 */
package ru.quavinia.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Robolectric creates the plain Android Application here, so the app's own Application class is
 * not created for these tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DeeplinkProcessorTest {

    private Bundle resolve(String path) {
        // Only the path varies and the host stays fixed, so each case tests the path rules alone.
        return DeeplinkProcessor.getInstance().resolve(Uri.parse("https://site.example" + path));
    }

    @Test
    public void sectionLinksWinOverTheProfileRule() {
        assertEquals("cash", resolve("/cash/").getString("page"));
        assertEquals("search", resolve("/search/").getString("page"));
        Bundle chat = resolve("/chat/anna77/");
        assertEquals("message", chat.getString("page"));
        assertEquals("anna77", chat.getString("login"));
    }

    @Test
    public void singleSegmentOpensAProfileAndBadLoginsMatchNothing() {
        Bundle profile = resolve("/abc123/");
        assertEquals("profile", profile.getString("page"));
        assertEquals("abc123", profile.getString("login"));
        assertNull(resolve("/a-b/"));
    }
}
