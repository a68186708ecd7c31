/*
 * Wraps an OpenIabHelper in a process-wide singleton that sets up in-app billing, launches
 * purchases, confirms each purchase with the app's server and consumes it once the server accepts
 * it. Setup runs asynchronously and, when it succeeds, queries the inventory right away. Each
 * purchase found there, or returned by the purchase dialog, goes through
 * approvePurchaseWhenOnline, then sendPurchaseToServer, then consumeSku. The sku and
 * developerPayload fields hold the last launched purchase, and the callbacks compare against them.
 * The purchases map carries Purchase objects by sku between these steps. The inventoryBusy flag
 * gates inventory queries and disposal, and outcomes go to one subscribed BillingUpdatesListener
 * and are also posted on EventBus.
 */
package ru.quavinia.android.billing;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.onepf.oms.OpenIabHelper;
import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.Purchase;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.quavinia.android.Application;
import ru.quavinia.android.firebase.AnalyticsUtils;
import ru.quavinia.android.firebase.Param;
import ru.quavinia.android.log.LogUtils;
import ru.quavinia.android.model.cash.ResultPay;
import ru.quavinia.android.model.eventbus.payment.PaymentConsumed;
import ru.quavinia.android.model.eventbus.payment.PaymentRefused;
import ru.quavinia.android.openiab.OpenIABConfig;
import ru.quavinia.android.utils.ServerLogger;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.interfaces.ConnectionCallback;
import ru.quavinia.android.utils.network.ConnectionUtil;
import ru.quavinia.android.utils.network.RequestUtil;
import ru.open24.android.R;

public class BillingModule {

    /**
     * Assigned once by init; getInstance returns null until init has run.
     */
    private static volatile BillingModule instance;

    /**
     * Set to true while an inventory query or a consumption is in flight. While it is true,
     * runInventoryCheck does nothing and dispose drops the helper without disposing it. The
     * inventory listener, the connection-failure callbacks and the consume failure paths set it
     * back to false.
     */
    private boolean inventoryBusy;

    private OpenIabHelper iabHelper;

    /**
     * Purchases keyed by sku. createPurchase seeds an entry for a launched sku, inventory and
     * dialog results replace entries, consumeSku removes an entry once consumption has started,
     * and dispose empties the map.
     */
    private Map<String, Purchase> purchases;

    /**
     * Held for the singleton's lifetime; it is used to build the helper, to run the connectivity
     * check and to show toasts.
     */
    private Context context;

    /**
     * Only one listener at a time; subscribe replaces it, and the callbacks test it for null
     * because none may be subscribed.
     */
    private BillingUpdatesListener updatesListener;
    private ProgressDialog progressDialog;

    private String tag = getClass().getSimpleName();

    /**
     * Overwritten by every launchPurchaseFlow call, so a dialog or server callback that arrives
     * after a newer launch compares against the newer values.
     */
    private String sku;
    private String developerPayload;

    /**
     * Only init calls this; billing setup starts immediately and completes later in
     * setupIabHelper's listener.
     */
    private BillingModule(Context context) {
        this.context = context;

        Crashlytics.log(Log.DEBUG, tag, "BillingModule getHelper: setupIabHelper");
        purchases = new HashMap<>();
        setupIabHelper(context);
    }

    public static synchronized BillingModule getInstance() {
        return instance;
    }

    /**
     * A null context throws at once. Once an instance exists, later calls are ignored, including
     * calls that pass a different context.
     */
    public static void init(Context context) {
        if (context == null) {
            throw new NullPointerException("Context cannot be null");
        }
        if (instance == null) {
            instance = new BillingModule(context);
        }
    }

    public synchronized void subscribe(BillingUpdatesListener updatesListener) {
        Log.d(tag, "subscribe: " + updatesListener);
        this.updatesListener = updatesListener;
    }

