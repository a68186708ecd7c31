/*
 * Checks the photo albums screen for Anna's account. Albums are created from the options menu and
 * changed through the action list of each album's header, where item 0 renames and item 1 deletes.
 * The names are entered or confirmed with the ProfileTestCase dialog helpers. The list is read as
 * visible text. The server refuses a name that is already taken and refuses to delete the main
 * album, and both refusals show a toast.
 */
package ru.quavinia.android.ui.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.quavinia.android.R;
import ru.quavinia.android.ui.profile.ProfileTestCase;

public class Job23AlbumsTest extends ProfileTestCase {

    /** Header button of the album → action list → the action at the index. */
    private void albumMenu(Activity albums, String album, int action) {
        albumAction(albums, album);
        // Item positions come from the action list: 0 leads to the name dialog, and 1 to a delete
        // confirmation.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(action);
        await(() -> true);
    }

    @Test
    public void albumsAreListedWithTheirPhotosAndCanBeCreatedRenamedAndDeleted() {
        Activity albums = openAlbums(openApp("anna"));
        RecyclerView list = albums.findViewById(R.id.albums);
        // Each album shows its name followed by "+". The adapter holds six items, more than the
        // four texts show.
        assertEquals("[My photos, +, Hidden photos, +]", visibleTexts(list).toString());
        assertEquals(6, list.getAdapter().getItemCount());
        shadowOf(albums).clickMenuItem(R.id.photoalbum_add);
        confirmEditDialog("Summer");
        await(() -> texts(albums).contains("Summer"));
        albumMenu(albums, "Summer", 0);
        confirmEditDialog("Holidays");
        await(() -> texts(albums).contains("Holidays"));
        albumMenu(albums, "Holidays", 1);
        confirmDialog();
        await(() -> !texts(albums).contains("Holidays"));
    }

    @Test
    public void aTakenNameAndTheMainAlbumAreRefused() {
        Activity albums = openAlbums(openApp("anna"));
        albumMenu(albums, "My photos", 0);
        // Renaming to the name of the other album is refused with a toast, and the album keeps its
        // name.
        assertEquals("An album with this name already exists", toastAfter(() -> confirmEditDialog("Hidden photos")));
        albumMenu(albums, "My photos", 1);
        assertEquals("This album cannot be deleted", toastAfter(this::confirmDialog));
        // "My photos" must still be listed after the refused deletion.
        assertTrue(texts(albums).contains("My photos"));
    }
}
