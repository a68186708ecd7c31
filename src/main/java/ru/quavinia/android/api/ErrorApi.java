/*
 * Error object whose getMessage returns the JSON "message" value, or null when absent.
 */
package ru.quavinia.android.api;

import com.google.gson.annotations.SerializedName;

public class ErrorApi {

    @SerializedName("message")
    String message;

    public String getMessage() {
        return message;
    }
}
