/*
 * Requests the counters action, passing util to the SingleOperation constructor, and copies the
 * numeric fields of the response's counters object into a UserCounters, stored in the result
 * Bundle under counters.
 */
package ru.quavinia.android.operations.user;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.object.UserCounters;
import ru.quavinia.android.operations.SingleOperation;

public class GetUserCounters extends SingleOperation {


    public GetUserCounters() {
        super("util");
    }

    @Override
    public String getActionName() {
        return "counters";
    }

    @Override
    protected Bundle parseResult(Object resultObj) throws CustomRequestException {
        Bundle result = super.parseResult(resultObj);

        JSONObject json = (JSONObject) resultObj;
        try {
            // json is reassigned to the nested counters object, so every check below reads its
            // fields, not the top-level response.
            json = json.getJSONObject("counters");

            UserCounters uc = new UserCounters();

            // Each field is set only when present and non-null; a skipped field keeps whatever
            // value a new UserCounters holds. A present value that cannot be read as an int throws
            // JSONException, and counters is then left out of the Bundle.
            if (json.has("cnt_ac") && !json.isNull("cnt_ac"))
                uc.setCntAc(json.getInt("cnt_ac"));
            if (json.has("cnt_cc") && !json.isNull("cnt_cc"))
                uc.setCntCc(json.getInt("cnt_cc"));
            if (json.has("cnt_cd") && !json.isNull("cnt_cd"))
                uc.setCntCd(json.getInt("cnt_cd"));
            if (json.has("cnt_dc") && !json.isNull("cnt_dc"))
                uc.setCntDc(json.getInt("cnt_dc"));
            if (json.has("cnt_dn") && !json.isNull("cnt_dn"))
                uc.setCntDn(json.getInt("cnt_dn"));
            if (json.has("cnt_vc_unread") && !json.isNull("cnt_vc_unread"))
                uc.setCntVcUnread(json.getInt("cnt_vc_unread"));
            if (json.has("cnt_pc") && !json.isNull("cnt_pc"))
                uc.setCntPc(json.getInt("cnt_pc"));
            if (json.has("cnt_pr") && !json.isNull("cnt_pr"))
                uc.setCntPr(json.getInt("cnt_pr"));
            if (json.has("cnt_cpc") && !json.isNull("cnt_cpc"))
                uc.setCntCpc(json.getInt("cnt_cpc"));
            if (json.has("unread") && !json.isNull("unread"))
                uc.setUnread(json.getInt("unread"));
            if (json.has("cash") && !json.isNull("cash"))
                uc.setCash(json.getInt("cash"));

            if (json.has("cnt_sr") && !json.isNull("cnt_sr"))
                uc.setCntSr(json.getInt("cnt_sr"));

            result.putParcelable("counters", uc);
        } catch (JSONException e) {

        }

        return result;
    }
}
