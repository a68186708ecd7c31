/*
 * Wraps the "counters" object of a reply so Gson can map it into a Counters instance; getCounters
 * returns null when the key is missing.
 */
package ru.quavinia.android.model.configuration;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class ResultCounters {

    @Expose
    @SerializedName("counters")
    private Counters counters;



    public Counters getCounters() {
        return counters;
    }

}
