/*
 * Abstract base whose private data list Gson fills from the "data" key; no getter here reads it.
 */
package ru.quavinia.android.model.common;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public abstract class BaseResult {

    @Expose
    @SerializedName("data")
    private List<Object> data = null;

}
