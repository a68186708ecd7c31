/*
 * Search endpoints on the root path; both read a list of SearchResult and differ only in the query
 * the caller builds.
 */
package ru.quavinia.android.api.model;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import ru.quavinia.android.model.search.result.SearchResult;

public interface SearchModelApi {
    @GET("1/")
    Call<List<SearchResult>> searchUsers(@Query(value = "query", encoded = true) String query);

    @GET("1/")
    Call<List<SearchResult>> search(@Query(value = "query", encoded = true) String query);
}
