/*
 * Fetches the choices for one profile attribute from "info/attrs" and turns the answer's "attrs"
 * object into a code-to-title HashMap stored under "attrs". The no-argument constructor asks for
 * "sex-state"; subclasses pass another attribute name, which becomes the method name.
 */
package ru.quavinia.android.operations.attr;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

import ru.quavinia.android.operations.ParamsOperation;

/**
 * The choices of one profile attribute: "attrs" maps each code to its title.
 */
public class GetSexStateAttributesOperation extends ParamsOperation {

    public GetSexStateAttributesOperation() {
        this("sex-state");
    }

    protected GetSexStateAttributesOperation(String attribute) {
        super("info/attrs", attribute);
    }

    @Override
    protected Bundle processResponse(Object response) throws CustomRequestException {
        Bundle result = super.processResponse(response);
        JSONObject attrs = ((JSONObject) response).optJSONObject("attrs");
        HashMap<String, String> map = new HashMap<>();
        // When "attrs" is absent or not an object, the loop is skipped and the result still holds
        // an empty map rather than no "attrs" entry.
        if (attrs != null) {
            for (Iterator<String> it = attrs.keys(); it.hasNext(); ) {
                String code = it.next();
                map.put(code, attrs.optString(code));
            }
        }
        result.putSerializable("attrs", map);
        return result;
    }
}
