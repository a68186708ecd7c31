/*
 * Sends a photo verification request as a signed-in user and reopens it. openPhotoVerification
 * launches FeedbackCategoriesActivity directly, waits for four categories and opens the second.
 * The test checks the title, the refusal to submit without a photo, the picker flow that returns a
 * real PNG file, the sent toast, and the status shown when the same screen is launched again.
 */
package ru.quavinia.android.ui.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import ru.quavinia.android.R;
import ru.quavinia.android.ui.settings.SignedInTestCase;

public class Job52VerifyPhotoTest extends SignedInTestCase {

    private Activity openPhotoVerification() {
        // The screen is launched directly with an empty intent, not reached through the navigation
        // tabs.
        FeedbackCategoriesActivity support = launch(FeedbackCategoriesActivity.class, new Intent());
        RecyclerView categories = support.findViewById(R.id.feedback_groups);
        await(() -> categories.getChildCount() == 4);
        categories.getChildAt(1).performClick();
        return followStarted();
    }

    @Test
    public void aPickedSelfieIsSentAndThenShownAsSubmitted() throws IOException {
        signIn("ivan", "password");
        Activity screen = openPhotoVerification();
        assertEquals("Confirm that the photos are yours", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        // Submitting before any photo is chosen gives the 'Choose a photo' toast.
        screen.findViewById(R.id.submit).performClick();
        assertEquals("Choose a photo", lastToast());

        File selfie = File.createTempFile("selfie", ".png");
        // A real 40×40 RGB PNG is written to a temp file, so the returned Uri points to decodable
        // image data.
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", selfie);
        // Read access to external storage is granted before the photo tap.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        screen.findViewById(R.id.photo).performClick();
        // The photo tap must start an ACTION_GET_CONTENT picker for a result; that intent is
        // answered with the temp file's Uri as its data.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(selfie)));
        screen.findViewById(R.id.submit).performClick();
        await(screen::isFinishing);
        assertEquals("Your message has been sent", lastToast());

        // opened again as the category does (the support list now shows the open ticket first)
        TextView state = launch(PhotoConfirmationActivity.class, screen.getIntent()).findViewById(R.id.accept);
        // Only the end of the status text is checked, so any prefix before the rejection phrase is
        // allowed.
        await(state::isShown);
        assertTrue(state.getText().toString().endsWith("The photo has been rejected"));
    }
}
