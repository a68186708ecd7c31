/*
 * Sets up process-wide services when the app starts and hands them out through static getters.
 * onCreate first starts analytics and crash reporting, then preferences, the data manager and the
 * VK SDK. It ends by building two Retrofit clients from the same base URL: one yields the per-area
 * model APIs, the other MyLoveService. Every static field stays null until onCreate has run, and
 * stays null for good in the LeakCanary analyzer process, because onCreate returns early there.
 * Preferences must be initialized before anything that calls AppPreferences.getInstance(),
 * getBaseUrl included.
 */
package ru.quavinia.android;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.util.Log;

import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.google.firebase.FirebaseApp;
import com.squareup.leakcanary.LeakCanary;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKAccessTokenTracker;
import com.vk.sdk.VKSdk;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

import io.fabric.sdk.android.Fabric;

import retrofit2.Retrofit;

import ru.quavinia.android.analytic.ApplicationAnalytics;
import ru.quavinia.android.api.MyLoveService;
import ru.quavinia.android.api.model.BillingModelApi;
import ru.quavinia.android.api.model.CashModelApi;
import ru.quavinia.android.api.model.DataModelApi;
import ru.quavinia.android.api.model.InfoModelApi;
import ru.quavinia.android.api.model.SearchModelApi;
import ru.quavinia.android.api.model.UserModelApi;
import ru.quavinia.android.api.model.UtilModelApi;
import ru.quavinia.android.api.model.VideochatModelApi;
import ru.quavinia.android.api.rest.RetrofitClient;
import ru.quavinia.android.billing.BillingModule;
import ru.quavinia.android.data.DataManager;
import ru.quavinia.android.firebase.AnalyticsUtils;
import ru.quavinia.android.firebase.RemoteConfigUtils;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.utils.AndroidUtils;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.AppViewsHelper;
import ru.quavinia.android.utils.HttpsTrustManager;
import ru.quavinia.android.utils.I18n;
import ru.quavinia.android.utils.ToastHelper;

public class Application extends android.app.Application {

    /**
     * Assigned once in onCreate and read through the static getters below; nothing is created
     * lazily, so a getter called before onCreate returns null.
     */
    private static MyLoveService myLoveService;
    private static DataManager dataManager;
    private static CashModelApi cashModelApi;
    private static UtilModelApi utilModelApi;
    private static InfoModelApi infoModelApi;
    private static UserModelApi userModelApi;
    private static DataModelApi dataModelApi;
    private static SearchModelApi searchModelApi;
    private static BillingModelApi billingModelApi;
    private static VideochatModelApi videochatModelApi;

    public static boolean sandbox = false;

    /**
     * Casts the activity's application object, so it throws ClassCastException unless this class
     * is the running application class.
     */
    public static Application fromActivity(Activity activity) {
        return (Application) activity.getApplication();
    }

    public static DataManager getDataManager() {
        return dataManager;
    }

    public static CashModelApi getCashModelApi() {
        return cashModelApi;
    }

    /**
     * The legacy API for calls addressed by a whole relative URL (RequestUtil.buildUrl).
     */
    public static CashModelApi getApi() {
        return cashModelApi;
    }

    public static UtilModelApi getUtilModelApi() {
        return utilModelApi;
    }

    public static InfoModelApi getInfoModelApi() {
        return infoModelApi;
    }

    public static UserModelApi getUserModelApi() {
        return userModelApi;
    }

    public static DataModelApi getDataModelApi() {
        return dataModelApi;
    }

    @Deprecated
    public static SearchModelApi getSearchModelApi() {
        return searchModelApi;
    }

    public static BillingModelApi getBillingModelApi() {
        return billingModelApi;
    }

    public static VideochatModelApi getVideochatModelApi() {
        return videochatModelApi;
    }

    public static MyLoveService getMyLoveService() {
        return myLoveService;
    }

    /**
     * Reads the admin override from preferences on every call and appends '/' unconditionally,
     * because Retrofit requires a base URL that ends in a slash; it needs AppPreferences.init to
     * have run first.
     */
    public static String getBaseUrl(){

        String customUrl = AppPreferences.getInstance().getAdminApiString();

        return (customUrl == null ? "https://api.service.example" : customUrl)+"/";
    }

