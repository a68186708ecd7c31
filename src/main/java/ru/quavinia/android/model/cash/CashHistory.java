/*
 * A Gson model of one cash history entry from the server, read through getters. It also gives the
 * entry's time in epoch milliseconds and the start of its local calendar day.
 */
package ru.quavinia.android.model.cash;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Calendar;

import ru.quavinia.android.utils.TimeUtils;

public class CashHistory {

    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("money")
    @Expose
    private Long money;
    @SerializedName("is_income")
    @Expose
    private Boolean isIncome;
    @SerializedName("is_cash_pay")
    @Expose
    private Boolean isCashPay;
    @SerializedName("tms")
    @Expose
    private String timestamp;

    /**
     * 
     * @return
     *     The description
     */
    public String getDescription() {
        return description;
    }


    /**
     * 
     * @return
     *     The money
     */
    public Long getMoney() {
        return money;
    }

    /**
     * 
     * @return
     *     The isIncome
     */
    public Boolean getIsIncome() {
        return isIncome;
    }

    /**
     * 
     * @return
     *     The isCashPay
     */
    public Boolean getIsCashPay() {
        return isCashPay;
    }

    /**
     * Parses the raw timestamp string again on each call; nothing is cached.
     */
    public long getTimeMillis() {
        return TimeUtils.parseTimestamp(timestamp);
    }

    /**
     * Entries from the same local day give the same value, so it can serve as a day key, e.g. for
     * grouping.
     */
    public long getDayStartMillis(){
        // The Calendar uses the device's default time zone, so the day bounds follow local time
        // rather than UTC.
        Calendar calendar = Calendar.getInstance();

        calendar.setTimeInMillis(getTimeMillis());

        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 10);

        return calendar.getTimeInMillis();
    }
}
