/*
 * A Gson model of a payment reply: invoice id, price and money as strings, a success flag and an
 * error object. All fields are read only through getters. A missing key leaves its field null.
 */
package ru.quavinia.android.model.cash;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResultPay {

    @SerializedName("invoice_id")
    @Expose
    private String invoiceId;
    /**
     * The price and money fields are kept as received and never parsed to numbers here.
     */
    @SerializedName("price")
    @Expose
    private String price;
    @SerializedName("money")
    @Expose
    private String money;
    @SerializedName("result")
    @Expose
    private Boolean result;
    @SerializedName("error")
    @Expose
    private ru.quavinia.android.model.common.Error error;

    /**
     * 
     * @return
     *     The invoiceId
     */
    public String getInvoiceId() {
        return invoiceId;
    }


    /**
     * 
     * @return
     *     The price
     */
    public String getPrice() {
        return price;
    }


    /**
     * 
     * @return
     *     The money
     */
    public String getMoney() {
        return money;
    }

    /**
     * 
     * @return
     *     The result
     */
    public Boolean getResult() {
        return result;
    }

    /**
     * 
     * @return
     *     The error
     */
    public ru.quavinia.android.model.common.Error getError() {
        return error;
    }

}