    /**
     * Reacts only when the VK token changes to null, by showing the cancel toast; a change to a
     * non-null token shows nothing.
     */
    VKAccessTokenTracker vkTokenTracker = new VKAccessTokenTracker() {
        @Override
        public void onVKAccessTokenChanged(VKAccessToken oldToken, VKAccessToken newToken) {

            if (newToken == null) {
                String message = getResources().getString(ru.open24.android.R.string.vk_auth_canceled);
                ToastHelper.showToast(getApplicationContext(), message);
            }
        }
    };

    /**
     * Returns false below API 21 without checking anything; from 21 up the result depends only on
     * whether the system WebView package is installed.
     */
    public boolean isWebViewAvailable() {

        if (Build.VERSION.SDK_INT < 21) {

            return false;
        }
        return AndroidUtils.isPackageInstalled("com.google.android.webview", getPackageManager());
    }

    /**
     * MultiDex.install runs here, before onCreate, so classes in secondary dex files can be loaded
     * by everything that onCreate starts.
     */
    @Override
    protected void attachBaseContext(Context base) {

        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {

        super.onCreate();

        // LeakCanary runs heap analysis in a separate process that also creates this Application;
        // returning here keeps that process from starting analytics, SDKs and network clients.
        if (LeakCanary.isInAnalyzerProcess(this)) {
            return;
        }

        YandexMetricaConfig config = YandexMetricaConfig.newConfigBuilder("YOUR_YANDEX_METRICA_API_KEY").build();
        YandexMetrica.activate(getApplicationContext(), config);

        FirebaseApp.initializeApp(this);

        Fabric.with(this, new Crashlytics.Builder(
                        ).core(
                        new CrashlyticsCore.Builder(
                        ).disabled(false).build()
                        ).build());

        AnalyticsUtils.init(this);

        RemoteConfigUtils.initialize();

        // Must come before the DataManager construction, the sandbox check and getBaseUrl, since
        // each of them calls AppPreferences.getInstance().
        AppPreferences.init(getApplicationContext());

        AppViewsHelper.init(getApplicationContext());

        dataManager = new DataManager(AppPreferences.getInstance());

        vkTokenTracker.startTracking();
        VKSdk.initialize(getApplicationContext());

        if (AppPreferences.getInstance().isSandboxHost()) {

            Crashlytics.log(Log.WARN, "Application", "Sandbox mode");

            HttpsTrustManager.trustAllHosts();
        }

        // The base URL is read once here, so a later change to the admin override reaches these
        // clients only after the process restarts and onCreate runs again.
        Retrofit legacyRetrofit = RetrofitClient.createLegacyClient(this, getBaseUrl());

        // All eight model interfaces come from the one legacy client, so they share its base URL
        // and whatever setup createLegacyClient applies.
        utilModelApi = legacyRetrofit.create(UtilModelApi.class);
        infoModelApi = legacyRetrofit.create(InfoModelApi.class);
        userModelApi = legacyRetrofit.create(UserModelApi.class);
        cashModelApi = legacyRetrofit.create(CashModelApi.class);
        dataModelApi = legacyRetrofit.create(DataModelApi.class);
        searchModelApi = legacyRetrofit.create(SearchModelApi.class);
        billingModelApi = legacyRetrofit.create(BillingModelApi.class);
        videochatModelApi = legacyRetrofit.create(VideochatModelApi.class);

        // A second client over the same base URL; only MyLoveService is created from it, and
        // Injection passes that service to the feedback and registration repositories.
        Retrofit retrofit = RetrofitClient.createClient(this, getBaseUrl());
        myLoveService = retrofit.create(MyLoveService.class);

        I18n.init(this);
        ApplicationAnalytics.init(this);
        BillingModule.init(this);

        ButterKnife.setDebug(false);

        // Called for its side effect of creating the shared request manager with the application
        // context; the returned instance is discarded.
        MyLoveRequestManager.getInstance(getApplicationContext());
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }
}
