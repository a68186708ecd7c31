package ru.quavinia.android.testing;

import android.preference.PreferenceManager;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import butterknife.internal.DebouncingOnClickListener;

import ru.quavinia.android.api.rest.RetrofitClient;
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

    static BackendServer server;

    @Override
    public void onCreate() {
        enableTaps();
        noThrottledTapYet();
        server = BackendServer.start(0, withHttps());
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString("admin_api_string", server.baseUrl()).commit();
        clearSingletons();
        super.onCreate();
    }

    /**
     * A new process has not built the app's once-per-process objects yet (Robolectric keeps
     * statics between tests): the legacy Retrofit client and the repositories hold the old server.
     */
    private static void clearSingletons() {
        try {
            Field legacy = RetrofitClient.class.getDeclaredField("retrofit");
            legacy.setAccessible(true);
            legacy.set(null, null);
            for (Class<?> c : new Class<?>[]{RegistrationRepository.class, FeedbackRepository.class, PayRepository.class,
                    AdsRepository.class, ReviewRepository.class}) {
                Field instance = c.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A new process starts with ButterKnife's tap debounce on; a test that ended right after a tap
     * (before the re-enabling post ran) would otherwise leave every later tap ignored.
     */
    private static void enableTaps() {
        try {
            Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A new process has made no throttled tap yet, on a device that has run far longer than the
     * throttle (Robolectric's clock starts near zero, and the throttle's time is process-wide).
     */
    private static void noThrottledTapYet() {
        try {
            Field last = AppViewsHelper.class.getDeclaredField("lastPerformTime");
            last.setAccessible(true);
            last.setLong(null, -TimeUnit.DAYS.toMillis(1));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether the stand-in also serves HTTPS (needed by the realtime poll, which is always https). */
    protected boolean withHttps() {
        return false;
    }
}
