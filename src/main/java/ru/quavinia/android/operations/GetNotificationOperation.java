/*
 * Loads notifications from the notifications endpoint and turns each entry of the response's
 * notifications object into a typed notification. For every entry, createNotification picks the
 * subclass from object_type, parseNotification fills the fields common to all kinds, and
 * readTypeSpecificFields adds that kind's extra fields. The parsed list is sorted by title and
 * returned under notifications, together with the smallest entry key under id. The request sends
 * last_notify_id when the request holds one, plus a fixed filter.
 */
package ru.quavinia.android.operations;

import android.os.Bundle;
import android.os.Parcelable;

import com.foxykeep.datadroid.exception.CustomRequestException;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.object.notification.ArticleCommentNotification;
import ru.quavinia.android.object.notification.BaseNotification;
import ru.quavinia.android.object.notification.CommunityDiaryNotification;
import ru.quavinia.android.object.notification.CommunityPhotoCommentNotification;
import ru.quavinia.android.object.notification.DiaryCommentNotification;
import ru.quavinia.android.object.notification.DiaryNotification;
import ru.quavinia.android.object.notification.PhotoCommentNotification;
import ru.quavinia.android.object.notification.PhotoRateNotification;
import ru.quavinia.android.object.notification.SurpriseNotification;

public class GetNotificationOperation extends SingleOperation {

    public GetNotificationOperation() {
        super("notifications");
    }

    /**
     * Used only to turn the tms text into epoch milliseconds; the text itself is stored unchanged
     * as well.
     */
    private static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:sss");

    /**
     * Copies each array element as a string in array order; an empty array gives an empty list.
     */
    private List<String> parseStringList(JSONArray arr) throws JSONException {
        List<String> ret = new LinkedList<>();

        for (int i = 0, s = arr.length(); i < s; i++)
            ret.add(arr.getString(i));

        return ret;
    }

    /**
     * Builds the subclass first because the JSON keys for the actor's avatar, login, name, sex,
     * state, city and age are asked of that object rather than fixed here. Every field read with
     * get is required, so a missing one throws JSONException and fails the whole response.
     */
    private BaseNotification parseNotification(JSONObject obj) throws JSONException {
        BaseNotification notif = createNotification(obj);
        String type = obj.getString("object_type");
        int notif_id = obj.getInt("notify_id");
        notif.setId(notif_id);
        notif.setType(type);
        String tms = obj.getString("tms");
        notif.setTms(tms);
        // A tms that does not match the pattern is ignored here; the notification keeps its raw
        // tms string but gets no numeric time.
        try {
            Date date = dateFormat.parse(tms);
            notif.setTime(date.getTime());
        } catch (ParseException ignored) {
        }
        boolean readed = obj.getBoolean("is_readed");
        notif.setReaded(readed);
        boolean is_new = obj.getBoolean("is_new");
        notif.setNew(is_new);
        String avatar = obj.getString(notif.getAvatarKey());
        notif.setAvatar(avatar);
        String login = obj.getString(notif.getLoginKey());
        notif.setLogin(login);
        String name = obj.getString(notif.getNameKey());
        notif.setName(name);
        String sex = obj.getString(notif.getSexKey());
        notif.setSex(sex);
        String state = obj.getString(notif.getStateKey());
        notif.setState(state);
        String city = obj.getString(notif.getCityKey());
        notif.setCity(city);
        int age = obj.getInt(notif.getAgeKey());
        notif.setAge(age);
        // Both avatar flags are optional: an absent key yields false instead of an exception.
        notif.setAvatarModerated(obj.has("actor_avatar_moderated") && obj.getBoolean
                ("actor_avatar_moderated"));
        notif.setAvatarStrawberry(obj.has("actor_avatar_strawberry") && obj.getBoolean
                ("actor_avatar_strawberry"));

        return notif;
    }

    /**
     * Like the other read helpers, each field is read only when its key is present, so an absent
     * key leaves that setter uncalled and the object's own default in place.
     */
    private void readArticleComment(ArticleCommentNotification notif, JSONObject obj) throws JSONException {
        if (obj.has("comment_txt")) {
            notif.setCommentText(obj.getString("comment_txt"));
        }
        if (obj.has("article_title")) {
            notif.setArticleTitle(obj.getString("article_title"));
        }
        if (obj.has("comment_owner_state")) {
            notif.setOwnerState(parseStringList(obj.getJSONArray("comment_owner_state")));
        }
    }

