/*
 * Lists the regions of a "country" in language "lang", parsed like countries.
 */
package ru.quavinia.android.operations.info;

public class GetRegionsOperations extends GetCountriesOperations {

    public GetRegionsOperations() {
        super("region", "lang", "country");
    }
}
