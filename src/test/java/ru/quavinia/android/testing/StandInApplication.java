package ru.quavinia.android.testing;

import android.preference.PreferenceManager;

import standin.server.BackendServer;

/**
 * The app's own Application, on a device whose admin API setting already points at the backend
 * stand-in on this machine (what the hidden admin dialog writes, before the app starts).
 */
public class StandInApplication extends ru.quavinia.android.Application {

    static BackendServer server;

    @Override
    public void onCreate() {
        server = BackendServer.start(0, false);
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString("admin_api_string", server.baseUrl()).commit();
        super.onCreate();
    }
}
