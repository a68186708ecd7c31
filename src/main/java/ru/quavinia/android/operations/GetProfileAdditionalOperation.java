/*
 * Requests user/info for the login given in the request and builds a ProfileAdditional from the
 * response's uinfo object, stored under profile_additional. Login, name, VIP flag, zodiac, photo
 * count and 180 avatar are required, while money is optional.
 */
package ru.quavinia.android.operations;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.object.ProfileAdditional;

public final class GetProfileAdditionalOperation extends SingleOperation {

    public GetProfileAdditionalOperation() {
        super("user/info");
    }

    @Override
    protected Bundle parseResponse(Object response) throws CustomRequestException {
        Bundle b = super.parseResponse(response);
        try {
            JSONObject obj = ((JSONObject) response).getJSONObject("uinfo");

            ProfileAdditional profileAdditional = new ProfileAdditional();

            String login = obj.getString("login");
            String name = obj.getString("name");
            // is_vip is kept as a string and not converted to a boolean.
            String is_vip = obj.getString("is_vip");
            String zodiac = obj.getString("zodiac");
            Long photos_count = obj.getLong("photos_count");
            String avatar_180 = obj.getString("avatar_180");

            // hasMoney starts false and turns true only after money is read. A missing money field
            // leaves it false and setMoney uncalled, while the rest of the profile still parses.
            profileAdditional.setHasMoney(false);
            try {
                String money = obj.getString("money");
                profileAdditional.setMoney(money);
                profileAdditional.setHasMoney(true);
            } catch (JSONException ignored) {
            }

            profileAdditional.setZodiac(zodiac);
            profileAdditional.setVip(is_vip);
            profileAdditional.setPhotosCount(photos_count);
            profileAdditional.setName(name);
            profileAdditional.setLogin(login);
            profileAdditional.setAvatar(avatar_180);

            // A missing required field throws before this point, so the Bundle never holds a
            // half-filled profile and the request fails with an APIException of code 0.
            b.putParcelable("profile_additional", profileAdditional);
        } catch (JSONException e) {
            Log.d("JSONException", e.toString());
            ThrowableExtension.printStackTrace(e);
            throw new APIException(0, "JSONException");
        }
        return b;
    }

    @Override
    public JSONObject getParams() {

        try {
            JSONObject retValue = new JSONObject();
            // The login is taken from the request as a string; a JSONException from put yields
            // null params.
            retValue.put ("login", getRequest().getString("login"));
            return retValue;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public JSONArray getArrayParams() {
        return null;
    }
}
