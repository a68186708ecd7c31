/*
 * Endpoints used by AppDataApi: each takes the query built there, marked encoded so Retrofit adds
 * it unescaped. The geo lists arrive as Flowable and the gender guess as a Single.
 */
package ru.quavinia.android.api.model;

import io.reactivex.Flowable;
import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.Query;

import ru.quavinia.android.model.data.CityData;
import ru.quavinia.android.model.data.CountryData;
import ru.quavinia.android.model.data.RegionData;
import ru.quavinia.android.model.data.RegistrationData;

public interface DataModelApi {

    @GET("1/")
    Flowable<CountryData> getCountries(@Query(value = "query", encoded = true) String query);

    @GET("1/")
    Flowable<RegionData> getRegions(@Query(value = "query", encoded = true) String query);

    @GET("1/")
    Flowable<CityData> getCities(@Query(value = "query", encoded = true) String query);

    @GET("1/")
    Single<RegistrationData> suggestGender(@Query(value = "query", encoded = true) String query);
}
