/*
 * Holds the message text of an error object that Gson reads from a server reply.
 */
package ru.quavinia.android.model.common;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Error {

    @Expose
    @SerializedName("message")
    private String message;

    public String getMessage() {
        return message;
    }
}
