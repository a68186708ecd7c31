/*
 * Gson envelope for a command reply: "result" is parsed into T and "error" into ErrorApi, and
 * either stays null when its key is absent.
 */
package ru.quavinia.android.api;

import com.google.gson.annotations.SerializedName;

public class CommandResponse<T> {

    @SerializedName("result")
    private T result;
    @SerializedName("error")
    private ErrorApi error;

    public T getResult() {
        return result;
    }

    public ErrorApi getError() {
        return error;
    }
}
