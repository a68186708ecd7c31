/*
 * Gives registration code the GeoIP lookup from MyLoveService as a Single, through a lazily
 * created singleton.
 */
package ru.quavinia.android.repository;

import io.reactivex.Single;

import ru.quavinia.android.api.CommandResponse;
import ru.quavinia.android.api.MyLoveService;
import ru.quavinia.android.vo.GeoIPData;

public class RegistrationRepository {
    private static RegistrationRepository instance;

    private MyLoveService service;

    private RegistrationRepository(MyLoveService service) {
        this.service = service;
    }

    /**
     * Only the first service argument takes effect; not synchronized.
     */
    public static RegistrationRepository getInstance(MyLoveService service) {
        if (instance == null) {
            instance = new RegistrationRepository(service);
        }

        return instance;
    }

    public Single<CommandResponse<GeoIPData>> getGeoIpData(boolean isRussianSort) {
        // The flag is passed through unchanged and the service call's Single is returned, so the
        // request runs only when it is subscribed.
        return service.getGeoIp(isRussianSort);
    }
}
