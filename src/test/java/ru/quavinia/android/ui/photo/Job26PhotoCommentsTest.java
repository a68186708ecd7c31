/*
 * Checks the comments screen opened from the photo viewer. Comments are typed into the message
 * field and sent, a reply is written after tapping reply on an entry, and the count returns to the
 * viewer through the activity result. For the owner of a photo, a long tap and the delete menu
 * item remove a comment, the row's actions restore it, and delete with no comment selected empties
 * the list.
 */
package ru.quavinia.android.ui.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.foxykeep.datadroid.requestmanager.Request;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.quavinia.android.R;
import ru.quavinia.android.object.Photo;
import ru.quavinia.android.ui.profile.ProfileTestCase;

public class Job26PhotoCommentsTest extends ProfileTestCase {

    /**
     * The text is put into the field and sent at once, without waiting for the server. Callers
     * wait for the list to grow.
     */
    private static void write(Activity comments, String text) {
        ((TextView) comments.findViewById(R.id.message_field)).setText(text);
        comments.findViewById(R.id.send_button).performClick();
    }

    @Test
    public void aCommentAndAReplyToItAreListedAndCountedInTheViewer() {
        Activity viewer = openFirstPhoto(openFromSearch(openApp("anna"), "Ivan"));
        viewer.findViewById(R.id.comments_button).performClick();
        // followStarted launches the comments activity that the comments button started.
        Activity comments = followStarted();
        RecyclerView list = comments.findViewById(R.id.comments);
        write(comments, "Nice photo");
        await(() -> list.getChildCount() == 1);
        // Tapping reply on the first comment makes the next comment written a reply to it.
        list.getChildAt(0).findViewById(R.id.reply).performClick();
        write(comments, "Where was it?");
        await(() -> list.getChildCount() == 2);
        String shown = visibleTexts(list).toString();
        // The part between the name and the text can be any text. Only the order of names and
        // texts is fixed.
        assertTrue(shown, shown.matches("\\[Anna, .*, Nice photo, Anna, .*, Where was it\\?]"));
        comments.onBackPressed();
        // Going back and then returnResult hands the comments screen's result to the viewer, which
        // updates its counter to the number of comments.
        returnResult(comments, viewer);
        assertEquals("2", ((TextView) viewer.findViewById(R.id.comments_counter)).getText().toString());
    }

    @Test
    public void theOwnerDeletesAndRestoresACommentAndClearsAllComments() {
        signIn("ivan", "password");
        Photo first = send(new Request(213).put("login", "anna")).<Photo>getParcelableArrayList("photos").get(0);
        // Ivan comments on Anna's first photo before the test switches to Anna as its owner.
        send(new Request(227).put("object_id", first.getId()).put("object_type", "p").put("text", "Lovely"));
        Activity viewer = openFirstPhoto(openOwnProfile(openApp("anna")));
        viewer.findViewById(R.id.comments_button).performClick();
        Activity comments = followStarted();
        RecyclerView list = comments.findViewById(R.id.comments);
        await(() -> visibleTexts(list).contains("Lovely"));
        list.getChildAt(0).performLongClick();
        // The long tap selects the comment, so the delete menu item acts on that one.
        shadowOf(comments).clickMenuItem(R.id.delete);
        confirmDialog();
        await(() -> !visibleTexts(list).contains("Lovely"));
        // The deleted comment keeps its row, and the row's actions button is shown so it can be
        // brought back.
        assertTrue(list.getChildAt(0).findViewById(R.id.actions).isShown());
        list.getChildAt(0).findViewById(R.id.actions).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Item 0 of the actions list is chosen and confirmed with the positive button, and the
        // comment comes back.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> visibleTexts(list).contains("Lovely"));
        // With no comment selected, delete from the menu removes them all, so the adapter ends up
        // empty.
        shadowOf(comments).clickMenuItem(R.id.delete);
        confirmDialog();
        await(() -> list.getAdapter().getItemCount() == 0);
    }
}
