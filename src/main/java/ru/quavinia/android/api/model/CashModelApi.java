/*
 * Cash calls whose replies come as Retrofit Calls for the caller to run. All but the last two go
 * to the root path, where the pre-encoded query alone picks the server action.
 */
package ru.quavinia.android.api.model;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

import ru.quavinia.android.model.cash.CashHistory;
import ru.quavinia.android.model.cash.ResultPay;
import ru.quavinia.android.model.common.ResultEmpty;

public interface CashModelApi {
    @GET("1/")
    Call<ResultPay> getPayResult(@Query(value = "query", encoded = true) String query);

    @GET("1/")
    Call<ResultEmpty> submitCashAction(@Query(value = "query", encoded = true) String query);

    @GET("1/")
    Call<List<CashHistory>> getCashHistory(@Query(value = "query", encoded = true) String query);

    @GET("1/")
    Call<ResultPay> getPayInfo(@Query(value = "query", encoded = true) String query);

    @GET("1/")
    Call<ResultEmpty> payInvoice(@Query(value = "query", encoded = true) String query);

    @GET
    Call<ResultEmpty> requestEmpty(@Url String url);

    @GET
    Call<ResultPay> requestPay(@Url String url);
}
