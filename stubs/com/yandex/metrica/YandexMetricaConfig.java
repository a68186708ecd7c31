/*
 * Stand-in for Yandex AppMetrica's YandexMetricaConfig (com.yandex.android:mobmetricalib). The
 * served library refuses the app's placeholder API key at start, so this stand-in keeps the key
 * and sends nothing.
 */
package com.yandex.metrica;

public class YandexMetricaConfig {

    public final String apiKey;

    private YandexMetricaConfig(String apiKey) {
        this.apiKey = apiKey;
    }

    public static Builder newConfigBuilder(String apiKey) {
        return new Builder(apiKey);
    }

    public static class Builder {
        private final String apiKey;

        Builder(String apiKey) {
            this.apiKey = apiKey;
        }

        public YandexMetricaConfig build() {
            return new YandexMetricaConfig(apiKey);
        }
    }
}
