package ru.quavinia.android.utils.interfaces;

public interface ConnectionCallback {

    void onAvailable();

    void onUnavailable(int responseStatusCode);

    void onServerError(int responseErrorCode);
}
