/*
 * Holds account counters that Gson reads from JSON, mostly as strings, and parses them into ints
 * on demand. The getters come in two kinds: getCash, getMessages, getGuests and getNotifications
 * treat a missing value as 0, while the getters ending in Int, and getTotalCount, parse or unbox
 * directly and throw when their field is absent. A non-numeric string makes either kind throw
 * NumberFormatException.
 */
package ru.quavinia.android.model.configuration;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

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

    /** The balance in coins; 0 when the server sent none. */
    public Counters() {
    }

    /** Counters that carry only a balance. */
    public Counters(int cash) {
        // Stores the balance as its decimal string, so getCash parses it back the same way as a
        // server value.
        this.cash = String.valueOf(cash);
    }

    public int getCash() {
        return cash == null ? 0 : Integer.parseInt(cash);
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
     * Unlike getCash this does not default, so a null cash throws NumberFormatException.
     */
    public Integer getCashInt() {
        return Integer.parseInt(cash);
    }

    public Integer getVcUnreadInt() {
        // Unboxes directly, so a missing cnt_vc_unread throws; getGuests defaults to 0 instead.
        return getVcUnread().intValue();
    }

    public Integer getUnreadInt() {
        return Integer.parseInt(getUnread());
    }

    public Integer getTotalCount() {
        // Each of the three strings must be present and numeric; for example "2", "3" and "1" give
        // 6.
        return Integer.parseInt(getPcCount()) + Integer.parseInt(getPrCount()) + Integer.parseInt(getSrCount());
    }

    /** Unread messages (unread); 0 when absent. */
    public int getMessages() {
        return unread == null ? 0 : Integer.parseInt(unread);
    }

    /** New guests (cnt_vc_unread); 0 when absent. */
    public int getGuests() {
        return vcUnread == null ? 0 : vcUnread.intValue();
    }

    /** Photo comments, photo likes and gifts together, as on the notifications screen. */
    public int getNotifications() {
        int total = 0;
        // Null entries count as 0, so "2", null and "3" add up to 5.
        for (String count : new String[]{pcCount, prCount, srCount}) {
            total += count == null ? 0 : Integer.parseInt(count);
        }
        return total;
    }
}
