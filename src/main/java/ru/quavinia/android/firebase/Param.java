/*
 * An immutable key-value pair for analytics event parameters, built only through static factories
 * that box the value as a Serializable.
 */
package ru.quavinia.android.firebase;

import java.io.Serializable;

public class Param {

    /**
     * Both constants share the key method, so passing both to one event keeps only the later
     * value.
     */
    public static final Param SWIPE_MENU = Param.ofString("method", "swipe_menu");
    public static final Param CONTEXT_MENU = Param.ofString("method", "context_menu");

    public final String key;

    public final Serializable value;

    private Param(String key, Serializable value) {
        this.key = key;
        this.value = value;
    }

    public static Param forSource(String value) {
        return ofString("source", value);
    }

    /**
     * The primitive is autoboxed to Double, which is Serializable. ofLong and ofBoolean box their
     * values the same way.
     */
    public static Param ofDouble(String key, double value) {
        return new Param(key, value);
    }

    public static Param ofLong(String key, long value) {
        return new Param(key, value);
    }

    public static Param ofString(String key, String value) {
        return new Param(key, value);
    }

    public static Param ofBoolean(String key, boolean value) {
        return new Param(key, value);
    }

}
