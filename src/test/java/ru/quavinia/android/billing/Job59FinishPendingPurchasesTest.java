/*
 * Tests that a store purchase left unfinished when the app closed is completed on the next start.
 * The test obtains an invoice from the server and places an owned purchase carrying that invoice
 * as developer payload in the OpenIab store. It then disposes the billing module and launches the
 * main screen. It expects the payment-ready toast, and 100 coins on the server's counters.
 */
package ru.quavinia.android.billing;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.onepf.oms.OpenIabHelper;
import org.onepf.oms.appstore.googleUtils.Purchase;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import ru.quavinia.android.Application;
import ru.quavinia.android.R;
import ru.quavinia.android.testing.AppTestCase;
import ru.quavinia.android.ui.navigation.NavigationActivity;
import ru.quavinia.android.utils.network.RequestUtil;

public class Job59FinishPendingPurchasesTest extends AppTestCase {

    @After
    public void emptyTheStore() {
        // Owned purchases live in static store state, so they are reset after each test so that
        // the next test cannot find this purchase.
        OpenIabHelper.resetStore();
    }

    @Test
    public void coinsPaidInTheStoreBeforeTheAppClosedAreCreditedOnTheNextStart() throws Exception {
        signIn("anna", "password");
        // The coins screen had the server issue an invoice, the store took the payment, and the app closed.
        String invoice = Application.getCashModelApi().getPayInfo(RequestUtil.buildRequest("pay/cash", "pay-info",
                Collections.<String, Object>singletonMap("coins", 100))).execute().body().getInvoiceId();
        Purchase paid = new Purchase("com.google.play");
        paid.setSku("coins_100_1");
        paid.setOrderId("GPA.0001");
        paid.setDeveloperPayload(invoice);
        paid.setSignature("signed-by-store");
        // The original JSON repeats the order id, product id and payload set above, so the two
        // sources agree whichever one the app reads.
        paid.setOriginalJson("{\"orderId\":\"GPA.0001\",\"productId\":\"coins_100_1\",\"developerPayload\":\"" + invoice + "\"}");
        OpenIabHelper.addOwnedPurchase(paid);
        // Dropping the current billing module means the launch below has to start billing afresh,
        // as on a new app start, and find the pending purchase there.
        BillingModule.getInstance().dispose();

        Context app = RuntimeEnvironment.getApplication();
        launch(NavigationActivity.class, NavigationActivity.createTabIntent(app, 0));
        String ready = app.getString(R.string.payment_ready);
        await(() -> ready.equals(ShadowToast.getTextOfLatestToast()));
        // Reading the counters back from the server proves the invoice was credited, not only that
        // the toast was shown.
        assertEquals(100, Application.getUtilModelApi().getCounters(RequestUtil.buildRequest("util", "counters", null))
                .execute().body().getCounters().getCash());
    }
}