    /**
     * Метод для запуска покупки выбранного пользователем товара
     *
     * @param sku - ключ товара
     * @param developerPayload - данные разработчика, сверяемые при завершении покупки
     * */
    public boolean launchPurchaseFlow(Activity activity, String sku, String developerPayload) {

        // Stored before the setup check because purchaseFinishedListener and sendPurchaseToServer
        // read these fields when their callbacks arrive.
        this.sku = sku;
        this.developerPayload = developerPayload;

        // getHelper rebuilds the helper if dispose cleared it. A freshly built helper has not
        // finished its asynchronous setup, so this check fails and the method returns false.
        if (getHelper().setupSuccessful()) {
            Crashlytics.log(Log.DEBUG, tag, "-> launchPurchaseFlow = " + sku);
            Log.d(tag, String.format("-> launchPurchaseFlow = %s, %s", sku, developerPayload));
            // Seeds the map so that the already-owned branch of purchaseFinishedListener has a
            // Purchase to approve for this sku.
            createPurchase(sku, developerPayload);
            // The outcome of the store dialog arrives in purchaseFinishedListener, which checks it
            // against the sku and payload stored above.
            getHelper().launchPurchaseFlow(activity, sku, 10001, purchaseFinishedListener, developerPayload);
            return true;
        } else {
            Crashlytics.log(Log.DEBUG, tag, "Problem setting up in-app billing");
            return false;
        }
    }

    private void createPurchase(String sku, String developerPayload) {
        // An existing entry, for example a real purchase loaded from the inventory, is kept rather
        // than replaced by this placeholder. The placeholder has only a store name, sku, payload
        // and item type.
        if (purchases.get(sku) == null) {
            Purchase purchase = new Purchase("com.google.play");
            purchase.setSku(sku);
            purchase.setDeveloperPayload(developerPayload);
            purchase.setItemType("inapp");
            purchases.put(sku, purchase);
        }
    }

    /**
     * Calls getHelper for its side effect: if the helper was disposed, a new one is built and
     * setup starts.
     */
    public void ensureHelper() {
        if (getHelper() == null) {
            Crashlytics.log(Log.DEBUG, tag, "Need setup helper");
        }
    }

