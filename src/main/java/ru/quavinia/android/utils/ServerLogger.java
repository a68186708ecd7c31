package ru.quavinia.android.utils;

import com.crashlytics.android.Crashlytics;
import com.foxykeep.datadroid.requestmanager.Request;

import org.onepf.oms.appstore.googleUtils.Purchase;

import ru.quavinia.android.model.cash.CoinModel;
import ru.quavinia.android.service.MyLoveRequestManager;

/**
 * Events and errors reported to the server log (request 900, "util" : "log" with type and
 * message) and to the crash log.
 */
public final class ServerLogger {

    private ServerLogger() {
    }

    public static void log(String message) {
        send("info", message);
    }

    public static void sendErrorLog(String message) {
        send("error", message);
    }

    public static void logLogin(String method) {
        send("login", method);
    }

    public static void logSignUp(String method) {
        send("sign_up", method);
    }

    public static void logPurchase(Purchase purchase, CoinModel coin) {
        send("purchase", String.format("sku = %s, order = %s, coins = %d, price = %s",
                purchase.getSku(), purchase.getOrderId(), coin.getTotalCoins(), coin.getPrice()));
    }

    /**
     * Sends only once the app has built its request manager; the crash log gets every entry.
     */
    private static void send(String type, String message) {
        Crashlytics.log(type + ": " + message);
        Request request = new Request(900);
        request.put("type", type);
        request.put("message", message);
        try {
            MyLoveRequestManager.getInstance(null).execute(request, null);
        } catch (NullPointerException e) {
            // no request manager yet
        }
    }
}
