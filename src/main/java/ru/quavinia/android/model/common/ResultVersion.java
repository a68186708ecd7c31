/*
 * Holds a reply read by Gson with a message, a URL, an action string and an optional error;
 * nothing here interprets the action, so callers decide what each value means.
 */
package ru.quavinia.android.model.common;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResultVersion {

    @Expose
    @SerializedName("message")
    private String message;

    @Expose
    @SerializedName("url")
    private String url;

    @Expose
    @SerializedName("action")
    private String action;

    @Expose
    @SerializedName("error")
    private Error error;

    public String getMessage() {
        return message;
    }

    public String getUrl() {
        return url;
    }

    public String getAction() {
        return action;
    }

    /**
     * Null when the reply had no error key.
     */
    public Error getError() {
        return error;
    }

}
