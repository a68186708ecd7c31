/*
 * Utility endpoints on the root path, each a Retrofit Call with a pre-encoded query. getVersion
 * and checkVersion share a signature and the ResultVersion reply, differing only in the query
 * passed.
 */
package ru.quavinia.android.api.model;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import ru.quavinia.android.model.common.ResultEmpty;
import ru.quavinia.android.model.common.ResultVersion;
import ru.quavinia.android.model.configuration.ResultCounters;

public interface UtilModelApi {
    /**
     * Any utility action's reply is read as ResultEmpty.
     */
    @GET("1/")
    Call<ResultEmpty> submitUtilAction(@Query(value = "query", encoded = true) String query);

    @GET("1/")
    Call<ResultCounters> getCounters(@Query(value = "query", encoded = true) String query);

    @GET("1/")
    Call<ResultVersion> getVersion(@Query(value = "query", encoded = true) String query);

    @GET("1/")
    Call<ResultVersion> checkVersion(@Query(value = "query", encoded = true) String query);
}
