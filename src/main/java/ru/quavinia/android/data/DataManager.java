/*
 * Keeps the signed-in session in an AppPreferences store. saveSession copies the muid, login and
 * cookie from a response Bundle and sets the authorized flag, isLoggedIn reads that state back,
 * and logout clears it. The preferences field is static, so every DataManager reads and writes
 * through the instance passed to the most recent constructor.
 */
package ru.quavinia.android.data;

import android.os.Bundle;

import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.network.CookieUtil;

public class DataManager {

    private static AppPreferences appPreferences;

    public DataManager(AppPreferences appPreferences) {
        this.appPreferences = appPreferences;
    }


    /**
     * Returns the stored login, the same value getUserId returns; no separate session key is kept.
     */
    public String getSessionKey() {
        return appPreferences.getLogin();
    }

    /**
     * Save session.
     *
     * @param responseBundle the response bundle.
     */
    public void saveSession(Bundle responseBundle) {
        appPreferences.setAuthorized(true);
        // Bundle.getString gives null for an absent key, and that null is passed to the setter
        // unchanged.
        appPreferences.setMuid(responseBundle.getString("muid"));
        appPreferences.setLogin(responseBundle.getString("login"));
        appPreferences.setCookie(responseBundle.getString("cookie"));
        appPreferences.setLastLogin(responseBundle.getString("login"));
    }


    /**
     * Stores the session of a login-type answer (cookie, login, muid).
     */
    public void saveUserData(Bundle userData) {
        saveSession(userData);
    }

    /**
     * The signed-in user's login, which identifies the user.
     */
    public String getUserId() {
        return appPreferences.getLogin();
    }

    public boolean isAuthorized() {
        return isLoggedIn();
    }

    /**
     * Check is session was active.
     */
    public boolean isLoggedIn() {
        if (appPreferences.isAuthorized()) {
            return true;
        } else if (CookieUtil.hasAllCredentials(appPreferences)) {
            return true;
        }
        return false;
    }

    /**
     * Logout
     */
    public void logout() {
        appPreferences.clearSession();
    }

    public void clearData() {
        logout();
    }
}
