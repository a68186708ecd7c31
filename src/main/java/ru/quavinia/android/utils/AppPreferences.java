/*
 * Singleton over the app's default SharedPreferences that exposes each stored setting as a typed
 * getter and setter under a fixed key. init must run before getInstance, which returns null until
 * then. Writes go through apply, so disk writes are asynchronous but later reads see the new
 * values at once. String lists are stored as JSON arrays, and the stored admin API address decides
 * whether the app counts as using an internal host, a result cached per instance.
 */
package ru.quavinia.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Быстрый способ доступа к любым пользовательским настройкам через SharedPreferences
 */
public class AppPreferences {
    /* Не создавать на каждом вызове, запоминать значение один раз */
    private Boolean internalHostCache = null;

    /* Поля */
    private static AppPreferences instance;
    /**
     * The application's default preferences file, which is also what any other code calling
     * PreferenceManager.getDefaultSharedPreferences reads and writes.
     */
    private SharedPreferences preferences;

    /* Реализация Singleton*/
    private AppPreferences(Context context) {
        // Takes the application context so the singleton does not keep an activity alive.
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    /**
     * Returns null until init has been called at least once.
     */
    public static AppPreferences getInstance() {
        return instance;
    }

    /**
     * Each call builds a new instance, which drops the cached internal-host result of the previous
     * one.
     */
    public static void init(Context context) {
        instance = new AppPreferences(context);
    }

    /**
     * Writes the list as one JSON array string, for example ["1","2"], which replaces the previous
     * value under the key.
     */
    private void saveStringList(String key, List<String> list) {
        Gson gson = new Gson();
        String value = gson.toJson(list);
        preferences.edit().remove(key).putString(key, value).apply();
    }

    /**
     * A stored array comes back as Arrays.asList over the parsed array, a fixed-size list that
     * rejects add and remove. A missing or empty value gives a new, modifiable empty ArrayList.
     */
    private List<String> getStringList(String key) {
        String value = preferences.getString(key, null);

        if (!TextUtils.isEmpty(value)) {
            Gson gson = new GsonBuilder().create();
            return Arrays.asList(gson.fromJson(value, String[].class));
        }

        return new ArrayList<>();
    }

    public boolean isSetupComplete() {
        // Setup counts as complete only when all six country, region and city lists are non-empty
        // and all three string ids are set. Any single missing one gives false. After clearSession
        // the string ids are gone, so this returns false while the lists remain.
        return getCountriesIdList().size() != 0
                && getCountriesNameList().size() != 0
                && getRegionsIdList().size() != 0
                && getRegionsNameList().size() != 0
                && getCitiesIdList().size() != 0
                && getCitiesNameList().size() != 0
                && getStringCountryId() != null
                && getStringRegionId() != null
                && getStringCityId() != null;
    }

    /**
     * Returns null when no set was ever stored. SharedPreferences requires callers not to modify
     * the returned set.
     */
    @Nullable
    public Set<String> getSearchInterests() {
        return preferences.getStringSet("search_interests", null);
    }

    public void setSearchInterests(Set<String> searchInterests) {
        preferences.edit().remove("search_interests").putStringSet("search_interests", searchInterests).apply();
    }

    /**
     * With nothing stored, the default 0 yields the epoch date, so the last check looks long past.
     */
    public Date getLastCheckVideoChat() {
        return new Date(preferences.getLong("last_check_video_chat", 0));
    }

    /**
     * Stores the current wall-clock time in milliseconds since the epoch.
     */
    public void updateLastCheckVideoChat() {
        preferences.edit().remove("last_check_video_chat").putLong("last_check_video_chat", new Date().getTime()).apply();
    }

    /**
     * Returns 0 when no start time has been stored, and the same holds for the previous check time
     * below.
     */
    public long getReviewStartTime() {
        return preferences.getLong("review_start_time", 0);
    }
    public void setReviewStartTime(long date) {
        preferences.edit().putLong("review_start_time", date).apply();
    }

    public long getReviewPreviousCheckTime() {
        return preferences.getLong("review_previous_check_time", 0);
    }
    public void setReviewPreviousCheckTime(long date) {
        preferences.edit().putLong("review_previous_check_time", date).apply();
    }

    // ------------- Main account info ------------

    @Nullable
    public String getLogin() {
        return preferences.getString("login", null);
    }

    public void setLogin(String login) {
        preferences.edit().putString("login", login).apply();
    }

    @Nullable
    public String getCookie() {
        return preferences.getString("cookie", null);
    }

    public void setCookie(String cookie) {
        preferences.edit().putString("cookie", cookie).apply();
    }

    public void setAuth(String auth) {
        preferences.edit().putString("auth", auth).apply();
    }

    @Nullable
    public String getMuid() {
        return preferences.getString("muid", null);
    }

    public void setMuid(String muid) {
        preferences.edit().putString("muid", muid).apply();
    }

    @Nullable
    public String getPid() {
        return preferences.getString("pid", null);
    }

    public void setPid(String pid) {
        preferences.edit().putString("pid", pid).apply();
    }

    @Nullable
    public String getAdminDebugSession() {
        return preferences.getString("admin_debug_session", null);
    }

    public void setAdminDebugSession(String session) {
        // Removing and then putting in one editor leaves only the new value.
        preferences.edit().remove("admin_debug_session").putString("admin_debug_session", session).apply();
    }

    public void clearAdminDebugSession() {
        preferences.edit().remove("admin_debug_session").apply();
    }

    public boolean isLastUsedStickers() {
        return preferences.getBoolean("last_used_stickers", false);
    }

    public void setLastUsedStickers(boolean lastUsedStickers) {
        preferences.edit().remove("last_used_stickers").putBoolean("last_used_stickers", lastUsedStickers).apply();
    }

    /**
     * Defaults to true, so a user with no stored status counts as confirmed. clearSession removes
     * the key, which returns it to this default.
     */
    public boolean isEmailConfirmed() {
        return preferences.getBoolean("email_confirmed", true);
    }

    public void setEmailConfirmed(boolean emailConfirmed) {
        preferences.edit().remove("email_confirmed").putBoolean("email_confirmed", emailConfirmed).apply();
    }

    public int getEmailStatusCode() {
        // Returns -1 when no status code has been stored.
        return preferences.getInt("email_status_code", -1);
    }

    public void setEmailStatusCode(int statusCode) {
        preferences.edit().remove("email_status_code").putInt("email_status_code", statusCode).apply();
    }

    @Nullable
    public String getEmailErrorMessage() {
        return preferences.getString("email_error_message", null);
    }

    public void setEmailErrorMessage(String errorMessage) {
        preferences.edit().remove("email_error_message").putString("email_error_message", errorMessage).apply();
    }

    @Nullable
    public String getEmailServiceUrl() {
        return preferences.getString("email_service_url", null);
    }

    public void setEmailServiceUrl(String emailServiceUrl) {
        preferences.edit().remove("email_service_url").putString("email_service_url", emailServiceUrl).apply();
    }

    @Nullable
    public String getEmailValue() {
        return preferences.getString("email_value", null);
    }

    public void setEmailValue(String email) {
        preferences.edit().remove("email_value").putString("email_value", email).apply();
    }

    public void clearEmailValue() {
        preferences.edit().remove("email_value").apply();
    }

    @Nullable
    public String getActiveContest() {
        return preferences.getString("active_contest", null);
    }

    public void setActiveContest(String contest) {
        preferences.edit().remove("active_contest").putString("active_contest", contest).apply();
    }

    @Nullable
    public String getActiveContestTitle() {
        return preferences.getString("active_contest_title", null);
    }

    public void setActiveContestTitle(String contestTitle) {
        preferences.edit().remove("active_contest_title").putString("active_contest_title", contestTitle).apply();
    }

    public void clearActiveContestTitle() {
        preferences.edit().remove("active_contest_title").apply();
    }

    @Nullable
    public String getContestName() {
        return preferences.getString("contest_name", null);
    }

    public void setContestName(String name) {
        preferences.edit().putString("contest_name", name).apply();
    }

    public void setContestUrl(String url) {
        preferences.edit().putString("contest_url", url).apply();
    }

    @Nullable
    public String getContestPath() {
        return preferences.getString("contest_path", null);
    }

    public void setContestPath(String path) {
        preferences.edit().putString("contest_path", path).apply();
    }

    /**
     * Removes the three contest keys in one edit. active_contest, active_contest_title and
     * user_contest_url are kept.
     */
    public void clearContest() {
        preferences.edit().remove("contest_name").remove("contest_url").remove("contest_path").apply();
    }

    public void setActiveContestUrl(String contestUrl) {
        preferences.edit().remove("active_contest_url").putString("active_contest_url", contestUrl).apply();
    }

    @Nullable
    public String getUserContestUrl() {
        return preferences.getString("user_contest_url", null);
    }

    public void setUserContestUrl(String userContest) {
        preferences.edit().remove("user_contest_url").putString("user_contest_url", userContest).apply();
    }

    @Nullable
    public String getAdminApiString() {
        return preferences.getString("admin_api_string", null);
    }

    public void setAdminApiString(String adminApiString) {
        preferences.edit().remove("admin_api_string").putString("admin_api_string", adminApiString).apply();
    }

    // Derives the host from the admin API address when it is an internal one
    public String getApiHost() {
        // The fixed default host is returned when the host is not internal, when the admin address
        // is empty, or when processing throws.
        String host = "service.example";

        if (isInternalHost()) {
            try {
                String network = getAdminApiString();
                if (!TextUtils.isEmpty(network)) {
                    host = network.replaceAll("^\\w+://", "").replaceAll(".*\\.(?=.*\\.)", "").replace("/", "");
                }
            } catch (Exception ignore) { }
        }

        return host;
    }

    // Think twice before using this method
    // Has caching to reduce number of unnecessary executions
    public boolean isInternalHost() {
        // The first call decides and stores the result, and later calls reuse it even after
        // setAdminApiString stores a new address, until init creates a new instance.
        if (internalHostCache == null) {
            try {
                String network = getAdminApiString();
                if (!TextUtils.isEmpty(network)) {
                    String host = Uri.parse(network).getHost();
                    if (!TextUtils.isEmpty(host)) {
                        // The host counts as internal when one or more word labels, each followed
                        // by a dot, come before a final example label. dev.example matches, while
                        // example alone or dev.example.org does not.
                        internalHostCache = Pattern.compile("^(\\w+\\.)+example$").matcher(host).matches();
                        return internalHostCache;
                    }
                }
            } catch (Exception ignore) { }
            // An empty address, a missing host or an exception all cache false.
            internalHostCache = false;
        }

        return internalHostCache;
    }

    // Sandbox = the admin dialog pointed the app at an internal host; its certificates are self-signed
    public boolean isSandboxHost() {
        return isInternalHost();
    }

    public boolean isSandbox() {
        return isSandboxHost();
    }

    public boolean isTrustAllCertificatesEnabled() {
        // Certificate handling follows the same cached internal-host result as isSandboxHost.
        return isSandboxHost();
    }

    public boolean isAchtung() {
        return preferences.getBoolean("is_achtung", false);
    }

    public void setAchtung(boolean achtung) {
        preferences.edit().putBoolean("is_achtung", achtung).apply();
    }

    // ------------- Most Used ------------

    public String getName() {
        return preferences.getString("name", null);
    }

    public void setName(String name) {
        preferences.edit().putString("name", name).apply();
    }

    public String getSex() {
        // Unlike the other string getters in this class, this one defaults to an empty string
        // rather than null.
        return preferences.getString("sex", "");
    }

    public void setSex(String sex) {
        preferences.edit().putString("sex", sex).apply();
    }

    public String getUserName() {
        return getName();
    }

    public String getGender() {
        return getSex();
    }

    @Nullable
    public Set<String> getInterests() {
        return getSearchInterests();
    }

    public boolean isBi() {
        Set<String> interests = getSearchInterests();
        // True only when the stored interests contain both interest_boy and interest_girl. A
        // missing set gives false.
        return interests != null && interests.contains("interest_boy") && interests.contains("interest_girl");
    }

    /**
     * Login whose albums the photo editor lists: the own one.
     */
    @Nullable
    public String getAlbums() {
        return getLogin();
    }

    public void setAge(short age) {
        // The short is widened and stored as an int under age.
        preferences.edit().putInt("age", age).apply();
    }

    public void setStatus(String status) {
        preferences.edit().putString("status", status).apply();
    }

    public void setCash(int cash) {
        // Writes the same coins_count key as setCoinsCount.
        setCoinsCount(cash);
    }

    public void setShowPhotos(boolean showPhotos) {
        preferences.edit().putBoolean("show_photos", showPhotos).apply();
    }

    @Nullable
    public String getCityName() {
        return preferences.getString("city_name", null);
    }

    public void setCityName(String cityName) {
        preferences.edit().putString("city_name", cityName).apply();
    }

    public int getCityId() {
        // Returns -1 when no city id is stored. The int city, region and country ids use different
        // keys from the string ids below, and clearSession removes only the string ones.
        return preferences.getInt("city_id", -1);
    }

    public void setCityId(int cityId) {
        preferences.edit().putInt("city_id", cityId).apply();
    }

    public void setRegionId(int regionId) {
        preferences.edit().putInt("region_id", regionId).apply();
    }

    public void setCountryId(int countryId) {
        preferences.edit().putInt("country_id", countryId).apply();
    }

    @Nullable
    public String getStringRegionId() {
        return preferences.getString("string_region_id", null);
    }

    public void setStringRegionId(String regionId) {
        preferences.edit().putString("string_region_id", regionId).apply();
    }

    @Nullable
    public String getStringCityId() {
        return preferences.getString("string_city_id", null);
    }

    public void setStringCityId(@Nullable String cityId) {
        // A null argument removes the key, because SharedPreferences treats putString with null as
        // a removal. getStringCityId then returns null again, and setStringCountryId behaves the
        // same way.
        preferences.edit().putString("string_city_id", cityId).apply();
    }

    @Nullable
    public String getStringCountryId() {
        return preferences.getString("string_country_id", null);
    }

    public void setStringCountryId(@Nullable String countryId) {
        preferences.edit().putString("string_country_id", countryId).apply();
    }

    public void setVip(boolean isVip) {
        preferences.edit().putBoolean("vip", isVip).apply();
    }

    public boolean isVip() {
        return preferences.getBoolean("vip", false);
    }

    public boolean isAuthorized() {
        return preferences.getBoolean("is_authorized", false);
    }

    public void setAuthorized(boolean isAuthorized) {
        preferences.edit().putBoolean("is_authorized", isAuthorized).apply();
    }

    public boolean isHideSex() {
        // Defaults to true, as sound and vibro below also do.
        return preferences.getBoolean("hide_sex", true);
    }

    public void setHideSex(boolean value) {
        preferences.edit().putBoolean("hide_sex", value).apply();
    }

    public boolean isSound() {
        return preferences.getBoolean("sound", true);
    }

    public void setSound(boolean sound) {
        preferences.edit().putBoolean("sound", sound).apply();
    }

    public boolean isVibro() {
        return preferences.getBoolean("vibro", true);
    }

    public void setVibro(boolean vibro) {
        preferences.edit().putBoolean("vibro", vibro).apply();
    }

    public int getTab() {
        return preferences.getInt("tab", 0);
    }

    public void setTab(int tab) {
        preferences.edit().putInt("tab", tab).apply();
    }

    @Nullable
    public String getLastLogin() {
        return preferences.getString("last_login", null);
    }

    public void setLastLogin(String login) {
        preferences.edit().putString("last_login", login).apply();
    }

    public void setBirthdayDay(Integer birthdayDay) {
        // The Integer is unboxed for putInt, so a null argument throws NullPointerException. The
        // month, year and page position setters below behave the same way.
        preferences.edit().putInt("birthday_day", birthdayDay).apply();
    }

    public void setBirthdayMonth(Integer birthdayMonth) {
        preferences.edit().putInt("birthday_month", birthdayMonth).apply();
    }

    public void setBirthdayYear(Integer birthdayYear) {
        preferences.edit().putInt("birthday_year", birthdayYear).apply();
    }

    public void setPagePosition(Integer pagePosition) {
        preferences.edit().putInt("page_position", pagePosition).apply();
    }

    @Nullable
    public Integer getBirthdayDay() {
        // Returns -1 when no day is stored. The int result is boxed, so the value is never null.
        // The month and year getters below behave the same way.
        return preferences.getInt("birthday_day", -1);
    }

    @Nullable
    public Integer getBirthdayMonth() {
        return preferences.getInt("birthday_month", -1);
    }

    @Nullable
    public Integer getBirthdayYear() {
        return preferences.getInt("birthday_year", -1);
    }

    public void clearSession() {
        // Removes login, cookie, authorization, the three string location ids, email confirmation,
        // email error and vip in one edit. muid, pid, name, email value, location lists, int ids
        // and the other settings stay.
        preferences.edit()
                .remove("login")
                .remove("cookie")
                .remove("is_authorized")
                .remove("string_city_id")
                .remove("string_region_id")
                .remove("string_country_id")
                .remove("email_confirmed")
                .remove("email_error_message")
                .remove("vip")
                .apply();
    }

    public void setLastUserVkid(int userId) {
        preferences.edit().putInt("last_user_vkid", userId).apply();
    }

    public void setInSearch(boolean inSearch) {
        preferences.edit().putBoolean("in_search", inSearch).apply();
    }

    public void setCoinsCount(Integer coinsCount) {
        preferences.edit().putInt("coins_count", coinsCount).apply();
    }

    public void setCitiesIdList(List<String> value) {
        // Each set replaces the whole stored list for its key. The five other list setters below
        // work the same way.
        saveStringList("cities_id_list", value);
    }

    public void setCitiesIdListValue(List<String> value) {
        // Writes the same cities_id_list key as setCitiesIdList.
        setCitiesIdList(value);
    }

    public List<String> getCitiesIdList() {
        // Returns an empty list when nothing is stored, which alone makes isSetupComplete false.
        return getStringList("cities_id_list");
    }

    public void setCitiesNameList(List<String> value) {
        saveStringList("cities_name_list", value);
    }

    public List<String> getCitiesNameList() {
        return getStringList("cities_name_list");
    }

    public void setRegionsIdList(List<String> value) {
        saveStringList("regions_id_list", value);
    }

    public List<String> getRegionsIdList() {
        return getStringList("regions_id_list");
    }

    public void setRegionsNameList(List<String> value) {
        saveStringList("regions_name_list", value);
    }

    public List<String> getRegionsNameList() {
        return getStringList("regions_name_list");
    }

    public void setCountriesIdList(List<String> value) {
        saveStringList("countries_id_list", value);
    }

    public List<String> getCountriesIdList() {
        return getStringList("countries_id_list");
    }

    public void setCountriesNameList(List<String> value) {
        saveStringList("countries_name_list", value);
    }

    public List<String> getCountriesNameList() {
        return getStringList("countries_name_list");
    }

    public void setVideochatState(boolean state) {
        preferences.edit().putBoolean("videochat_state", state).apply();
    }
}
