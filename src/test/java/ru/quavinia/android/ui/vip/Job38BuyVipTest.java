/*
 * Each test signs in and may first give the user 100 coins through buyCoinsInStore. It then opens
 * the VIP screen, taps buy_vip and checks the screen's result code, the toast, the stored VIP flag
 * and the server's answers to requests 275 and 260. Two tests reach the screen through the menu,
 * as a user does. They wait until its pay description mentions 100 before tapping, so the tap
 * never lands on an unloaded screen.
 */
package ru.quavinia.android.ui.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.foxykeep.datadroid.requestmanager.Request;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import ru.quavinia.android.R;
import ru.quavinia.android.ui.navigation.NavigationActivity;
import ru.quavinia.android.ui.wallet.WalletTestCase;
import ru.quavinia.android.utils.AppPreferences;

public class Job38BuyVipTest extends WalletTestCase {

    /**
     * Opens tab 4, taps extend_vip and takes the activity that tap started through followStarted.
     * String.valueOf turns a missing view's null into the text "null", so the await keeps polling
     * instead of throwing.
     */
    private Activity vipScreenFromTheMenu() {
        NavigationActivity nav = openTab(4);
        nav.findViewById(R.id.extend_vip).performClick();
        Activity vip = followStarted();
        await(() -> String.valueOf(text(vip, R.id.pay_description)).contains("100"));
        return vip;
    }

    @Test
    public void sevenDaysOfVipArePaidWithCoins() {
        signIn("anna", "password");
        buyCoinsInStore(100, "coins_100_1");
        Activity vip = vipScreenFromTheMenu();
        vip.findViewById(R.id.buy_vip).performClick();
        // Waiting for isFinishing puts every later check after the screen has closed itself with
        // its result.
        await(vip::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(vip).getResultCode());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.payment_ready), toast());
        assertTrue(AppPreferences.getInstance().isVip());
        assertTrue(run(new Request(275)).containsKey("interval"));
        // Buying 100 coins and then VIP leaves 0 money, so the VIP here costs all 100 coins: 100 -
        // 100 = 0.
        assertEquals(0, run(new Request(260)).getInt("money"));
    }

    @Test
    public void withoutEnoughCoinsTheStorePurchaseIsCancelledAndNothingGranted() {
        signIn("anna", "password");
        Activity vip = vipScreenFromTheMenu();
        vip.findViewById(R.id.buy_vip).performClick();
        // With no coins, the tap leads to a store purchase of vip_7, which the store refuses. The
        // await ends once onRefused has collected that event, and the screen must still be open.
        await(() -> !refused.isEmpty());
        assertEquals("vip_7", refused.get(0).purchase.getSku());
        assertFalse(vip.isFinishing());
        assertFalse(run(new Request(275)).containsKey("interval"));
    }

    @Test
    public void vipGivenToAnotherUserIsHisAlone() {
        signIn("anna", "password");
        buyCoinsInStore(100, "coins_100_1");
        // Launched directly with login ivan, so anna pays for him. The guestName extra is what
        // puts "Ivan" among the texts checked below.
        Activity vip = launch(BuyVipActivityWithHistory.class, BuyVipActivityWithHistory.createIntent(RuntimeEnvironment.getApplication(), "ivan", false)
                .putExtra("guestName", "Ivan"));
        await(() -> String.valueOf(text(vip, R.id.pay_description)).contains("100"));
        assertTrue(texts(vip), texts(vip).contains("Ivan"));
        vip.findViewById(R.id.buy_vip).performClick();
        await(vip::isFinishing);
        // The buyer gets neither the VIP flag nor an interval; request 275 answers with one only
        // after signing in as ivan.
        assertFalse(AppPreferences.getInstance().isVip());
        assertFalse(run(new Request(275)).containsKey("interval"));
        signIn("ivan", "password");
        assertTrue(run(new Request(275)).containsKey("interval"));
    }
}
