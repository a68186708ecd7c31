/*
 * Loads the comments of one object and groups them into a Bundle keyed by parent id. A screen
 * rebuilds the thread by starting at key "0" and looking up each comment's own id to find its
 * replies. Each JSON item becomes a Comment, and items that share a parent stay in server order.
 */
package ru.quavinia.android.operations.comments;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.util.ArrayList;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.object.Comment;
import ru.quavinia.android.operations.ParamsOperation;
import ru.quavinia.android.utils.JsonHelper;

/**
 * The comments on an object ("object_type" p = photo, "object_id"). The result "comment" is a
 * Bundle that lists the replies to each comment under the parent's id, the top level under "0".
 * "tms" may be epoch seconds or "yyyy-MM-dd HH:mm:ss"; Comment keeps seconds.
 */
public class CommentsOperation extends ParamsOperation {

    public CommentsOperation() {
        super("comments", null, "object_type", "#object_id");
    }

    @Override
    protected Bundle processResponse(Object response) throws CustomRequestException {
        Bundle result = super.processResponse(response);
        try {
            JSONArray items = ((JSONObject) response).getJSONArray("comments");
            Bundle tree = new Bundle();
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                String tms = item.optString("tms", "0");
                // A digits-only tms is taken as seconds; anything else is parsed with the
                // dateFormat field and its milliseconds divided by 1000. So "1700000000" stays
                // 1700000000, and a missing tms gives "0", which means time 0.
                long time = tms.matches("\\d+") ? Long.parseLong(tms) : dateFormat.parse(tms).getTime() / 1000;
                JSONArray state = item.optJSONArray("state");
                Comment comment = new Comment(item.getLong("id"), item.getString("login"),
                        item.optString("name"), item.optString("sex"), item.optString("text"), time,
                        item.optInt("level"),
                        state == null ? new ArrayList<String>() : JsonHelper.toStringList(state),
                        item.optBoolean("deleted"), item.optString("avatar_100", null),
                        item.optString("avatar_180", null), item.optBoolean("moderated"),
                        item.optBoolean("strawberry"));
                // optLong gives 0 when parent_id is missing or null, so top-level comments land
                // under "0"; a reply with parent_id 15 is filed under "15".
                String parent = Long.toString(item.optLong("parent_id"));
                ArrayList<Comment> siblings = tree.getParcelableArrayList(parent);
                // The new list is put into the tree before it is filled, and later items with the
                // same parent add to the list read back from the tree.
                if (siblings == null) {
                    siblings = new ArrayList<>();
                    tree.putParcelableArrayList(parent, siblings);
                }
                siblings.add(comment);
            }
            result.putParcelable("comment", tree);
        } catch (JSONException | ParseException e) {
            // Any malformed item or unparsable date fails the whole call with the same
            // APIException, so no partial tree is ever returned.
            throw new APIException(0, "JSONException");
        }
        return result;
    }
}
