/*
 * Billing calls to the root path; the server action is chosen only by the query, which Retrofit
 * inserts unescaped because it is marked encoded.
 */
package ru.quavinia.android.api.model;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import ru.quavinia.android.model.cash.ResultPay;

public interface BillingModelApi {
    @GET("1/")
    Call<ResultPay> getPayResult(@Query(value = "query", encoded = true) String query);

    @GET("1/")
    Call<ResultPay> payInvoice(@Query(value = "query", encoded = true) String query);
}