    /**
     * Dispatches on the runtime class built by createNotification. The first matching instanceof
     * wins, so for a class that is a subtype of more than one listed type, the order decides which
     * reader runs. Every class createNotification builds is listed, so the final throw is not
     * reached for objects it creates.
     */
    private void readTypeSpecificFields(BaseNotification notif, JSONObject obj) throws JSONException {
        if (notif instanceof SurpriseNotification)
            readSurprise((SurpriseNotification) notif, obj);
        else if (notif instanceof CommunityPhotoCommentNotification)
            readCommunityPhotoComment((CommunityPhotoCommentNotification) notif, obj);
        else if (notif instanceof PhotoCommentNotification)
            readPhotoComment((PhotoCommentNotification) notif, obj);
        else if (notif instanceof PhotoRateNotification)
            readPhotoRate((PhotoRateNotification) notif, obj);
        else if (notif instanceof DiaryNotification)
            readDiary((DiaryNotification) notif, obj);
        else if (notif instanceof CommunityDiaryNotification)
            readCommunityDiary((CommunityDiaryNotification) notif, obj);
        else if (notif instanceof ArticleCommentNotification)
            readArticleComment((ArticleCommentNotification) notif, obj);
        else if (notif instanceof DiaryCommentNotification)
            readDiaryComment((DiaryCommentNotification) notif, obj);
        else
            throw new IllegalArgumentException("Unexpected notification type");
    }

    /**
     * Community diary entries carry both the community title and the diary title.
     */
    private void readCommunityDiary(CommunityDiaryNotification notif, JSONObject obj) throws JSONException {
        if (obj.has("community_title")) {
            notif.setCommunityTitle(obj.getString("community_title"));
        }
        if (obj.has("diary_title")) {
            notif.setDiaryTitle(obj.getString("diary_title"));
        }
    }

    /**
     * Reads the raw comment_bb_map string and the photo preview from photo_preview_180, besides
     * the comment text, community title and commenter's state list.
     */
    private void readCommunityPhotoComment(CommunityPhotoCommentNotification notif, JSONObject obj) throws JSONException {
        if (obj.has("comment_txt")) {
            notif.setCommentText(obj.getString("comment_txt"));
        }
        if (obj.has("comment_bb_map")) {
            notif.setCommentBbMap(obj.getString("comment_bb_map"));
        }
        if (obj.has("photo_preview_180")) {
            notif.setPhotoPreview(obj.getString("photo_preview_180"));
        }
        if (obj.has("community_title")) {
            notif.setCommunityTitle(obj.getString("community_title"));
        }
        if (obj.has("comment_owner_state")) {
            notif.setOwnerState(parseStringList(obj.getJSONArray("comment_owner_state")));
        }
    }

    /**
     * Serves both diary-comment and community-diary-comment entries, since createNotification
     * builds this same class for both.
     */
    private void readDiaryComment(DiaryCommentNotification notif, JSONObject obj) throws JSONException {
        if (obj.has("comment_txt")) {
            notif.setCommentText(obj.getString("comment_txt"));
        }
        if (obj.has("diary_title")) {
            notif.setDiaryTitle(obj.getString("diary_title"));
        }
        if (obj.has("comment_owner_state")) {
            notif.setOwnerState(parseStringList(obj.getJSONArray("comment_owner_state")));
        }
    }

    private void readDiary(DiaryNotification notif, JSONObject obj) throws JSONException {
        if (obj.has("diary_title")) {
            notif.setDiaryTitle(obj.getString("diary_title"));
        }
    }

    /**
     * Reads the photo id and the photo owner's login and 180 avatar, besides the comment text and
     * the commenter's state list.
     */
    private void readPhotoComment(PhotoCommentNotification notif, JSONObject obj) throws JSONException {
        if (obj.has("comment_txt")) {
            notif.setCommentText(obj.getString("comment_txt"));
        }
        if (obj.has("photo_owner_avatar_180")) {
            notif.setPhotoOwnerAvatar(obj.getString("photo_owner_avatar_180"));
        }
        if (obj.has("photo_id")) {
            notif.setPhotoId(obj.getInt("photo_id"));
        }
        if (obj.has("comment_owner_state")) {
            notif.setOwnerState(parseStringList(obj.getJSONArray("comment_owner_state")));
        }
        if (obj.has("photo_owner_login")) {
            notif.setPhotoOwnerLogin(obj.getString("photo_owner_login"));
        }
    }

    /**
     * Same photo fields as a photo comment, but without comment text, and the owner state comes
     * from rate_owner_state.
     */
    private void readPhotoRate(PhotoRateNotification notif, JSONObject obj) throws JSONException {
        if (obj.has("photo_owner_avatar_180")) {
            notif.setPhotoOwnerAvatar(obj.getString("photo_owner_avatar_180"));
        }
        if (obj.has("photo_id")) {
            notif.setPhotoId(obj.getInt("photo_id"));
        }
        if (obj.has("rate_owner_state")) {
            notif.setOwnerState(parseStringList(obj.getJSONArray("rate_owner_state")));
        }
        if (obj.has("photo_owner_login")) {
            notif.setPhotoOwnerLogin(obj.getString("photo_owner_login"));
        }
    }

