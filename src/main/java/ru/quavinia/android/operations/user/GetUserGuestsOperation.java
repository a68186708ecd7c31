/*
 * Fetches guests, passing guests to the SingleOperation constructor and sending last_tms_unix from
 * the request; buildParams returns null when the request lacks it. parseResult turns the
 * response's guests array into Guest items sorted by visit time. It also stores last_tms_unix, the
 * earliest visit time in seconds as last_view_tms, a GuestsCounter of day, week and month hits,
 * and per-source totals, each under its own key in the result Bundle.
 */
package ru.quavinia.android.operations.user;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.object.Guest;
import ru.quavinia.android.object.GuestsCounter;
import ru.quavinia.android.object.GuestsSource;
import ru.quavinia.android.operations.SingleOperation;

public class GetUserGuestsOperation extends SingleOperation {

    public GetUserGuestsOperation() {
        super("guests");
    }

    @Override
    protected Bundle parseResult(Object resultObj) throws CustomRequestException {
        Bundle result = super.parseResult(resultObj);
        JSONObject json = (JSONObject) resultObj;

        try {
            // Read first, so last_tms_unix is in the Bundle even if a later field fails.
            result.putLong("last_tms_unix", json.getLong("last_tms_unix"));
            JSONArray guestsJsonArray = json.getJSONArray("guests");

            List<Guest> guests = new ArrayList<Guest>();
            // Stays null until the first guest, then holds the smallest visit time seen, in whole
            // seconds.
            Long last_view_tms = null;
            int guestsCount = guestsJsonArray.length();
            for (int i = 0; i < guestsCount; i++) {
                JSONObject guestJson = (JSONObject) guestsJsonArray.get(i);

                Guest guest = new Guest();

                guest.setLogin(guestJson.getString("login"));
                guest.setName(guestJson.getString("name"));
                guest.setSex(guestJson.getString("sex"));
                guest.setCity(guestJson.getString("city"));
                if (!guestJson.isNull("zodiac"))
                    guest.setZodiac(guestJson.getString("zodiac"));
                guest.setAge(guestJson.getInt("age"));
                if (!guestJson.isNull("avatar_180"))
                    guest.setAvatar(guestJson.getString("avatar_180"));
                guest.setSourceName(guestJson.getString("source_name"));
                guest.setLastSeen(guestJson.getString("last_seen"));
                String tms = guestJson.getString("last_tms");
                guest.setLastTms(tms);
                // A last_tms string that dateFormat cannot parse throws ParseException, which ends
                // parsing before guests, counter or sources are stored.
                Date d = dateFormat.parse(tms);
                if (last_view_tms != null) {
                    // Example: visits at 5000 ms and 3999 ms give 5 and 3 seconds, so
                    // last_view_tms ends as 3; integer division drops the milliseconds.
                    last_view_tms = Math.min(d.getTime() / 1000, last_view_tms.longValue());
                } else {
                    last_view_tms = d.getTime() / 1000;
                }
                // The full millisecond time is kept on the guest and used for sorting.
                guest.setTimestamp(d.getTime());
                if (guestJson.isNull("is_online")) {
                    guest.setOnline(false);
                } else {
                    guest.setOnline(guestJson.getBoolean("is_online"));
                }

                if (guestJson.isNull("is_favorite")) {
                    guest.setFavorite(false);
                } else {
                    guest.setFavorite(guestJson.getBoolean("is_favorite"));
                }

                // is_blocked checks both has and isNull; absent or null both give false.
                if (guestJson.has("is_blocked") && !guestJson.isNull("is_blocked")) {
                    guest.setBlocked(guestJson.getBoolean("is_blocked"));
                } else {
                    guest.setBlocked(false);
                }

                // Here state is required: a missing or null state throws JSONException.
                JSONArray stateArray = guestJson.getJSONArray("state");

                List<String> states = new LinkedList<String>();
                int statesCount = stateArray.length();

                for (int j = 0; j < statesCount; j++) {
                    states.add(stateArray.getString(j));
                }
                guest.setStates(states);

                guest.setModerated(guestJson.has("moderated") && guestJson.getBoolean("moderated"));
                guest.setStrawberry(guestJson.has("strawberry") && guestJson.getBoolean("strawberry"));

                guests.add(guest);
            }

            // Sorted by timestamp once every guest is read, so the response order does not matter.
            Collections.sort(guests, new GuestComparator());

            result.putParcelableArrayList("guests", new ArrayList<Guest>(guests));
            // With an empty guests array last_view_tms stays null and its key is left out.
            if (last_view_tms != null) {
                result.putLong("last_view_tms", last_view_tms);
            }
            GuestsCounter count = new GuestsCounter();
            // hits_day, hits_week and hits_month are required top-level integers.
            count.setHitsDay(json.getInt("hits_day"));
            count.setHitsWeek(json.getInt("hits_week"));
            count.setHitsMonth(json.getInt("hits_month"));
            result.putParcelable("counter", count);

            List<GuestsSource> sources = new ArrayList<GuestsSource>();
            // totals is optional; without it sources is stored as an empty list.
            if (json.has("totals")) {
                JSONArray sourcesJsonArray = json.getJSONArray("totals");
                int sourcesCount = sourcesJsonArray.length();

                for (int i = 0; i < sourcesCount; i++) {
                    JSONObject sourceJson = sourcesJsonArray.getJSONObject(i);
                    GuestsSource source = new GuestsSource();
                    source.setSourceName(sourceJson.getString("source_name"));
                    source.setCount(sourceJson.getInt("cnt"));
                    source.setCountDay(sourceJson.getInt("cnt_day"));
                    source.setCountWeek(sourceJson.getInt("cnt_week"));
                    source.setCountMonth(sourceJson.getInt("cnt_month"));
                    sources.add(source);
                }
            }
            result.putParcelableArrayList("sources", new ArrayList<GuestsSource>(sources));
        } catch (JSONException e) {

        } catch (ParseException e) {
        }
        return result;
    }

    @Override
    public JSONObject buildParams() {
        try {
            JSONObject data = new JSONObject();
            if (!getRequest().contains("last_tms_unix"))
                return null;
            data.put("last_tms_unix", getRequest().getLong("last_tms_unix"));
            return data;
        } catch (JSONException e) {
            return null;
        }
    }

    // Newest visits first.
    private static class GuestComparator implements Comparator<Guest>{
        @Override
        public int compare(Guest lhs, Guest rhs) {
            // Negating compareTo reverses ascending order; equal timestamps give 0 and keep their
            // relative order, because Collections.sort is stable.
            return -Long.valueOf(lhs.getTimestamp()).compareTo(rhs.getTimestamp());
        }
    }
}
