/*
 * Video chat endpoints on the root path, each a Retrofit Call. Only getVideoChat reads a
 * ResultVideoChat. The action, status, event, block, reject and support calls all read ResultEmpty
 * and differ only in their query.
 */
package ru.quavinia.android.api.model;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import ru.quavinia.android.model.common.ResultEmpty;
import ru.quavinia.android.model.videochat.ResultVideoChat;

public interface VideochatModelApi {
    /**
     * encoded = true makes Retrofit insert the query as given, so the caller must already have
     * escaped it.
     */
    @GET("1/")
    Call<ResultVideoChat> getVideoChat(@Query(value = "query", encoded = true) String query);

    @GET("1/")
    Call<ResultEmpty> submitVideoChatAction(@Query(value = "query", encoded = true) String query);

    @GET("1/")
    Call<ResultEmpty> postVideoChatStatus(@Query(value = "query", encoded = true) String query);

    @GET("1/")
    Call<ResultEmpty> postVideoChatEvent(@Query(value = "query", encoded = true) String query);

    @GET("1/")
    Call<ResultEmpty> blockContact(@Query(value = "query", encoded = true) String query);

    @GET("1/")
    Call<ResultEmpty> rejectCall(@Query(value = "query", encoded = true) String query);

    @GET("1/")
    Call<ResultEmpty> setVideoChatSupport(@Query(value = "query", encoded = true) String query);
}
