/*
 * Holds a city list and a top-city list read by Gson, sorts the cities by numeric id and stores
 * them in app preferences. getCity sorts the list in place on each call, and saveCities builds its
 * id and name lists from that sorted result, so both stored lists share one order. getTopCityId
 * reads only the first top entry.
 */
package ru.quavinia.android.model.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.quavinia.android.utils.AppPreferences;

@SuppressWarnings("unused")
public class CityData {

    @Expose
    @SerializedName("city")
    private List<City> city = null;

    @Expose
    @SerializedName("city_top")
    private List<CityTop> cityTop = null;

    /**
     * Returns list of City
     */
    public List<City> getCity() {
        // Sorts the field itself, not a copy, so later reads see the sorted order too.
        if (city != null) {
            Collections.sort(city);
        }
        return city;
    }

    public String getTopCityId() {
        // An empty top list yields null; otherwise the first entry's int id is returned as a
        // string.
        if (!cityTop.isEmpty()) {
            return String.valueOf(cityTop.get(0).getCityId());
        } else {
            return null;
        }
    }

    /**
     * save cities data to app preferences
     */
    public void saveCities() {
        List<City> cities = getCity();
        List<String> ids = new ArrayList<>();
        List<String> names = new ArrayList<>();
        // With no city list the preferences keep their earlier values; an empty list stores two
        // empty lists.
        if(cities != null) {
            // Ids and names are appended together, so position i in both stored lists refers to
            // the same city.
            for (City city : cities) {
                ids.add(city.getCityId());
                names.add(city.getName());
            }
            AppPreferences.getInstance().setCitiesIdListValue(ids);
            AppPreferences.getInstance().setCitiesNameList(names);
        }
    }

    /**
     * City model
     */
    public static class City implements Comparable {
        @Expose
        @SerializedName("city_id")
        private String cityId;

        @Expose
        @SerializedName("city")
        private String name;

        public String getCityId() {
            return cityId;
        }

        public String getName() {
            return name;
        }

        @Override
        public int compareTo(Object o) {
            // Ids compare as numbers, so "9" sorts before "10"; a non-numeric id throws
            // NumberFormatException and a non-City argument throws ClassCastException.
            int from = Integer.valueOf(getCityId());
            int to = Integer.valueOf(((City)o).getCityId());
            if (to < from) {
                return 1;
            } else if (to == from) {
                return 0;
            } else {
                return -1;
            }
        }
    }

    /**
     * CityTop model
     */
    public static class CityTop {
        /**
         * Unlike City, the id here is an int, so getTopCityId converts it back to a string.
         */
        @Expose
        @SerializedName("city_id")
        private int cityId;

        public int getCityId() {
            return cityId;
        }
    }
}