    public synchronized void unsubscribe(BillingUpdatesListener updatesListener) {
        Log.d(tag, "unsubscribe: " + updatesListener);
        // Compares by identity, so a screen unsubscribing late cannot remove a listener that a
        // newer screen subscribed.
        if (this.updatesListener == updatesListener) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                Log.d("BillingModule", "onStop:  dialog.dismiss()");
            }
            this.updatesListener = null;
        }
    }


    /**
     * Метод для получения данных по предоставленным продуктам
     * */
    public void runInventoryCheck() {
        // Unlike getHelper, this reads the field directly, so after dispose it does nothing until
        // something rebuilds the helper and its setup succeeds.
        if (!inventoryBusy && iabHelper != null && iabHelper.setupSuccessful()) {
            try {
                // Set before the asynchronous call; inventoryListener sets it back to false when
                // the query reports back.
                inventoryBusy = true;
                Crashlytics.log(Log.DEBUG, tag, "BillingModule -> runInventoryCheck");
                getHelper().queryInventoryAsync(inventoryListener);
            } catch (IllegalStateException exception) {
                Crashlytics.log(Log.DEBUG, tag, String.format("%s: %s", "BillingModule -> runInventoryCheck -> get inventory error", exception.getLocalizedMessage()));
                Crashlytics.logException(exception);
            }
        }
    }

    /**
     * Обрабатываем полученные данные по покупкам
     * Проходим по списку, если есть покупки
     * пытаемся подтвердить их на нашем сервере
     * */
    private IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {

        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // Cleared first, so a failed query also lets later inventory checks and dispose
            // proceed.
            inventoryBusy = false;

            if (result.isFailure()) {
                Crashlytics.log(Log.DEBUG, tag, "Querying inventory fail");
            } else {
                Crashlytics.log(Log.DEBUG, tag, "Querying inventory finished");
                // Every purchase the store reports is sent to the server again. A purchase left
                // unconsumed by an earlier failure is therefore retried on the next query.
                for (Purchase purchase : inventory.getAllPurchases()) {
                    // The key is purchase.getSku(), the same value the purchase listener compares
                    // against sku.
                    purchases.put(purchase.getSku(), purchase);
                    approvePurchaseWhenOnline(purchase);
                }
            }
        }
    };

    /**
     * Освобождает хелпер биллинга и очищает список покупок
     */
    public void dispose() {
        // While a query or consumption is running, the old helper is not disposed, but the
        // reference is still dropped. The next getHelper call then builds a fresh helper.
        if (iabHelper != null) {
            if (!inventoryBusy) {
                Crashlytics.log(Log.DEBUG, tag, "BillingModule -> disposeBilling");
                iabHelper.dispose();
            }
        }
        iabHelper = null;
        purchases.clear();
    }

    /**
     * Rebuilds the helper lazily after dispose. Setup finishes asynchronously, so callers still
     * test setupSuccessful() before using the returned helper.
     */
    public OpenIabHelper getHelper() {
        if (iabHelper == null) {
            Crashlytics.log(Log.DEBUG, tag, "BillingModule getHelper: setupIabHelper");
            // Guards against a null map before setup is repeated; dispose only empties the map.
            if (purchases == null) {
                purchases = new HashMap<>();
            }
            setupIabHelper(context);
        }
        return iabHelper;
    }

    /**
     * Подтверждаем покупку на нашем сервере, далее если сервер отвечает true - покупка подтверждена, можно забирать покупку.
     * <br>
     * Выполнение методов:<br>
     * 1 шаг - проверить пришедшую покупку, если она есть<br>
     * 2 шаг - передаем покупу на сервер, если сервер возвращает положительный результат, пытаемся ее потратить<br>
     * 3 шаг - пытаемся потратить покупку<br>
     *
     * @param purchase пакет с покупкой
     */
    private void approvePurchaseWhenOnline(final Purchase purchase) {
        // Null reaches here from the already-owned branch when the map has no entry for the
        // current sku.
        if (purchase == null) return;
        // The connectivity check decides which of the three callbacks runs; only onAvailable
        // contacts the server.
        ConnectionUtil.checkServiceAvailable(context, new ConnectionCallback() {
            @Override
            public void onAvailable() {
                // The helper may have been disposed or rebuilt while the check ran; without a
                // finished setup, the purchase is not sent.
                if (iabHelper != null && iabHelper.setupSuccessful()) {
                    sendPurchaseToServer(purchase);
                }
            }

            @Override
            public void onUnavailable(int responseStatusCode) {
                AnalyticsUtils.logEvent("purchase_failure");
                LogUtils.logExceptionWithLong(new Throwable("Purchase failure: ConnectionFailed"), "responseCode", responseStatusCode);
                // The purchase stays unconsumed, so clearing the flag lets a later
                // runInventoryCheck pick it up and send it again.
                inventoryBusy = false;
                if (updatesListener != null) {
                    updatesListener.onPurchaseError();
                }

                ToastHelper.showErrorToast(context, "Соединение потеряно, пожалуйста подключите интернет, для завершения процесса покупки");
            }

            @Override
            public void onServerError(int responseErrorCode) {
                AnalyticsUtils.logEvent("purchase_failure");
                LogUtils.logExceptionWithLong(new Throwable("Purchase failure: ConnectionServerFailed"), "responseCode", responseErrorCode);
                // As in onUnavailable, the flag is cleared so that a later inventory query can
                // retry this purchase.
                inventoryBusy = false;
                if (updatesListener != null) {
                    updatesListener.onPurchaseError();
                }

                ToastHelper.showErrorToast(context, "В данный момент сервер не доступен, пожалуйста подождите, Ваша покупка обрабатывается");
            }
        });
    }

    private void setupIabHelper(Context context) {
        // Replaces any previous helper reference immediately, although setup completes only in the
        // listener below.
        iabHelper = new OpenIabHelper(context, OpenIABConfig.getOptionsBuilder().build());
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (result.isFailure()) {
                    Crashlytics.log(Log.ERROR, tag, "Problem setting up in-app billing: \n" + result);
                    Crashlytics.logException(new Throwable(result.toString()));
                } else if (iabHelper == null) {
                    Crashlytics.logException(new RuntimeException("Setup finished: OpenIabHelper is null"));
                } else {

                    // The listener hears about setup before the inventory query begins, so it may
                    // launch a purchase while the query is still running.
                    if (updatesListener != null) {
                        updatesListener.onSetupFinished();
                    }

                    Crashlytics.log(Log.DEBUG, tag, "Setup finished successfully");
                    try {
                        // Stays true until inventoryListener runs, which blocks runInventoryCheck
                        // and the disposal of this helper in the meantime.
                        inventoryBusy = true;
                        Crashlytics.log(Log.DEBUG, tag, "Querying inventory.");
                        iabHelper.queryInventoryAsync(inventoryListener);
                    } catch (IllegalStateException exception) {
                        Crashlytics.log(Log.ERROR, tag, "Querying inventory error: " + exception.getLocalizedMessage());
                        Crashlytics.logException(exception);
                    }
                }
            }
        });
    }

    private void sendPurchaseToServer(final Purchase purchase) {

        Map<String, Object> params = new HashMap<>();
        // invoice_id carries purchase.getDeveloperPayload(), the same value verifyDeveloperPayload matches against
        // developerPayload.
        params.put("invoice_id", purchase.getDeveloperPayload());
        // The original JSON and signature are sent so the server can check the receipt; the seeded
        // placeholder from createPurchase carries neither.
        params.put("receipt_data", purchase.getOriginalJson());
        params.put("receipt_sign", purchase.getSignature());

        String query = RequestUtil.buildRequest("pay/cash", "android-pay-invoice", params);

        Call<ResultPay> callPurchase = Application.getBillingModelApi().payInvoice(query);

        callPurchase.enqueue(new Callback<ResultPay>() {
            @Override
            public void onResponse(Call<ResultPay> call, Response<ResultPay> response) {
                // An empty body or a non-2xx status falls to the last else branch and is reported
                // only as onPurchaseError.
                if (response.body() != null && response.isSuccessful()) {
                    ru.quavinia.android.model.common.Error error = response.body().getError();
                    if (error == null) {
                        // Only an error-free response whose result is true leads to consumption
                        // with consumeListener, which posts PaymentConsumed.
                        if (response.body().getResult()) {
                            AnalyticsUtils.logEvent("consume_purchase", Param.ofString("method", "normal"));
                            // Stored and consumed under the sku field from the last
                            // launchPurchaseFlow call, not under purchase.getSku().
                            purchases.put(sku, purchase);
                            consumeSku(sku);
                        } else {
                            if (updatesListener != null) {
                                updatesListener.onPurchaseError();
                            }
                            Crashlytics.log(Log.ERROR, tag, String.format("Approve purchase result is false. Order ID: %s", purchase.getOrderId()));
                            Crashlytics.logException(new Throwable());
                        }
                    } else {
                        // A "duplicated orderId" error means the server already holds this order.
                        // The purchase is then consumed under its own sku with isInventory set to
                        // true, so consumeListener and the PaymentConsumed event are skipped, and
                        // the listener still receives onPurchaseError.
                        if (error.getMessage() != null) {
                            //duplicated orderId (потребить если еще не потреблено)
                            if (error.getMessage().contains("duplicated orderId")) {
                                AnalyticsUtils.logEvent("consume_purchase", Param.ofString("method", "duplicated_order"));
                                purchases.put(purchase.getSku(), purchase);
                                consumeSku(purchase.getSku(), true);
                            }
                        }
                        if (updatesListener != null) {
                            updatesListener.onPurchaseError();
                        }
                        Crashlytics.log(Log.ERROR, tag, error.getMessage());
                        Crashlytics.logException(new Throwable());
                    }
                } else {
                    if (updatesListener != null) {
                        updatesListener.onPurchaseError();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResultPay> call, Throwable t) {
                Crashlytics.log(Log.DEBUG, tag, String.format("Purchase approve retrofit error: %s", t.getLocalizedMessage()));
                Crashlytics.logException(t);

                if (updatesListener != null) {
                    updatesListener.onPurchaseError();
                }
            }
        });
    }

    /**
     * Первая проверка покупок, специально созданный лисенер для получения итога оплаты в диалоге оплаты
     * В этом лисенере прописаны действия, когда покупка еще не обрабатывалась ранее,
     * ошибки покупки, и отсуствие интернета
     */
    IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            // A result that arrives after dispose cleared the helper is only logged; nothing is
            // approved or reported.
            if (iabHelper == null) {
                Crashlytics.log(Log.DEBUG, tag, "Purchase finished:\nError: OpenIabHelper is null");
                return;
            }

            //result.isFailure() return TRUE only if has some error during purchasing
            if (result.isFailure()) {
                Crashlytics.log(Log.DEBUG, tag, "Purchase finished:\nError: " + result);
                // already_owned
                if (result.getResponse() == 7) {
                    // The listener is told of success before the server has approved anything.
                    // Approval then uses whatever the map holds for the stored sku, which may be
                    // only the createPurchase placeholder.
                    AnalyticsUtils.logEvent("consume_purchase", Param.ofString("method", "already_owned"));
                    Purchase purchaseGooglePlay = purchases.get(sku);
                    if (updatesListener != null) {
                        updatesListener.onPurchaseSuccess();
                    }

                    // пытаемся проверить покупку на нашем сервере
                    approvePurchaseWhenOnline(purchaseGooglePlay);

                    Crashlytics.log(Log.ERROR, tag, String.format("Item already owned. Order ID: %s", purchaseGooglePlay != null ? purchaseGooglePlay.getOrderId() : "null"));
                    Crashlytics.logException(new Throwable(result.toString()));
                } else {
                    // Any other failure code is reported as a refusal to the listener and on
                    // EventBus, together with the cached purchase for sku, which may be null.
                    PaymentRefused event = new PaymentRefused(result, purchases.get(sku));
                    if (updatesListener != null) {
                        updatesListener.onPurchaseRefused(event.result, event.purchase);
                    }
                    EventBus.getDefault().post(event);
                }
            } else if (verifyDeveloperPayload(purchase)) {
                //верифицируем покупку
                if (result.isSuccess() && purchase.getSku().equalsIgnoreCase(sku)) {

                    if (updatesListener != null) {
                        updatesListener.onPurchaseSuccess();
                    }

                    //add purchase to list of purchases
                    purchases.put(purchase.getSku(), purchase);
                    approvePurchaseWhenOnline(purchase);
                }

            } else {
                Crashlytics.log(Log.DEBUG, tag, String.format("Purchase finished:\nError: Authenticity verification failed = %s", purchase.getSku(), purchase.getPurchaseState()));
            }
        }
    };

    /**
     * Returns false for a null purchase or a null payload. The comparison ignores case, so a
     * stored payload "Ab1" matches a purchase payload "aB1".
     */
    private boolean verifyDeveloperPayload(Purchase purchase) {
        boolean result = false;
        if (purchase != null) {
            String payload = purchase.getDeveloperPayload();
            if (payload != null && payload.equalsIgnoreCase(developerPayload)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Обработка результата потребления переданной покупки,
     * в случае успеха отправка ивента о потреблении
     */
    private IabHelper.OnConsumeFinishedListener consumeListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {

            // On success, the listener, EventBus and analytics all receive the purchase, with its
            // payload as the transaction id. A failure is only logged locally and sent through
            // ServerLogger.
            if (result.isSuccess()) {

                Crashlytics.log(Log.DEBUG, tag, "Consumption finished. \nPurchase: " + purchase + ", \nresult: " + result);

                PaymentConsumed event = new PaymentConsumed(purchase);
                if (updatesListener != null) {
                    updatesListener.onPurchaseConsumed(event.purchase);
                }

                AnalyticsUtils.logEvent("ecommerce_purchase", Param.ofString("transaction_id", purchase.getDeveloperPayload()));

                EventBus.getDefault().post(event);
            } else {
                Crashlytics.log(Log.DEBUG, tag, "Consumption failed: " + result);
                ServerLogger.sendErrorLog(String.format("Consumption failed: %s", result));
            }
        }
    };

    private synchronized void consumeSku(String sku) {
        // The normal path: consumeListener handles the result and posts PaymentConsumed.
        consumeSku(sku, false);
    }

    private synchronized void consumeSku(String sku, boolean isInventory) {
        inventoryBusy = true;
        Crashlytics.log(Log.DEBUG, tag, "Consume purchase start.");
        try {
            // When the map is empty, the flag is cleared and the method returns without notifying
            // the listener.
            if (purchases != null && purchases.size() > 0) {
                Purchase purchase = purchases.get(sku);
                // If the helper is not set up, an error toast is shown and the method returns, so
                // the purchase stays in the map and is not consumed.
                if (getHelper().setupSuccessful()) {
                    if (isInventory) {
                        getHelper().consumeAsync(purchase, (consumedPurchase, result) -> AnalyticsUtils.logEvent("ecommerce_purchase", Param.ofString("transaction_id", consumedPurchase.getDeveloperPayload())));
                    } else {
                        getHelper().consumeAsync(purchase, consumeListener);
                    }
                    // The entry is removed as soon as the asynchronous consume starts, without
                    // waiting for its result.
                    purchases.remove(sku);
                } else {
                    ToastHelper.showErrorToast(context, R.string.error_confirmation_payment);
                    inventoryBusy = false;
                    Crashlytics.logException(new Throwable("Consume fail " + purchase.getOrderId()));
                    return;
                }
            } else {
                inventoryBusy = false;
                return;
            }
        } catch (IllegalThreadStateException e) {
            inventoryBusy = false;
            Crashlytics.log(Log.DEBUG, tag, "Error while consuming:" + e.getLocalizedMessage());
            Crashlytics.logException(e);
        }

        if (updatesListener != null) {
            updatesListener.onPurchaseError();
        }
    }

    /**
     * Callbacks are invoked from the billing, connectivity and network callbacks above.
     * onPurchaseError can follow onPurchaseSuccess for the same purchase.
     */
    public interface BillingUpdatesListener {
        void onPurchaseSuccess();
        void onPurchaseRefused(IabResult result, Purchase purchase);
        void onPurchaseConsumed(Purchase purchase);
        void onSetupFinished();
        void onPurchaseError();
    }
}
