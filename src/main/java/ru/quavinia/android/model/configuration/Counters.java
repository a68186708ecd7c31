package ru.quavinia.android.model.configuration;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Most counters arrive as strings and are parsed on demand by the Int getters below.
 */
public class Counters {

    @Expose
    @SerializedName("cash")
    private String cash;

    @Expose
    @SerializedName("cnt_pc")
    private String pcCount;

    @Expose
    @SerializedName("cnt_pr")
    private String prCount;

    @Expose
    @SerializedName("cnt_sr")
    private String srCount;

    @Expose
    @SerializedName("unread")
    private String unread;

    @Expose
    @SerializedName("cnt_vc_unread")
    private Long vcUnread;

    public String getCash() {
        return cash;
    }

    public String getPcCount() {
        return pcCount;
    }

    public String getPrCount() {
        return prCount;
    }

    public String getSrCount() {
        return srCount;
    }

    public String getUnread() {
        return unread;
    }

    public Long getVcUnread() {
        return vcUnread;
    }

    /**
     * Throws NumberFormatException when cash is null or not a decimal integer.
     */
    public Integer getCashInt() {
        return Integer.parseInt(getCash());
    }

    /**
     * Unboxing throws on a null value; a value beyond int range keeps only its low 32 bits.
     */
    public Integer getVcUnreadInt() {
        return getVcUnread().intValue();
    }

    public Integer getUnreadInt() {
        return Integer.parseInt(getUnread());
    }

    /**
     * Sum of the three counts, e.g. "3", "5" and "2" give 10; if any one fails to parse, the whole
     * call throws.
     */
    public Integer getTotalCount() {
        return Integer.parseInt(getPcCount()) + Integer.parseInt(getPrCount()) + Integer.parseInt(getSrCount());
    }
}
