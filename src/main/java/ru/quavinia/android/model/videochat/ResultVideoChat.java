/*
 * Gson-mapped videochat answer. Only parsing fills it, since no constructor or setter assigns the
 * fields.
 */
package ru.quavinia.android.model.videochat;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.quavinia.android.model.common.Error;

/**
 * Answer of videochat: the URL of the call page, or an error.
 */
public class ResultVideoChat {

    @Expose
    @SerializedName("videochat_url")
    private String url;

    @Expose
    @SerializedName("error")
    private Error error;

    /**
     * Null when the answer carried only an error or had no videochat_url key.
     */
    public String getUrl() {
        return url;
    }

    public Error getError() {
        return error;
    }
}
