/*
 * Wraps a user-profile reply in which Gson fills an optional error and the uinfo profile.
 * isSuccessful, and its alias isSuccess, is true only when there is no error and a profile is
 * present.
 */
package ru.quavinia.android.model.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserObject {

    @Expose
    @SerializedName(value = "error")
    private ru.quavinia.android.model.common.Error error;

    @Expose
    @SerializedName(value = "uinfo")
    private Uinfo userInfo;

    public Uinfo getUserInfo() {
        return userInfo;
    }

    public ru.quavinia.android.model.common.Error getError() {
        return error;
    }

    public boolean isSuccessful() {
        return getError() == null && getUserInfo() != null;
    }

    public boolean isSuccess() {
        return isSuccessful();
    }

    /** The "uinfo" profile. */
    public Uinfo getData() {
        return getUserInfo();
    }
}
