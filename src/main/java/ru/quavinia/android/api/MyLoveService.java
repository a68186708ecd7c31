/*
 * Retrofit service for feedback and IP geo lookup; each call emits one reply wrapped in
 * CommandResponse.
 */
package ru.quavinia.android.api;

import io.reactivex.Single;

import okhttp3.MultipartBody;

import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

import ru.quavinia.android.vo.GeoIPData;
import ru.quavinia.android.vo.PhotoVerifyList;

public interface MyLoveService {

    /**
     * Uploads one multipart file part, while the category and file name travel as URL query
     * parameters; RequestInterceptor, if installed, folds them into the packed query.
     */
    @Multipart
    @POST("1/feedback/send")
    Single<EmptyResponse> sendFeedback(@Part MultipartBody.Part file, @Query("category_id") String categoryId, @Query("file_name") String file_name);

    @GET("1/feedback/photo-verify-list")
    Single<CommandResponse<PhotoVerifyList>> getPhotoVerifyList();

    @GET("1/registration/ip2geo")
    Single<CommandResponse<GeoIPData>> getGeoIp(@Query("full") boolean full);
}
