/*
 * Wraps a server reply that carries either an error object or an untyped result list, both filled
 * by Gson and read by the two checks below.
 */
package ru.quavinia.android.model.common;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@SuppressWarnings("unused")
public class ResultEmpty {

    @Expose
    @SerializedName("error")
    private Error error;

    @Expose
    @SerializedName("result")
    private List<Object> result = null;

    public ResultEmpty() {
    }

    public List<Object> getResult() {
        return result;
    }

    public Error getError() {
        return error;
    }

    /**
     * True only when the list is null or has no items and no error came back; a reply with an
     * error and an empty list is neither empty nor successful.
     */
    public boolean isEmpty() {
        return (getResult() == null || getResult().size() == 0) && getError() == null;
    }

    public boolean isSuccess() {
        return getError() == null;
    }

}
