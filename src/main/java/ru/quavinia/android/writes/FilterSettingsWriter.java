/*
 * Serializes a FilterSetting into a new JSONObject. Six boolean getters and two int getters are
 * copied under fixed keys, and three more ints go through putOptionalInt so the -1 sentinel
 * becomes an empty string.
 */
package ru.quavinia.android.writes;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.object.FilterSetting;

public class FilterSettingsWriter {
    // A value of -1 means "not set" and is written as an empty string.
    private static void putOptionalInt(JSONObject json, String key, int value) throws JSONException {
        // Only exactly -1 counts as unset; other negatives, such as -2, are still written as
        // numbers.
        if (value == -1) {
            json.put(key, "");
            return;
        }
        json.put(key, value);
    }

    /**
     * A null setting fails with a NullPointerException at the first getter call.
     */
    public JSONObject toJson(FilterSetting setting) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("sex_b", setting.isOnlyOnline());
        json.put("sex_g", setting.isOnlyPhoto());
        json.put("searched_b", setting.isOnlyNew());
        json.put("searched_g", setting.isHideBlocked());
        json.put("with_photo", setting.isVerifiedOnly());
        json.put("after_gift", setting.isWithGifts());
        json.put("age_from", setting.getSortMode());
        json.put("age_to", setting.getLimit());
        putOptionalInt(json, "place_city", setting.getDistance());
        putOptionalInt(json, "place_region", setting.getMaxAge());
        putOptionalInt(json, "place_country", setting.getMinAge());
        return json;
    }
}
