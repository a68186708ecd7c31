/*
 * User lookups on the root path; each Single emits one UserObject, and what comes back depends
 * only on the pre-encoded query.
 */
package ru.quavinia.android.api.model;

import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.Query;

import ru.quavinia.android.model.user.UserObject;

public interface UserModelApi {
    @GET("1/")
    Single<UserObject> getUser(@Query(value = "query", encoded = true) String query);

    @GET("1/")
    Single<UserObject> getUserInfo(@Query(value = "query", encoded = true) String query);
}
