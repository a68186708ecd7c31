/*
 * Puts the user's photo into the gallery with coins. galleryScreenFromTheStrip opens tab 1, taps
 * the strip's gallery image and returns the pay screen once it quotes 20 coins. One test buys 100
 * coins, picks the second photo, raises the count and pays; it then checks the toast, the gallery
 * entry from Request(6) and the money left. The other test pays without coins: the store purchase
 * is refused and nothing reaches the gallery.
 */
package ru.quavinia.android.ui.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.foxykeep.datadroid.requestmanager.Request;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import ru.quavinia.android.R;
import ru.quavinia.android.object.PhotoGallery;
import ru.quavinia.android.ui.navigation.NavigationActivity;
import ru.quavinia.android.ui.wallet.WalletTestCase;

public class Job40PhotoInGalleryTest extends WalletTestCase {

    private Activity galleryScreenFromTheStrip() {
        NavigationActivity nav = openTab(1);
        // The strip's image must already have a drawable before it is tapped.
        assertNotNull(((ImageView) nav.findViewById(R.id.set_in_gallery_view)).getDrawable());
        nav.findViewById(R.id.set_in_gallery_view).performClick();
        Activity pay = followStarted();
        // String.valueOf guards against a null text while the description is still loading.
        await(() -> String.valueOf(text(pay, R.id.pay_description)).contains("20 coins"));
        return pay;
    }

    /** The picture of Anna's photo in the gallery, or null. */
    private String annaInTheGallery() {
        // Returns the avatar100 of the first photo whose login is "anna", or null if there is
        // none, which the refused-purchase test relies on.
        ArrayList<PhotoGallery> photos = run(new Request(6)).getParcelableArrayList("photos");
        for (PhotoGallery photo : photos) if ("anna".equals(photo.getLogin())) return photo.getAvatar100();
        return null;
    }

    @Test
    public void myPhotoPaidWithCoinsGoesIntoTheGallery() {
        signIn("anna", "password");
        // 100 coins are bought first; 100 minus the 35 paid below leaves the 65 checked at the
        // end.
        buyCoinsInStore(100, "coins_100_1");
        Activity pay = galleryScreenFromTheStrip();
        RecyclerView myPhotos = pay.findViewById(R.id.photos_container);
        // Two photos are listed; child 1 is the second.
        await(() -> myPhotos.getChildCount() == 2);
        myPhotos.getChildAt(1).performClick();
        ((SeekBar) pay.findViewById(R.id.up_count)).setProgress(1);
        // Setting up_count to 1 raises the quoted price from 20 to 35 coins.
        assertEquals("Price: 35 coins", text(pay, R.id.pay_description));
        pay.findViewById(R.id.pay_gallery).performClick();
        await(pay::isFinishing);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.payment_ready), toast());
        // The path itself is the failure message, so a wrong entry shows what was found.
        assertTrue(annaInTheGallery(), annaInTheGallery().endsWith("anna-1.png"));
        assertEquals(65, run(new Request(260)).getInt("money"));
    }

    @Test
    public void withoutEnoughCoinsTheStorePurchaseIsCancelledAndNothingIsShown() {
        signIn("anna", "password");
        Activity pay = galleryScreenFromTheStrip();
        pay.findViewById(R.id.pay_gallery).performClick();
        // refused collects store purchases that were turned down; the gallery_1 SKU is refused,
        // the screen stays open and the gallery has no entry.
        await(() -> !refused.isEmpty());
        assertEquals("gallery_1", refused.get(0).purchase.getSku());
        assertFalse(pay.isFinishing());
        assertNull(annaInTheGallery());
    }
}
