/*
 * Builds the flat parameter object for the "save-type" action on user/profile from the
 * SaveUserTypeParameters stored under "settings" in the request. Scalar attributes are written
 * under fixed names. Each selected option in a multi-value group (colours, hair colours,
 * languages, statuses) becomes its own key set to "on". Keys listed for reset are written with an
 * empty value, and the request's "login" is added last.
 */
package ru.quavinia.android.operations.user;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;
import ru.quavinia.android.operations.parameters.SaveUserTypeParameters;

/**
 * Персональный тип пользователя
 */
public class SaveUserTypeRequest extends SingleOperation {

    public SaveUserTypeRequest() {
        super("user/profile");
    }

    @Override
    public String getActionName() {
        return "save-type";
    }

    @Override
    public JSONObject buildParams() {
        try {
            SaveUserTypeParameters settings;

            JSONObject params = new JSONObject();
            // The request must hold a SaveUserTypeParameters under "settings"; an entry of any
            // other type makes this cast fail.
            settings = (SaveUserTypeParameters) getRequest().getParcelable("settings");

            params.put("constitution", settings.getConstitution());
            // Height, weight and eye colour are sent only when positive; zero or a negative value
            // is sent as an empty string, so a height of 0 goes out as "height": "".
            if (settings.getHeight() > 0) {
                params.put("height", settings.getHeight());
            } else {
                params.put("height", "");
            }
            if (settings.getWeight() > 0) {
                params.put("weight", settings.getWeight());
            } else {
                params.put("weight", "");
            }

            for (String color : settings.getColorKeys()) {
                params.put(color, "on");
            }

            params.put("hair", settings.getHair());
            for (String color : settings.getHairColorKeys()) {
                params.put(color, "on");
            }
            if (settings.getEyeColor() > 0) {
                params.put("eye_color", settings.getEyeColor());
            } else {
                params.put("eye_color", "");
            }
            params.put("optics", settings.getOptics());
            params.put("dreamtime", settings.getDreamtime());
            params.put("religion", settings.getReligion());
            // A non-positive sociotype is sent as a single space, not the empty string used for
            // height, weight and eye colour.
            if (settings.getSociotype() > 0) {
                params.put("sociotype", settings.getSociotype());
            } else {
                params.put("sociotype", " ");
            }
            for (String language : settings.getLanguageKeys()) {
                params.put(language, "on");
            }
            params.put("language_edit", settings.getLanguageEdit());
            params.put("appearance", settings
                    .getAppearance());
            params.put("profession", settings
                    .getProfession());
            params.put("education", settings
                    .getEducation());
            params.put("have_baby", settings
                    .getHaveBaby());
            // baby_count is included only when have_baby is "y" or "g", compared without case; any
            // other answer leaves the key out entirely.
            if (settings.getHaveBaby().equalsIgnoreCase("y") || settings.getHaveBaby().equalsIgnoreCase("g")) {
                params.put("baby_count", settings
                        .getBabyCount());
            }
            params.put("partner_children", settings.getPartnerChildren());
            params.put("willing_children", settings.getWillingChildren());
            params.put("income", settings.getIncome());
            params.put("habitation", settings.getHabitation());
            for (String status : settings.getStatusKeys()) {
                params.put(status, "on");
            }
            // Cleared keys are sent with an empty value
            for (String reason : settings.getResetKeys()) {
                // These puts run after the option loops and JSONObject.put replaces an earlier
                // value, so a key present in both a selection list and the reset list is sent
                // empty.
                params.put(reason, "");
            }
            // At the end
            params.put("login", getRequest().getString("login"));

            return params;
        } catch (JSONException e) { }

        // A JSONException from any put discards everything built so far, and the method returns
        // null.
        return null;
    }
}
