/*
 * Lists the cities of a "region" in language "lang", parsed like countries.
 */
package ru.quavinia.android.operations.info;

public class GetCityOperations extends GetCountriesOperations {

    public GetCityOperations() {
        super("city", "lang", "region");
    }
}
