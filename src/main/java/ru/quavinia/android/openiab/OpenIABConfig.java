/*
 * Non-instantiable holder that hands out a new default OpenIAB options builder on every call.
 */
package ru.quavinia.android.openiab;

import org.onepf.oms.OpenIabHelper;

/**
 * OpenIAB setup of the app.
 */
public final class OpenIABConfig {

    private OpenIABConfig() {
    }

    public static OpenIabHelper.Options.Builder getOptionsBuilder() {
        return new OpenIabHelper.Options.Builder();
    }
}
