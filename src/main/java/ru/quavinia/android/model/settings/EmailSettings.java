/*
 * Holds the server's reply about the account's e-mail addresses: an optional error object, and for
 * both the old and the new address a status, the address itself, an error text and a service URL.
 * Gson fills the fields from the JSON keys named in the annotations. Only the two status getters
 * change what they return, turning a missing status into 0.
 */
package ru.quavinia.android.model.settings;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EmailSettings {

    @Expose
    @SerializedName(value = "error")
    private ru.quavinia.android.model.common.Error error;

    @Expose
    @SerializedName(value = "old_email_status")
    private Long oldEmailStatus;

    @Expose
    @SerializedName(value = "old_email")
    private String oldEmail;

    @Expose
    @SerializedName(value = "old_email_error_text")
    private String oldEmailErrorText;

    @Expose
    @SerializedName(value = "new_email_status")
    private Long newEmailStatus;

    @Expose
    @SerializedName(value = "new_email")
    private String newEmail;

    @Expose
    @SerializedName(value = "new_email_error_text")
    private String newEmailErrorText;

    @Expose
    @SerializedName(value = "new_email_service_url")
    private String newEmailServiceUrl;

    @Expose
    @SerializedName(value = "old_email_service_url")
    private String oldEmailServiceUrl;

    public ru.quavinia.android.model.common.Error getError() {
        return error;
    }

    /**
     * A missing old_email_status comes back as 0 rather than null, so callers can compare it
     * without a null check; getNewEmailStatus below treats the new status the same way.
     */
    public Long getOldEmailStatus() {
        return oldEmailStatus != null ? oldEmailStatus : 0;
    }

    public String getOldEmail() {
        return oldEmail;
    }

    public String getOldEmailErrorText() {
        return oldEmailErrorText;
    }

    public Long getNewEmailStatus() {
        return newEmailStatus != null ? newEmailStatus : 0;
    }

    public String getNewEmail() {
        return newEmail;
    }

    public String getNewEmailErrorText() {
        return newEmailErrorText;
    }

    public String getNewEmailServiceUrl() {
        return newEmailServiceUrl;
    }

    public String getOldEmailServiceUrl() {
        return oldEmailServiceUrl;
    }

}
