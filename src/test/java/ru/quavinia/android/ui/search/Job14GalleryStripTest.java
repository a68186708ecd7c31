/*
 * Tests the photo strip on the search tab. A tapped photo opens its owner's profile, and a tap on
 * your own photo offers to remove it. New photos appear live only when they match whom the user
 * looks for. galleryOnServer reads the server's gallery back, so a removal is checked on the
 * server and not just on screen.
 */
package ru.quavinia.android.ui.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;

import com.foxykeep.datadroid.requestmanager.Request;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import ru.quavinia.android.R;
import ru.quavinia.android.comet.Realplexer;
import ru.quavinia.android.object.PhotoGallery;
import ru.quavinia.android.ui.navigation.NavigationActivity;

public class Job14GalleryStripTest extends SearchTestCase {

    /** The logins of the photos the server's gallery holds now, as the app reads them back. */
    private String galleryOnServer() {
        // Only the first page is read, and the logins are joined with single spaces. For example,
        // one photo gives "ivan".
        ArrayList<PhotoGallery> photos = run(new Request(6).put("page", 0)).getParcelableArrayList("photos");
        StringBuilder logins = new StringBuilder();
        for (PhotoGallery photo : photos) logins.append(photo.getLogin()).append(' ');
        return logins.toString().trim();
    }

    @Test
    public void tappingAPhotoOpensItsProfileAndTappingMineRemovesIt() throws Exception {
        memberPutsPhotoInGallery("ivan");
        memberPutsPhotoInGallery("anna");
        signIn("anna", "password");
        NavigationActivity nav = openTab(0);
        RecyclerView strip = nav.findViewById(R.id.gallery);
        await(() -> strip.getChildCount() == 2);

        // The photo added last sits at index 0, so index 1 holds the other account's photo.
        strip.getChildAt(1).findViewById(R.id.foto).performClick();
        assertProfileOpened("ivan");

        // Tapping your own photo asks to remove it instead of opening a profile.
        strip.getChildAt(0).findViewById(R.id.foto).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Remove from gallery", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> "The photo has been removed from the gallery".equals(toast()));
        await(() -> strip.getChildCount() == 1);
        // Only the other account's photo is left on the server.
        assertEquals("ivan", galleryOnServer());
    }

    @Test
    public void newPhotosAppearLiveOnlyWhenTheyMatchWhoILookFor() throws Exception {
        signIn("anna", "password");
        RecyclerView strip = openTab(0).findViewById(R.id.gallery);
        // The live connection must be running before the photo is posted, or the update would not
        // reach the strip.
        await(Realplexer::isRunning);
        memberPutsPhotoInGallery("ivan");
        await(() -> strip.getChildCount() == 1);

        memberPutsPhotoInGallery("maria"); // a woman: not whom anna looks for
        memberPutsPhotoInGallery("ivan");
        // The count goes from 1 to 2 only through the second photo from the same man. The woman's
        // photo is never added.
        await(() -> strip.getChildCount() == 2);
        for (int i = 0; i < 2; i++) {
            userPause();
            // Both entries belong to the same account, so both must open that profile.
            strip.getChildAt(i).findViewById(R.id.foto).performClick();
            assertProfileOpened("ivan");
        }
    }
}
