/*
 * Checks the notifications screen reached from the menu tab. Ivan likes a photo of Anna or sends
 * her a gift through requests, and then notificationsOf signs in as the recipient and opens the
 * list. A like entry opens the photo viewer, a gift entry opens GiftDialogFragment, and an account
 * with nothing to show gets the empty notice.
 */
package ru.quavinia.android.ui.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.foxykeep.datadroid.requestmanager.Request;

import org.junit.Test;

import ru.quavinia.android.R;
import ru.quavinia.android.object.Photo;
import ru.quavinia.android.ui.gift.GiftDialogFragment;
import ru.quavinia.android.ui.navigation.NavigationActivity;
import ru.quavinia.android.ui.photo.PhotoViewerActivity;
import ru.quavinia.android.ui.wallet.WalletTestCase;

public class Job36NotificationsTest extends WalletTestCase {

    @Test
    public void aLikeOfMyPhotoIsListedAndOpensThePhoto() {
        signIn("ivan", "password");
        Request photos = new Request(213);
        photos.put("login", "anna");
        // The first photo in Anna's list is the one that is liked, and its id is passed on.
        Photo photo = run(photos).<Photo>getParcelableArrayList("photos").get(0);
        Request like = new Request(234);
        like.put("login", "anna");
        like.put("photo_id", photo.getId());
        run(like);
        NavigationActivity nav = notificationsOf("anna");
        assertEquals("Ivan", text(nav, R.id.user_name));

        nav.findViewById(R.id.photo_preview).performClick();
        Intent viewer = shadowOf(nav).getNextStartedActivity();
        assertEquals(PhotoViewerActivity.class.getName(), viewer.getComponent().getClassName());
    }

    private NavigationActivity notificationsOf(String login) {
        signIn(login, "password");
        NavigationActivity nav = openTab(4);
        nav.findViewById(R.id.notifications).performClick();
        // The wait ends on either outcome, a list entry's title or the empty notice, so the same
        // helper serves the test with nothing to list.
        await(() -> shown(nav, R.id.notification_title) || shown(nav, R.id.notify));
        return nav;
    }

    @Test
    public void aGiftIsListedAndOpensInADialog() {
        signIn("ivan", "password");
        Request gift = new Request(290);
        gift.put("login", "anna");
        gift.put("surprise_id", "1003");
        gift.put("text", "For you");
        run(gift);
        NavigationActivity nav = notificationsOf("anna");
        nav.findViewById(R.id.photo_preview).performClick();
        await(() -> fragment(nav, GiftDialogFragment.class) != null);
        String shown = visibleTexts(fragment(nav, GiftDialogFragment.class).getDialog().getWindow().getDecorView()).toString();
        // The shown texts are given as the failure message, so a failing run prints what the
        // dialog showed.
        assertTrue(shown, shown.contains("Ivan") && shown.contains("For you"));
    }

    @Test
    public void withoutNotificationsTheEmptyNoticeShows() {
        // Olga gets no prepared events here, so only the empty notice is expected.
        assertTrue(shown(notificationsOf("olga"), R.id.notify));
    }
}
