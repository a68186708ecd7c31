/*
 * Stand-in for Yandex AppMetrica's YandexMetrica (com.yandex.android:mobmetricalib): analytics is a
 * service, so activation is only logged and nothing is sent.
 */
package com.yandex.metrica;

import android.content.Context;
import android.util.Log;

public final class YandexMetrica {

    private YandexMetrica() {
    }

    public static void activate(Context context, YandexMetricaConfig config) {
        Log.i("YandexMetrica", "activated (stand-in, nothing is sent)");
    }
}
