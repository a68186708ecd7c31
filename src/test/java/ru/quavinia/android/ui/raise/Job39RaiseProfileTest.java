/*
 * Tests raising a profile in the search ranking with coins, using WalletTestCase's store purchase
 * helpers and its refused list. A setup step makes another account raise itself first, so the
 * account under test starts at place 2. The tests then check that paying moves it to place 1 and
 * costs coins, and that with no coins the store purchase is refused and the place stays the same.
 * A last test checks that an account hidden from search is sent to its profile settings instead.
 */
package ru.quavinia.android.ui.raise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;

import com.foxykeep.datadroid.requestmanager.Request;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.quavinia.android.R;
import ru.quavinia.android.object.setting.ProfileSettings;
import ru.quavinia.android.ui.navigation.NavigationActivity;
import ru.quavinia.android.ui.settings.ProfileSettingsActivity;
import ru.quavinia.android.ui.wallet.WalletTestCase;

public class Job39RaiseProfileTest extends WalletTestCase {

    /**
     * The menu tab's raise button opens the raise screen. The price text containing "10 coins"
     * shows its data has loaded.
     */
    private Activity raiseScreenFromTheMenu() {
        NavigationActivity nav = openTab(4);
        nav.findViewById(R.id.rating_up).performClick();
        Activity raise = followStarted();
        await(() -> String.valueOf(text(raise, R.id.pay_description)).contains("10 coins"));
        return raise;
    }

    /** Ivan raises himself with coins, so the next user starts second. */
    private void ivanRaisedFirst() {
        signIn("ivan", "password");
        buyCoinsInStore(100, "coins_100_1");
        Activity raise = raiseScreenFromTheMenu();
        raise.findViewById(R.id.pay_up).performClick();
        // The raise screen finishes once the payment has gone through. Only then is the next
        // account signed in.
        await(raise::isFinishing);
        // Every test that uses this setup goes on as this account.
        signIn("elena", "password");
    }

    @Test
    public void oneRaisePaidWithCoinsPutsMeFirst() {
        ivanRaisedFirst();
        buyCoinsInStore(100, "coins_100_1");
        Activity raise = raiseScreenFromTheMenu();
        // The place reads 2 before paying, because the other account raised itself first.
        assertTrue(texts(raise), text(raise, R.id.place_description).endsWith(": 2"));
        raise.findViewById(R.id.pay_up).performClick();
        await(raise::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(raise).getResultCode());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.payment_ready), toast());
        // The place is read back from the server rather than from the screen.
        assertEquals(1, run(new Request(270)).getInt("place"));
        // 100 coins bought minus the 10-coin price leaves 90.
        assertEquals(90, run(new Request(260)).getInt("money"));
    }

    @Test
    public void withoutEnoughCoinsTheStorePurchaseIsCancelledAndTheRankStays() {
        ivanRaisedFirst();
        Activity raise = raiseScreenFromTheMenu();
        raise.findViewById(R.id.pay_up).performClick();
        // No coins were bought, so paying goes to the store for the "up_1" item. That purchase
        // ends up in the refused list, and the raise screen stays open.
        await(() -> !refused.isEmpty());
        assertEquals("up_1", refused.get(0).purchase.getSku());
        assertFalse(raise.isFinishing());
        assertEquals(2, run(new Request(270)).getInt("place"));
    }

    @Test
    public void hiddenFromSearchTheRaiseFromTheSearchTileOffersTheProfileSettings() {
        signIn("elena", "password");
        ProfileSettings settings = new ProfileSettings();
        settings.setLogin("Elena");
        settings.setAboutMe("1988-05-30");
        settings.setEmail("g");
        settings.setAge(1);
        settings.setInterests("ru");
        // Of all these settings, only the search-visibility flag matters to this test.
        settings.setVisibleInSearch(false);
        Request hide = new Request(245);
        hide.put("settings", settings);
        run(hide);
        NavigationActivity nav = openTab(0);
        ViewGroup results = nav.findViewById(R.id.search_container);
        await(() -> results.getChildCount() > 0);
        // The first child of the search grid is the raise tile, which opens the raise screen.
        results.getChildAt(0).performClick();
        Activity raise = followStarted();
        await(() -> String.valueOf(text(raise, R.id.pay_description)).contains("10 coins"));
        raise.findViewById(R.id.pay_up).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Queued main-thread work runs first, so the activity start caused by the dialog button is
        // recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ProfileSettingsActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
