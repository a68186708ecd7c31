package ru.quavinia.android.utils;

import java.util.Locale;

/**
 * Language codes sent to the server: the device language, and the language the server answers
 * in (Russian for Russian-speaking devices, English otherwise).
 */
public final class LangHelper {

    private LangHelper() {
    }

    public static String getDeviceLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getApiLanguage(String language) {
        return "ru".equalsIgnoreCase(language) || "uk".equalsIgnoreCase(language)
                || "be".equalsIgnoreCase(language) ? "ru" : "en";
    }

    public static String getLanguage(String language) {
        return getApiLanguage(language);
    }

    public static String getLanguage() {
        return getApiLanguage(getDeviceLanguage());
    }
}
