/*
 * Tests of the coins tab. A purchase started from the tab's button is refused by the store and
 * leaves the balance at 0. Coins given through buyCoinsInStore show in the balance and as a
 * history row.
 */
package ru.quavinia.android.ui.wallet;

import static org.junit.Assert.assertEquals;

import com.foxykeep.datadroid.requestmanager.Request;

import org.junit.Test;
import org.onepf.oms.OpenIabHelper;

import ru.quavinia.android.R;
import ru.quavinia.android.ui.navigation.NavigationActivity;

public class Job37BuyCoinsTest extends WalletTestCase {

    @Test
    public void aCoinPackageBoughtInTheStoreEndsUnpaid() {
        // The price is set before the tab opens, so the button label can be checked to carry it.
        OpenIabHelper.setSkuPrice("coins_100_1", "1.99 USD");
        signIn("anna", "password");
        NavigationActivity nav = openTab(3);
        await(() -> String.valueOf(text(nav, R.id.buy_100_coins)).contains("1.99 USD"));
        assertEquals("0 coins", text(nav, R.id.coins_count));
        nav.findViewById(R.id.buy_100_coins).performClick();
        // The await ends once onRefused holds the refusal; after it, both the server and the
        // screen still show no coins.
        await(() -> !refused.isEmpty());
        assertEquals(0, run(new Request(260)).getInt("money"));
        assertEquals("0 coins", text(nav, R.id.coins_count));
    }

    @Test
    public void boughtCoinsShowInTheBalanceAndTheHistory() {
        signIn("anna", "password");
        buyCoinsInStore(100, "coins_100_1");
        NavigationActivity nav = openTab(3);
        await(() -> String.valueOf(text(nav, R.id.coins_count)).contains("100"));
        // The history row's pay_type view turning visible marks that the history has loaded.
        menu(fragment(nav, BuyCoinsFragment.class), R.id.menu_history);
        await(() -> shown(nav, R.id.pay_type));
        assertEquals("Purchase of 100 coins", text(nav, R.id.pay_type));
        assertEquals("+ 100", text(nav, R.id.pay_amount));
    }
}
