/*
 * Static factory methods that connect repositories to their data sources. The counter and
 * user-info repositories are built anew on every call, around a DAO taken from
 * MyLoveDatabase.getInstance. The other repositories come from each repository's own getInstance,
 * given preferences, remote config, billing or MyLoveService. Any method that reads
 * Application.getMyLoveService or AppPreferences depends on Application.onCreate having already
 * run.
 */
package ru.quavinia.android;

import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import ru.quavinia.android.billing.BillingModule;
import ru.quavinia.android.database.MyLoveDatabase;
import ru.quavinia.android.repository.AdsRepository;
import ru.quavinia.android.repository.CounterRepository;
import ru.quavinia.android.repository.FeedbackRepository;
import ru.quavinia.android.repository.PayRepository;
import ru.quavinia.android.repository.RegistrationRepository;
import ru.quavinia.android.repository.ReviewRepository;
import ru.quavinia.android.repository.UserInfoRepository;
import ru.quavinia.android.utils.AppPreferences;

public class Injection {

    public static CounterRepository createCounterRepository(Context context) {

        MyLoveDatabase myLoveDatabase = MyLoveDatabase.getInstance(context);
        return new CounterRepository(myLoveDatabase.counterDao());
    }

    /**
     * Same result as createCounterRepository, including a new repository object on every call.
     */
    public static CounterRepository provideCounterRepository(Context context) {

        return createCounterRepository(context);
    }

    public static ReviewRepository createReviewRepository() {

        return ReviewRepository.getInstance(AppPreferences.getInstance(),
                FirebaseRemoteConfig.getInstance());
    }

    /**
     * Passes whatever getMyLoveService holds at call time, which is null before
     * Application.onCreate has run.
     */
    public static FeedbackRepository createFeedbackRepository() {

        return FeedbackRepository.getInstance(Application.getMyLoveService());
    }

    public static UserInfoRepository createUserInfoRepository(Context context) {

        MyLoveDatabase myLoveDatabase = MyLoveDatabase.getInstance(context);
        return new UserInfoRepository(myLoveDatabase.userInfoDao());
    }

    public static PayRepository createPayRepository() {

        return PayRepository.getInstance(BillingModule.getInstance());
    }

    public static AppSchedulers createSchedulers() {

        return AppSchedulers.getInstance();
    }

    public static AdsRepository createAdsRepository() {

        return AdsRepository.getInstance(AppPreferences.getInstance(), FirebaseRemoteConfig.getInstance());
    }

    public static RegistrationRepository createRegistrationRepository() {

        return RegistrationRepository.getInstance(Application.getMyLoveService());
    }
}
