/*
 * Holds constant tables that link integer amounts to product identifier strings for surprises,
 * coins, VIP, gallery and "up" items. Coins also appear as an ordered list.
 */
package ru.quavinia.android.billing;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Config {

    /**
     * SparseArray returns null from get for an amount that is not listed, such as 200.
     */
    public static final SparseArray<String> surpriseNames = new SparseArray<String>() {{
        put(100, "surprise_100");
        put(300, "surprise_300");
        put(500, "surprise_500");
        put(1000, "surprise_1000");
    }};

    /**
     * Lists the same five identifiers as the values of coinsProductsByAmount, ordered from 100 to
     * 1000.
     */
    public static final List<String> coinsProducts = new ArrayList<String>() {{
        add("coins_100_1");
        add("coins_200");
        add("coins_300");
        add("coins_500");
        add("coins_1000_1");
    }};

    public static final Map<Integer, String> coinsProductsByAmount = new HashMap<Integer, String>() {{
        put(100,    "coins_100_1");
        put(200,    "coins_200");
        put(300,    "coins_300");
        put(500,    "coins_500" );
        put(1000,   "coins_1000_1");
    }};

    /**
     * All three amounts map to the same identifier, so looking up 100, 300 or 500 yields "vip_7".
     */
    public static final Map<Integer, String> vipProducts = new HashMap<Integer, String>() {{
        put(100, "vip_7");
        put(300, "vip_7");
        put(500, "vip_7");
    }};

    public static final Map<Integer, String> galleryProducts = new HashMap<Integer, String>() {{
        put(100, "gallery_1");
        put(200, "gallery_2");
        put(300, "gallery_3");
        put(500, "gallery_5");
        put(1000,"gallery_10");
    }};

    public static final Map<Integer, String> upProducts = new HashMap<Integer, String>() {{
        put(100, "up_1");
        put(200, "up_2");
        put(300, "up_3");
        put(500, "up_5");
        put(1000,"up_10");
    }};
}
