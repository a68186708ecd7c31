/*
 * Helpers layered on AppTestCase for the wallet, people and notification tests. emptyStore runs
 * before each test and stopListening after it, so each test starts with a reset store, no screen
 * subscribed to billing, and its own refused list fed through EventBus. Other helpers grant coins
 * along the billing path and run the app's numbered requests to their answer. They also find
 * screens, texts, toasts, fragments and menu items. Helpers that wait poll with await until their
 * condition holds.
 */
package ru.quavinia.android.ui.wallet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.onepf.oms.OpenIabHelper;
import org.onepf.oms.appstore.googleUtils.Purchase;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.quavinia.android.Application;
import ru.quavinia.android.R;
import ru.quavinia.android.billing.BillingModule;
import ru.quavinia.android.model.eventbus.payment.PaymentRefused;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.testing.AppTestCase;
import ru.quavinia.android.ui.navigation.NavigationActivity;
import ru.quavinia.android.utils.network.RequestUtil;

/** AppTestCase plus the steps the people, notification and payment jobs share. */
public abstract class WalletTestCase extends AppTestCase {

    /** Store purchases the app saw refused (the stand-in store cancels every purchase flow). */
    protected final List<PaymentRefused> refused = new ArrayList<>();

    @Before
    public void emptyStore() {
        OpenIabHelper.resetStore();
        // The billing module is process-wide: drop the screen an earlier test left subscribed.
        BillingModule.getInstance().subscribe(null);
        // Registering is what routes PaymentRefused events into refused. It must be paired with
        // the unregister in stopListening, or an earlier test's instance would stay subscribed.
        EventBus.getDefault().register(this);
    }

    @After
    public void stopListening() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onRefused(PaymentRefused event) {
        refused.add(event);
    }

    /**
     * Gives the signed-in user coins the way a store purchase left pending is finished: the app's
     * invoice for the package, a store that owns it, and the app's billing module approving it on
     * the server and consuming it.
     */
    protected void buyCoinsInStore(int coins, String sku) {
        try {
            // Asks the server, through the cash API, for an invoice for this many coins; the
            // invoice id links the owned store purchase to it.
            String invoice = Application.getCashModelApi().getPayInfo(RequestUtil.buildRequest("pay/cash", "pay-info",
                    Collections.singletonMap("coins", coins))).execute().body().getInvoiceId();
            Purchase purchase = new Purchase("com.google.play");
            purchase.setSku(sku);
            purchase.setDeveloperPayload(invoice);
            // The invoice id is put in the developer payload and again in the original JSON, as
            // both orderId and developerPayload.
            purchase.setOriginalJson("{\"orderId\":\"GPA." + invoice + "\",\"developerPayload\":\"" + invoice + "\"}");
            purchase.setSignature("signed");
            OpenIabHelper.addOwnedPurchase(purchase);
        } catch (IOException e) {
            // A failed invoice call fails the test at once instead of leaving no purchase to wait
            // for.
            throw new AssertionError(e);
        }
        BillingModule.getInstance().dispose();
        OpenIabHelper helper = BillingModule.getInstance().getHelper();
        // The await ends when the helper has set up and the store's inventory holds no purchases,
        // that is, once the owned purchase has been consumed.
        await(() -> helper.setupSuccessful() && helper.queryInventory(false, null).getAllPurchases().isEmpty());
    }

    /** Runs one of the app's own requests as the signed-in user and returns its answer. */
    protected Bundle run(Request request) {
        // A one-slot array lets the anonymous listener hand the Bundle back; each error callback
        // throws an AssertionError that carries the code or the data.
        Bundle[] result = new Bundle[1];
        MyLoveRequestManager.getInstance(RuntimeEnvironment.getApplication()).execute(request, new RequestManager.RequestListener() {
            @Override public void onRequestFinished(Request r, Bundle data) { result[0] = data; }
            @Override public void onRequestConnectionError(Request r, int code) { throw new AssertionError("connection " + code); }
            @Override public void onRequestDataError(Request r) { throw new AssertionError("data error"); }
            @Override public void onRequestCustomError(Request r, Bundle data) { throw new AssertionError("error " + data); }
        });
        // Polls until onRequestFinished has stored the answer; a null Bundle given to it would
        // keep this loop waiting.
        await(() -> result[0] != null);
        return result[0];
    }

    /** The signed-in user opens the profile of login from the source (search, gallery...). */
    protected void visit(String login, String source) {
        // Request 210 carries the login and the source. run blocks until the server has answered,
        // so the visit exists before the caller's next step.
        Request request = new Request(210);
        request.put("login", login);
        request.put("source", source);
        run(request);
    }

    /** The main screen, then a tap on the tab. */
    protected NavigationActivity openTab(int tab) {
        // Always starts from the tab 0 intent and then clicks the child of tabs at the given
        // index. The index therefore follows the order of the tab views.
        NavigationActivity nav = launch(NavigationActivity.class, NavigationActivity.createTabIntent(RuntimeEnvironment.getApplication(), 0));
        ((ViewGroup) nav.findViewById(R.id.tabs)).getChildAt(tab).performClick();
        // Idling runs the work the click posted, so the tab's content is in place when the
        // activity is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return nav;
    }

    protected static String texts(Activity activity) {
        // All visible texts under the decor view, as one string that assertions both search and
        // print as their message.
        return visibleTexts(activity.getWindow().getDecorView()).toString();
    }

    /** Text of the latest toast, plain or with the app's own toast layout. */
    protected static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return null;
        View text = toast.getView() == null ? null : toast.getView().findViewById(R.id.text);
        // A toast whose own view has a TextView with id text gives that text; otherwise
        // ShadowToast's plain text is used.
        return text instanceof TextView ? ((TextView) text).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** The shown fragment of this type, looked up through the nested fragment managers. */
    protected static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        return find(activity.getSupportFragmentManager(), type);
    }

    /**
     * Depth-first over the manager's fragments. An added fragment of the type wins before its
     * children are searched, and fragments that are not added are skipped along with their
     * children, so the result is always added or null.
     */
    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f) && f.isAdded()) return type.cast(f);
            T child = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (child != null) return child;
        }
        return null;
    }

    /** Taps the options-menu item of the fragment. */
    protected static void menu(Fragment fragment, int id) {
        // The RoboMenuItem carries only the id, so the fragment handles it as a tap on that item
        // with no menu inflated.
        fragment.onOptionsItemSelected(new RoboMenuItem(id));
    }

    protected static String text(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Null when the id is missing or the view is not a TextView; callers use String.valueOf or
        // a literal's equals to stay clear of it.
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }

    /** Whether the view is there and shown. */
    protected static boolean shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        // isShown also needs every ancestor to be visible, so a view inside a hidden container
        // counts as not shown.
        return view != null && view.isShown();
    }
}
