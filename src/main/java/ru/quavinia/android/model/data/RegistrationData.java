/*
 * Holds a registration reply read by Gson, with email, gender and an optional error, and offers
 * checks on them. isSuccess means only that no error object came back; hasEmail and hasGender
 * treat null and empty strings alike through TextUtils.isEmpty.
 */
package ru.quavinia.android.model.data;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.quavinia.android.model.common.Error;
import ru.open24.android.R;

@SuppressWarnings("unused")
public class RegistrationData {

    @Expose
    @SerializedName("email")
    private String email;

    @Expose
    @SerializedName("error")
    private Error error;

    @Expose
    @SerializedName("gender")
    private String gender;


    public String getEmail() {
        return email;
    }

    public String getErrorMessage(Context context){
        // Returns the same generic resource string whatever the error holds, so the server message
        // is not used here.
        return context.getString(R.string.error_data_error);
    }

    public String getGender() {
        return gender;
    }

    public Error getError() {
        return error;
    }

    public boolean isSuccess() {
        return getError() == null;
    }

    public boolean hasEmail() {
        return !TextUtils.isEmpty(getEmail());
    }

    /** The received fields, for logs. */
    public String getDescription(Context context) {
        // Null fields print as "null"; the error part appears only when an error object is
        // present.
        return "email=" + email + ", gender=" + gender
                + (error != null ? ", error=" + error.getMessage() : "");
    }

    public boolean hasGender() {
        return !TextUtils.isEmpty(getGender());
    }
}
