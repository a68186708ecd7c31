/*
 * Fetches the support topics from feedback/categories and turns the JSON object into two
 * parcelable lists, stored under the keys groups and categories. Both arrays are required. If
 * either array is missing, or an item lacks id, name or the category name, the JSONException
 * becomes APIException with code 0, and no partial Bundle is returned.
 */
package ru.quavinia.android.operations;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.object.FeedbackCategory;
import ru.quavinia.android.object.FeedbackGroup;
import ru.quavinia.android.utils.JsonHelper;

/**
 * The support topics: "groups" ({id, name}) and "categories" ({name = category id, description,
 * icon_url, color, priority, hint = its group id or "other", options}).
 */
public class GetFeedbackCategoriesOperation extends ParamsOperation {

    public GetFeedbackCategoriesOperation() {
        super("feedback", "categories");
    }

    @Override
    protected Bundle processResponse(Object response) throws CustomRequestException {
        Bundle result = super.processResponse(response);
        try {
            JSONObject json = (JSONObject) response;
            JSONArray items = json.getJSONArray("groups");
            ArrayList<FeedbackGroup> groups = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                groups.add(new FeedbackGroup(item.getString("id"), item.getString("name")));
            }
            result.putParcelableArrayList("groups", groups);

            items = json.getJSONArray("categories");
            ArrayList<FeedbackCategory> categories = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                FeedbackCategory category = new FeedbackCategory();
                category.setName(item.getString("name"));
                // Optional fields get defaults: description becomes an empty string, icon_url and
                // color become null, and priority becomes 0. A missing hint becomes other, so
                // every category still carries a hint to group by.
                category.setDescription(item.optString("description"));
                category.setIconUrl(item.optString("icon_url", null));
                category.setColor(item.optString("color", null));
                category.setPriority(item.optInt("priority"));
                category.setHint(item.optString("hint", "other"));
                JSONArray options = item.optJSONArray("options");
                // A missing options array becomes an empty list rather than null, so readers can
                // iterate it without a null check.
                category.setOptions(options == null ? new ArrayList<String>() : JsonHelper.toStringList(options));
                categories.add(category);
            }
            result.putParcelableArrayList("categories", categories);
        } catch (JSONException e) {
            throw new APIException(0, "JSONException");
        }
        return result;
    }
}