    /**
     * Owner state here comes from surprise_owner_state instead of a comment or rate key.
     */
    private void readSurprise(SurpriseNotification notif, JSONObject obj) throws JSONException {
        if (obj.has("surprise_url")) {
            notif.setSurpriseUrl(obj.getString("surprise_url"));
        }
        if (obj.has("surprise_message")) {
            notif.setSurpriseMessage(obj.getString("surprise_message"));
        }
        if (obj.has("surprise_owner_state")) {
            notif.setOwnerState(parseStringList(obj.getJSONArray("surprise_owner_state")));
        }
    }

    /**
     * Matches object_type case-insensitively, so SURPRISE and surprise give the same class. An
     * unknown type throws IllegalArgumentException, which is unchecked and escapes parseResponse
     * because only JSONException is caught there.
     */
    private BaseNotification createNotification(JSONObject obj) throws JSONException {
        String type = obj.getString("object_type");
        if ("surprise".equalsIgnoreCase(type))
            return new SurpriseNotification();
        if ("diary-comment".equalsIgnoreCase(type))
            return new DiaryCommentNotification();
        if ("community-diary-comment".equalsIgnoreCase(type))
            return new DiaryCommentNotification();
        if ("community-photo-comment".equalsIgnoreCase(type))
            return new CommunityPhotoCommentNotification();
        if ("photo-comment".equalsIgnoreCase(type))
            return new PhotoCommentNotification();
        if ("photo-rate".equalsIgnoreCase(type))
            return new PhotoRateNotification();
        if ("diary".equalsIgnoreCase(type))
            return new DiaryNotification();
        if ("community-diary".equalsIgnoreCase(type))
            return new CommunityDiaryNotification();
        if ("article-comment".equalsIgnoreCase(type))
            return new ArticleCommentNotification();
        throw new IllegalArgumentException("Unexpected notification type");
    }

    @Override
    protected Bundle parseResponse(Object response) throws CustomRequestException {
        Bundle b = super.parseResponse(response);
        try {
            List<BaseNotification> notifications = new ArrayList<>();
            JSONObject result = ((JSONObject) response);
            JSONObject notificationsJSON = result.getJSONObject("notifications");

            // Long.MAX_VALUE marks that no key has been seen yet; id is written only if some key
            // was smaller, so an empty notifications object yields no id.
            long minId = Long.MAX_VALUE;

            // The order in which a JSON object returns its keys is unspecified; the result's order
            // comes from the sort below.
            Iterator iter = notificationsJSON.keys();
            while (iter.hasNext()) {
                String key = (String) iter.next();
                JSONObject object = notificationsJSON.getJSONObject(key);
                BaseNotification notification = parseNotification(object);
                readTypeSpecificFields(notification, object);
                notifications.add(notification);

                // The key is parsed only after its entry, so a non-numeric key throws an unchecked
                // NumberFormatException that the catch below does not handle. Example: keys 120,
                // 97 and 105 leave minId at 97, which is stored under id.
                long id = Long.parseLong(key);
                if (id < minId)
                    minId = id;
            }
            if (minId < Long.MAX_VALUE)
                b.putLong("id", minId);

            // Sorts by title in descending order because the comparison runs n2 against n1; titles
            // A, C, B come out as C, B, A. getTitle is never set in this class.
            Collections.sort(notifications, new Comparator<BaseNotification>() {
                public int compareTitles(BaseNotification n1, BaseNotification n2) {
                    return n2.getTitle().compareTo(n1.getTitle());
                }

                @Override
                public int compare(BaseNotification o1, BaseNotification o2) {
                    return compareTitles(o1, o2);
                }
            });

            // The list was created as an ArrayList, so this cast succeeds; it is unchecked for the
            // element type.
            b.putParcelableArrayList("notifications", (ArrayList<? extends Parcelable>)
                    notifications);
        } catch (JSONException e) {
            // A JSONException in the loop fails the request, as in the other operations.
            e.printStackTrace();
            throw new APIException(0, "JSONException");
        }

        return b;
    }

    @Override
    public JSONObject getParams() {
        // last_notify_id is added only when the request holds it, and the filter string is sent
        // verbatim every time; a JSONException from put yields null params.
        try {
            JSONObject ret = new JSONObject();
            if (getRequest().contains("last_notify_id"))
                ret.put("last_notify_id", getRequest().getLong("last_notify_id"));
            ret.put("filter", "surprises|photo");
            return ret;
        } catch (JSONException e) {
            return null;
        }
    }
}
