/*
 * Converts a chat filter settings JSON object into a FilterSetting, reading age range, sex flags,
 * place ids and two boolean options. Every field except the three place ids is required and throws
 * JSONException if missing or of the wrong type.
 */
package ru.quavinia.android.readers;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.object.FilterSetting;

public class ChatFilterSettingsReader {
    public FilterSetting read(JSONObject jsonObject) throws JSONException {
        int ageFrom = jsonObject.getInt("age_from");
        int ageTo = jsonObject.getInt("age_to");
        boolean sexBoy = jsonObject.getBoolean("sex_b");
        boolean sexGirl = jsonObject.getBoolean("sex_g");
        boolean searchedBoy = jsonObject.getBoolean("searched_b");
        boolean searchedGirl = jsonObject.getBoolean("searched_g");
        // Absent or null place ids become -1; for example {"place_country":null} gives -1, while a
        // present number is used as is.
        int placeCountry = jsonObject.isNull("place_country") ? -1 : jsonObject.getInt("place_country");
        int placeRegion = jsonObject.isNull("place_region") ? -1 : jsonObject.getInt("place_region");
        int placeCity = jsonObject.isNull("place_city") ? -1 : jsonObject.getInt("place_city");
        boolean hasPhoto = jsonObject.getBoolean("with_photo");
        boolean hasGift = jsonObject.getBoolean("after_gift");

        // hasGift is passed before hasPhoto, the reverse of the order they are read, so the
        // constructor's parameter order must be kept in mind when editing.
        return new FilterSetting(ageFrom, ageTo, sexBoy, sexGirl, searchedBoy, searchedGirl,
                placeCountry, placeRegion, placeCity,
                hasGift, hasPhoto);
    }
}
