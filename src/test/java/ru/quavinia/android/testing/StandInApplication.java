/*
 * Prepares the app's Application for tests. Before the app initializes, it resets process-wide
 * statics, starts a BackendServer and writes that server's base URL to the admin_api_string
 * preference, so super.onCreate and everything after it talk to this server. AppTestCase reads the
 * static server field and stops the server after each test.
 */
package ru.quavinia.android.testing;

import android.preference.PreferenceManager;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import butterknife.internal.DebouncingOnClickListener;

import ru.quavinia.android.api.rest.RetrofitClient;
import ru.quavinia.android.database.DbHelper;
import ru.quavinia.android.database.MyLoveDatabase;
import ru.quavinia.android.repository.AdsRepository;
import ru.quavinia.android.repository.FeedbackRepository;
import ru.quavinia.android.repository.PayRepository;
import ru.quavinia.android.repository.RegistrationRepository;
import ru.quavinia.android.repository.ReviewRepository;
import ru.quavinia.android.utils.AppViewsHelper;

import standin.server.BackendServer;

/**
 * The app's own Application, on a device whose admin API setting already points at the backend
 * stand-in on this machine (what the hidden admin dialog writes, before the app starts).
 */
public class StandInApplication extends ru.quavinia.android.Application {

    /**
     * Set anew on each onCreate; package-visible so AppTestCase and CometTestCase reach the
     * current test's server.
     */
    static BackendServer server;

    @Override
    public void onCreate() {
        // Runs before the server starts and before super.onCreate, so the app's singletons are
        // built again against this server.
        newProcess();
        // withHttps decides whether the server also serves HTTPS; the subclass turns it on.
        server = BackendServer.start(0, withHttps());
        // commit writes synchronously, so the value is stored before super.onCreate runs.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString("admin_api_string", server.baseUrl()).commit();
        super.onCreate();
    }

    /**
     * The process-wide state a new process starts with (Robolectric keeps statics between tests):
     * the app's once-per-process objects not built yet (the legacy Retrofit client and the
     * repositories would hold the old server, the databases the old test's rows); ButterKnife's
     * tap debounce on (a test that ended right after a tap would otherwise leave every later tap
     * ignored); no throttled tap yet, on a device that has run far longer than the throttle
     * (Robolectric's clock starts near zero).
     */
    private static void newProcess() {
        setStatic(RetrofitClient.class, "retrofit", null);
        for (Class<?> c : new Class<?>[]{RegistrationRepository.class, FeedbackRepository.class, PayRepository.class,
                AdsRepository.class, ReviewRepository.class, DbHelper.class, MyLoveDatabase.class}) {
            // Each listed class must declare a static field named instance; a missing field fails
            // onCreate with IllegalStateException.
            setStatic(c, "instance", null);
        }
        setStatic(DebouncingOnClickListener.class, "enabled", true);
        // One day before clock zero, so with the clock near zero the first tap is about 86400000
        // ms after the last one and passes any throttle shorter than a day.
        setStatic(AppViewsHelper.class, "lastPerformTime", -TimeUnit.DAYS.toMillis(1));
    }

    private static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            // A renamed or removed field fails at app start instead of leaving the old test's
            // state behind.
            throw new IllegalStateException(e);
        }
    }

    /** Whether the stand-in also serves HTTPS (needed by the realtime poll, which is always https). */
    protected boolean withHttps() {
        return false;
    }
}
