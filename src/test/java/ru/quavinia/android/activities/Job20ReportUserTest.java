/*
 * Tests the complaint screen opened from another member's profile menu: anna opens Ivan's profile
 * from search and picks the abuse item. Sending needs a chosen reason and a long enough message. A
 * complete complaint shows the sent toast and closes the screen, and an incomplete one keeps it
 * open.
 */
package ru.quavinia.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;

import ru.quavinia.android.R;
import ru.quavinia.android.ui.profile.ProfileTestCase;

public class Job20ReportUserTest extends ProfileTestCase {

    private Activity openReport() {
        Activity profile = openFromSearch(openApp("anna"), "Ivan");
        shadowOf(profile).clickMenuItem(R.id.menu_abuse);
        return followStarted();
    }

    @Test
    public void aReasonAndAMessageSendTheComplaintAndCloseTheScreen() {
        Activity report = openReport();
        select(report.findViewById(R.id.abuse_reason), 1);
        ((TextView) report.findViewById(R.id.abuse_message)).setText("  He sends spam links  ");
        assertEquals("Your complaint has been sent", toastAfter(() -> report.findViewById(R.id.abuse_submit).performClick()));
        assertTrue(report.isFinishing());
    }

    @Test
    public void withoutAReasonOrWithATooShortMessageNothingIsSent() {
        Activity report = openReport();
        ((TextView) report.findViewById(R.id.abuse_message)).setText("He sends spam links");
        // With no reason selected, the reason toast comes first even though the message would
        // pass. After reason 3 is picked, the two-letter message is refused with a second,
        // different toast.
        assertEquals("Choose a reason", toastAfter(() -> report.findViewById(R.id.abuse_submit).performClick()));
        select(report.findViewById(R.id.abuse_reason), 3);
        ((TextView) report.findViewById(R.id.abuse_message)).setText("  ab  ");
        assertEquals("Choose the reason for your complaint", toastAfter(() -> report.findViewById(R.id.abuse_submit).performClick()));
        assertFalse(report.isFinishing());
    }
}
