/*
 * Sends gifts from another user's profile. giftScreenForIvan launches ProfileAlienActivity with a
 * login extra, waits for the profile, taps the gift action and returns the gift screen once its
 * grid has children. pick scrolls the grid to a position and taps that item. giftsOfIvan reads the
 * profile's gifts from Request(210) as the signed-in user sees them. The tests cover a paid gift
 * with a message and the visibility toggle, a free gift, and a paid gift without coins, where the
 * store purchase is refused.
 */
package ru.quavinia.android.ui.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.foxykeep.datadroid.requestmanager.Request;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import ru.quavinia.android.R;
import ru.quavinia.android.object.Gift;
import ru.quavinia.android.object.Profile;
import ru.quavinia.android.ui.profile.ProfileAlienActivity;
import ru.quavinia.android.ui.wallet.WalletTestCase;

public class Job41SendGiftTest extends WalletTestCase {

    /** Ivan's profile (as the app opens it), then its gift action. */
    private Activity giftScreenForIvan() {
        // The profile must show the name before the gift action is tapped.
        Activity profile = launch(ProfileAlienActivity.class, new Intent(RuntimeEnvironment.getApplication(), ProfileAlienActivity.class).putExtra("login", "ivan"));
        await(() -> texts(profile).contains("Ivan"));
        profile.findViewById(R.id.alien_action_gift).performClick();
        Activity gift = followStarted();
        RecyclerView grid = gift.findViewById(R.id.asset_grid);
        await(() -> grid.getChildCount() > 0);
        return gift;
    }

    @Test
    public void aPaidGiftIsPaidWithCoins() {
        signIn("anna", "password");
        // The 100 coins bought here pay exactly for the gift at position 4, so the money check
        // below expects 0.
        buyCoinsInStore(100, "coins_100_1");
        Activity gift = giftScreenForIvan();
        pick(gift, 4);
        ((EditText) gift.findViewById(R.id.gift_message)).setText("Hello");
        // gift_visible is tapped once; the sender then sees the text "Hello", but after signing in
        // with another account the same gift's text is null.
        gift.findViewById(R.id.gift_visible).performClick();
        gift.findViewById(R.id.send_gift).performClick();
        await(gift::isFinishing);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.payment_ready), toast());
        assertEquals(0, run(new Request(260)).getInt("money"));
        // The gift at index 0 is checked, and its title must end with the file name of the chosen
        // picture.
        Gift sent = giftsOfIvan().get(0);
        assertTrue(sent.getTitle().endsWith("gift-1201.png"));
        assertEquals("Hello", sent.getText());
        signIn("sergey", "password");
        assertNull(giftsOfIvan().get(0).getText());
    }

    @Test
    public void aFreeGiftGoesStraightThrough() {
        signIn("anna", "password");
        Activity gift = giftScreenForIvan();
        pick(gift, 1);
        gift.findViewById(R.id.send_gift).performClick();
        await(gift::isFinishing);
        // A free gift gives the gift_sent toast instead of payment_ready, and no coins are needed.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.gift_sent), toast());
        assertTrue(giftsOfIvan().get(0).getTitle().endsWith("gift-1003.png"));
    }

    @Test
    public void withoutEnoughCoinsTheStorePurchaseIsCancelledAndNoGiftIsSent() {
        signIn("anna", "password");
        Activity gift = giftScreenForIvan();
        pick(gift, 4);
        gift.findViewById(R.id.send_gift).performClick();
        await(() -> !refused.isEmpty());
        // Without coins the store purchase for surprise_100 is refused and the screen stays open.
        assertEquals("surprise_100", refused.get(0).purchase.getSku());
        assertFalse(gift.isFinishing());
        // Either a null or an empty gift list counts as no gift sent.
        assertTrue(giftsOfIvan() == null || giftsOfIvan().isEmpty());
    }

    /** The gifts on Ivan's profile as the signed-in user sees them. */
    private List<Gift> giftsOfIvan() {
        Request profile = new Request(210);
        profile.put("login", "ivan");
        // The response's "profile" entry is read as a Profile, and its gift list is returned.
        return run(profile).<Profile>getParcelable("profile").getGifts();
    }

    /** Taps the gift at this place of the grid (free: 1, 2; 100 coins: 4). */
    private void pick(Activity gift, int position) {
        RecyclerView grid = gift.findViewById(R.id.asset_grid);
        // A holder exists only once its position is laid out, so the grid is scrolled first, and
        // the holder must be non-null before its avatar is tapped.
        grid.scrollToPosition(position);
        await(() -> grid.findViewHolderForAdapterPosition(position) != null);
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.avatar).performClick();
    }
}
