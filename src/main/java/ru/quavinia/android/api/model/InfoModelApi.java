/*
 * Info and chat endpoints, all GET requests to the root path where the single pre-encoded query
 * decides what the server does. So methods with matching signatures, such as getChatFolder and
 * loadChatFolder or getChatFolders and getFolders, differ only by the query passed. Call methods
 * are run by the caller. Single and Flowable methods start the request on subscribe and emit its
 * one reply.
 */
package ru.quavinia.android.api.model;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import ru.quavinia.android.model.chat.ChatContact;
import ru.quavinia.android.model.chat.ChatFolder;
import ru.quavinia.android.model.common.ResultEmpty;
import ru.quavinia.android.model.settings.EmailSettings;

public interface InfoModelApi {

    /**
     * Email settings, generic info actions and the registration email resend use plain Call; the
     * chat methods use RxJava types.
     */
    @GET("1/")
    Call<EmailSettings> getEmailSettings(@Query(value = "query", encoded = true) String query);

    @GET("1/")
    Call<ResultEmpty> submitInfoAction(@Query(value = "query", encoded = true) String query);

    /**
     * One folder is read as ChatFolder, all folders as a list, and actions with no data as
     * ResultEmpty.
     */
    @GET("1/")
    Single<ChatFolder> getChatFolder(@Query(value = "query", encoded = true) String query);

    @GET("1/")
    Single<ChatFolder> loadChatFolder(@Query(value = "query", encoded = true) String query);

    @GET("1/")
    Single<ResultEmpty> postChatAction(@Query(value = "query", encoded = true) String query);

    @GET("1/")
    Single<ResultEmpty> postChatSettings(@Query(value = "query", encoded = true) String query);

    @GET("1/")
    Single<ResultEmpty> postChatStatus(@Query(value = "query", encoded = true) String query);

    @GET("1/")
    Single<List<ChatFolder>> getChatFolders(@Query(value = "query", encoded = true) String query);

    /**
     * Contact lists come as Flowable, so they fit streams that are subscribed again to reload.
     */
    @GET("1/")
    Flowable<List<ChatContact>> getChatContacts(@Query(value = "query", encoded = true) String query);

    @GET("1/")
    Flowable<ResultEmpty> getChatEvents(@Query(value = "query", encoded = true) String query);

    @GET("1/")
    Single<ChatFolder> addFolder(@Query(value = "query", encoded = true) String query);

    @GET("1/")
    Single<ChatFolder> renameFolder(@Query(value = "query", encoded = true) String query);

    @GET("1/")
    Single<ResultEmpty> deleteFolder(@Query(value = "query", encoded = true) String query);

    @GET("1/")
    Single<List<ChatFolder>> getFolders(@Query(value = "query", encoded = true) String query);

    @GET("1/")
    Flowable<List<ChatContact>> getContactList(@Query(value = "query", encoded = true) String query);

    @GET("1/")
    Single<ResultEmpty> moveContacts(@Query(value = "query", encoded = true) String query);

    @GET("1/")
    Single<ResultEmpty> clearTrash(@Query(value = "query", encoded = true) String query);

    /**
     * Sends a typing notice; like getChatEvents, the reply is read as ResultEmpty through a
     * Flowable.
     */
    @GET("1/")
    Flowable<ResultEmpty> messageTyping(@Query(value = "query", encoded = true) String query);

    @GET("1/")
    Call<ResultEmpty> resendRegistrationEmail(@Query(value = "query", encoded = true) String query);
}
