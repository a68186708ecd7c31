/*
 * Holds a country list read by Gson, sorts it by numeric country id and writes ids and names into
 * app preferences as two lists in matching order. The country_top list is parsed but not read
 * here.
 */
package ru.quavinia.android.model.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.quavinia.android.utils.AppPreferences;

@SuppressWarnings("unused")
public class CountryData {

    @Expose
    @SerializedName("country")
    private List<Country> country = null;

    @Expose
    @SerializedName("country_top")
    private List<Object> countryTop = null;

    public List<Country> getCountry() {
        // Sorting happens in place on every call, so the field stays sorted afterwards.
        if (country != null) {
            Collections.sort(country);
        }
        return country;
    }

    /**
     * save countries data to app preferences
     */
    public void saveCountries() {
        List<String> countriesId = new ArrayList<>();
        List<String> countriesName = new ArrayList<>();
        List<Country> countries = getCountry();
        // With no country list the preferences are left untouched; an empty list stores two empty
        // lists.
        if (countries != null) {
            for (Country country : countries) {
                countriesId.add(country.getCountryId());
                countriesName.add(country.getName());
            }
            AppPreferences.getInstance().setCountriesIdList(countriesId);
            AppPreferences.getInstance().setCountriesNameList(countriesName);
        }
    }


    public static class Country implements Comparable {

        @Expose
        @SerializedName("country_id")
        private String countryId;

        @Expose
        @SerializedName("country")
        private String name;

        public String getCountryId() {
            return countryId;
        }

        public String getName() {
            return name;
        }

        @Override
        public int compareTo(Object o) {
            // Worked case: this id "12" against "7" gives from 12 and to 7, so to < from returns 1
            // and "7" comes first; both ids must parse as ints.
            int from = Integer.valueOf(getCountryId());
            int to = Integer.valueOf(((Country)o).getCountryId());
            if (to < from) {
                return 1;
            } else if (to == from) {
                return 0;
            } else {
                return -1;
            }
        }
    }
}
