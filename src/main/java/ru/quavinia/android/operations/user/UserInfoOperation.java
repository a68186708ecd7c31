/*
 * Fetches a user profile from user/info and turns the response's "uinfo" object into a User stored
 * under "user" in the result bundle. The request's "login" and optional "my" flag are sent as
 * parameters, and the same "my" value later picks the model. An explicit false builds a UserCommon
 * with online and last-seen data; an absent or true flag builds a UserOwner with rating, money,
 * states and recommendation flags. Parsing also writes email status, error text, service URL and
 * address into AppPreferences, plus the confirmation flag for the own profile, so every call
 * updates stored settings.
 */
package ru.quavinia.android.operations.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.object.User;
import ru.quavinia.android.object.UserCommon;
import ru.quavinia.android.object.UserOwner;
import ru.quavinia.android.operations.SingleOperation;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.JsonHelper;
import ru.quavinia.android.utils.network.EmailUtils;

/**
 * Информация о пользователе
 */
public final class UserInfoOperation extends SingleOperation {

    public UserInfoOperation() {
        super("user/info");
    }

    /**
     * Fields read inside their own try blocks are optional and fall back to null, false or 0.
     * city_id, region_id, country_id, login, name, age and sex are required, and a missing one
     * throws out to parseResponse.
     */
    private User parseUser(JSONObject jsonUser)
            throws JSONException {

        String country = null;
        try {
            country = jsonUser.getString("country");
        } catch (JSONException e) { }

        String region = null;
        try {
            region = jsonUser.getString("region");
        } catch (JSONException e) { }

        String city = null;
        try {
            city = jsonUser.getString("city");
        } catch (JSONException e) { }

        String metro = null;
        try {
            metro = jsonUser.getString("metro");
        } catch (JSONException e) { }

        String zodiac = null;
        try {
            zodiac = jsonUser.has("zodiac") ? jsonUser.getString("zodiac") : null;
        } catch (JSONException e) { }

        String birth = null;
        try {
            birth = jsonUser.getString("birth");
        } catch (JSONException e) { }

        boolean is_vip = false;
        try {
            // When "is_vip_no_hidden" exists it wins and "is_vip" is ignored. If the chosen value
            // cannot be read as a boolean, is_vip stays false.
            String key = jsonUser.has("is_vip_no_hidden")
                    ? "is_vip_no_hidden"
                    : "is_vip";

            is_vip = jsonUser.getBoolean(key);
        } catch (JSONException e) { }

        int photosCount = 0;
        try {
            photosCount = jsonUser.getInt("photos_count");
        } catch (JSONException e) { }

        boolean has_phone = false;
        try {
            has_phone = jsonUser.getBoolean("has_phone");
        } catch (JSONException e) { }

        String interestAge = null;
        try {
            interestAge = jsonUser.getString("interest_age");
            // An empty interest_age string is turned into null, so a blank value and an absent one
            // reach the model the same way.
            if (TextUtils.isEmpty(interestAge))
                interestAge = null;
        } catch (JSONException e) { }

        ArrayList<String> interests = new ArrayList<String>();
        try {
            // If reading fails partway through the array, the interests added before the failure
            // are kept.
            JSONArray jsonArray = jsonUser.getJSONArray("interest");
            int length = jsonArray.length();
            if (length > 0) {
                for (int i = 0; i < length; i++)
                    interests.add(jsonArray.getString(i));
            }
        } catch (JSONException e) { }

        String avatar100 = null;
        String avatar180 = null;
        String avatar540 = null;
        Long avatar_id = null;

        // cityId, regionId, countryId
        int city_id = jsonUser.getInt("city_id");
        int region_id = jsonUser.getInt("region_id");
        int country_id = jsonUser.getInt("country_id");

        int emailStatus = -1;
        String emailError = null;
        String emailServiceUrl = null;
        // email_status is both returned in the model and stored. When the key is absent, the
        // stored code is reset to 0 while the model value stays -1.
        if (jsonUser.has("email_status")) {
            emailStatus = jsonUser.getInt("email_status");
            AppPreferences.getInstance().setEmailStatusCode(jsonUser.getInt("email_status"));
        } else {
            AppPreferences.getInstance().setEmailStatusCode(0);
        }

        // A missing error text clears the stored message. A missing service URL or email below
        // instead leaves the previously stored value unchanged.
        if (jsonUser.has("email_error_text")) {
            emailError = jsonUser.getString("email_error_text");
            AppPreferences.getInstance().setEmailErrorMessage(jsonUser.getString("email_error_text"));
        } else
            AppPreferences.getInstance().setEmailErrorMessage(null);

        if (jsonUser.has("email_service_url")) {
            emailServiceUrl = jsonUser.getString("email_service_url");
            AppPreferences.getInstance().setEmailServiceUrl(jsonUser.getString("email_service_url"));
        }

        if (jsonUser.has("email")) {
            AppPreferences.getInstance().setEmailValue(jsonUser.getString("email"));
        }

        /* Флаги */
        boolean in_search = jsonUser.has("in_search") && jsonUser.getBoolean("in_search");
        // Each flag is false when its key is absent. A present value that cannot be read as a
        // boolean throws out of parseUser.
        boolean is_blocked = jsonUser.has("is_blocked") && jsonUser.getBoolean("is_blocked");
        boolean is_favorite = jsonUser.has("is_favorite") && jsonUser.getBoolean("is_favorite");
        boolean is_notify_online = jsonUser.has("is_notify_online") && jsonUser.getBoolean("is_notify_online");
        boolean moderated = jsonUser.has("moderated") && jsonUser.getBoolean("moderated");
        boolean isStrawberry = jsonUser.has("strawberry") && jsonUser.getBoolean("strawberry");
        boolean is_invisible = jsonUser.has("is_invisible") && jsonUser.getBoolean("is_invisible");

        /* Аватар */
        if (jsonUser.has("avatar_540") && !jsonUser.isNull("avatar_540"))
            avatar540 = jsonUser.getString("avatar_540");

        // Only an explicit "my" of false selects the other-user branch. A request with my=false
        // yields a UserCommon, while one with no "my" key or my=true yields a UserOwner.
        if (getRequest().contains("my") && !getRequest().getBoolean("my")) {

            // Время посещения профиля
            String last_seen = getOptionalString(jsonUser, "last_seen");
            boolean isOnline = false;
            try {
                isOnline = jsonUser.getBoolean("is_online");
            } catch (JSONException e) { }

            // Время посещения с указанием типа
            String lastSeenType = getOptionalString(jsonUser, "last_seen_type");
            try {
                isOnline = jsonUser.getBoolean("is_online");
            } catch (JSONException e) { }

            // The avatar id is read only when the key is present and not JSON null; otherwise
            // avatar_id stays null instead of getLong throwing.
            if (jsonUser.has("avatar") && !jsonUser.isNull("avatar"))
                avatar_id = jsonUser.getLong("avatar");

            if (jsonUser.has("avatar_100"))
                avatar100 = jsonUser.getString("avatar_100");

            if (jsonUser.has("avatar_180"))
                avatar180 = jsonUser.getString("avatar_180");

            // The age is cast to short, so only values up to 32767 pass through unchanged.
            return new UserCommon(jsonUser.getString("login"),
                    jsonUser.getString("name"), (short) jsonUser.getInt("age"),
                    jsonUser.getString("sex"), isOnline,
                    last_seen, lastSeenType,
                    avatar_id, avatar100, avatar180, country, region, city,
                    metro, zodiac, birth, is_vip, photosCount, has_phone, interests,
                    interestAge, is_blocked,
                    is_favorite, is_notify_online, moderated, isStrawberry,
                    city_id, region_id, country_id, avatar540);

        } else { // own (my) user
            // rating defaults to 1 when the response has no "rating" key, and money defaults to 0
            // when "money" is missing or unreadable.
            int rating = 1;

            int money = 0;
            try {
                money = jsonUser.getInt("money");
            } catch (JSONException e) {
            }

            ArrayList<String> state = new ArrayList<String>();
            try {
                // states falls back to an empty list when absent, and the check below then stores
                // the email as confirmed.
                state = JsonHelper.toStringList(jsonUser.getJSONArray("states"));
            } catch (JSONException e) {
            }

            // The stored confirmation flag is the inverse of whether states contains
            // EmailUtils.KEY_EMAIL_BLOCK, and it is rewritten on every own-profile parse.
            boolean emailBlocked = state.contains(EmailUtils.KEY_EMAIL_BLOCK);
            if (emailBlocked)
                AppPreferences.getInstance().setEmailConfirmed(false);
            else
                AppPreferences.getInstance().setEmailConfirmed(true);

            boolean isRecommendUp = jsonUser.has("recommend_up") && jsonUser.getBoolean("recommend_up");
            boolean isRecommendVipExtend = jsonUser.has("recommend_extend_vip") && jsonUser.getBoolean("recommend_extend_vip");

            if (jsonUser.has("avatar") && !jsonUser.isNull("avatar"))
                avatar_id = jsonUser.getLong("avatar");

            if (jsonUser.has("avatar_100"))
                avatar100 = jsonUser.getString("avatar_100");

            if (jsonUser.has("avatar_180"))
                avatar180 = jsonUser.getString("avatar_180");

            if (jsonUser.has("rating"))
                rating = jsonUser.getInt("rating");

            // Unlike UserCommon, the owner model also receives invisibility, search presence, and
            // the email status, error and service URL parsed above.
            return new UserOwner(jsonUser.getString("login"), jsonUser.getString("name"),
                    (short) jsonUser.getInt("age"), jsonUser.getString("sex"),
                    avatar_id, avatar100, avatar180, country, region, city, metro, zodiac,
                    birth, is_vip, photosCount, has_phone, rating, money, interests,
                    interestAge, state, is_blocked, is_favorite, is_notify_online, isRecommendUp,
                    isRecommendVipExtend, moderated, isStrawberry, city_id, region_id, country_id,
                    avatar540, is_invisible, in_search, emailStatus, emailError, emailServiceUrl);
        }
    }

    @Override
    protected Bundle parseResponse(Object obj) throws CustomRequestException {
        // Any JSONException is rethrown as an APIException with code 0, so the operation fails
        // instead of returning a bundle without a user. This includes a missing "uinfo" object and
        // a missing required field inside parseUser.
        Bundle bundle = super.parseResponse(obj);
        try {
            JSONObject result = (JSONObject) obj;
            JSONObject nextUser = result.getJSONObject("uinfo");

            bundle.putParcelable("user", parseUser(nextUser));

        } catch (JSONException e) {
            Log.d("JSONException", e.toString());
            e.printStackTrace();
            throw new APIException(0, "JSONException");
        }
        return bundle;
    }

    @Override
    public JSONObject buildParams() {
        try {
            JSONObject params = new JSONObject();

            params.put("login", getRequest().getString("login"));
            // "my" is sent only when the caller set it, and parseUser checks the same key again to
            // choose the model.
            if (getRequest().contains("my"))
                params.put("my", getRequest().getBoolean("my"));

            return params;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public JSONArray buildArrayParams() {
        // Returns null, so the only parameters for this operation are the object from buildParams.
        return null;
    }
}
