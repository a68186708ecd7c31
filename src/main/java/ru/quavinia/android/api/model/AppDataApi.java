/*
 * Static helpers for geo and registration lookups. Each puts its arguments, plus the language for
 * geo calls, into a map and asks RequestUtil.buildRequest for the packed query from a command and
 * optional method. It then calls the matching method on Application's data API. Work is subscribed
 * on the io scheduler and results arrive on the Android main thread, so observers may touch views.
 */
package ru.quavinia.android.api.model;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import ru.quavinia.android.Application;
import ru.quavinia.android.model.data.CityData;
import ru.quavinia.android.model.data.CountryData;
import ru.quavinia.android.model.data.RegionData;
import ru.quavinia.android.model.data.RegistrationData;
import ru.quavinia.android.utils.network.RequestUtil;

public class AppDataApi {

    /**
     * Read once when the class loads, so all requests use the locale in effect at that moment.
     */
    private static final String language = Locale.getDefault().getLanguage();

    public static Flowable<CountryData> getCountries() {
        Map<String, Object> params = new HashMap<>();
        params.put("lang", language);

        String query = RequestUtil.buildRequest("info/geo/country", null, params);
        return Application.getDataModelApi().getCountries(query).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public static Single<RegistrationData> suggestGender(String name) {
        Map<String, Object> params = new HashMap<>();
        params.put("name", name);

        String query = RequestUtil.buildRequest("registration", "suggest-gender", params);
        return Application.getDataModelApi().suggestGender(query).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends the country id under "country" with the language; getCities does the same with the
     * region id under "region".
     */
    public static Flowable<RegionData> getRegions(String countryId) {
        Map<String, Object> params = new HashMap<>();
        params.put("country", countryId);
        params.put("lang", language);

        String query = RequestUtil.buildRequest("info/geo/region", null, params);
        return Application.getDataModelApi().getRegions(query).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public static Flowable<CityData> getCities(String regionId) {
        Map<String, Object> params = new HashMap<>();
        params.put("region", regionId);
        params.put("lang", language);

        String query = RequestUtil.buildRequest("info/geo/city", null, params);
        return Application.getDataModelApi().getCities(query).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
