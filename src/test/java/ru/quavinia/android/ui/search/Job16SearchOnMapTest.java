/*
 * Tests the map views of search. One is the map mode of the search tab; the other is the map
 * screen opened from a profile's map image. Members put themselves on the map from their own
 * sessions through member(). The tests then check marker count, camera position and zoom, and what
 * tapping a marker does. mapOf, markers and tap come from the base class and give access to the
 * map's state and clicks.
 */
package ru.quavinia.android.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import ru.quavinia.android.R;
import ru.quavinia.android.ui.navigation.NavigationActivity;
import ru.quavinia.android.ui.profile.ProfileAlienActivity;

public class Job16SearchOnMapTest extends SearchTestCase {

    /**
     * The point used here as the map centre. The test people are placed at or near it.
     */
    private static final LatLng MOSCOW = new LatLng(55.7558, 37.6173);

    /** The search tab switched to its map (the toolbar's home icon). */
    private GoogleMap searchMap() {
        NavigationActivity nav = openTab(0);
        // The toolbar's home item switches the search tab from the grid to the map.
        shadowOf(nav).clickMenuItem(android.R.id.home);
        // The map is a child fragment of the SearchFragment in the content container, not of the
        // activity.
        SearchFragment search = (SearchFragment) nav.getSupportFragmentManager().findFragmentById(R.id.content);
        return mapOf((SupportMapFragment) search.getChildFragmentManager().findFragmentById(R.id.map));
    }

    private static void assertCamera(LatLng target, float zoom, GoogleMap map) {
        // Coordinates must match within 1e-6 degrees and zoom within 0.01.
        assertEquals(target.latitude, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(target.longitude, map.getCameraPosition().target.longitude, 1e-6);
        assertEquals(zoom, map.getCameraPosition().zoom, 0.01);
    }

    /** Members put themselves on the map, from their own devices, at the point. */
    private void onTheMap(LatLng at, String... logins) throws IOException {
        // Each login sends its own "map-iam-here" call with a body such as
        // {"lat":55.75,"lng":37.6}.
        for (String login : logins) member(login, "user/profile", "map-iam-here", "{\"lat\":" + at.latitude + ",\"lng\":" + at.longitude + "}");
    }

    /** The map screen the map image of a member's profile opens. */
    private GoogleMap mapFromProfileOf(String login) {
        // The profile is launched directly with a login extra rather than reached through search.
        Activity profile = launch(ProfileAlienActivity.class, new Intent(RuntimeEnvironment.getApplication(), ProfileAlienActivity.class).putExtra("login", login));
        // This wait is the same as ProfileTestCase's awaitProfile, which this class does not
        // inherit.
        await(() -> profile.findViewById(R.id.short_info) != null && ((TextView) profile.findViewById(R.id.short_info)).length() > 0);
        profile.findViewById(R.id.map).performClick();
        Activity screen = followStarted();
        assertEquals(SearchOnMapActivity.class, screen.getClass());
        return mapOf((SupportMapFragment) ((SearchOnMapActivity) screen).getSupportFragmentManager().findFragmentById(R.id.map));
    }

    @Test
    public void theMapShowsThePeopleAroundWhomISeekAndAMarkerOpensTheProfile() throws IOException {
        // The people are offset 0.001 in both latitude and longitude, so they sit close to the
        // centre without being on it.
        onTheMap(new LatLng(MOSCOW.latitude + 0.001, MOSCOW.longitude + 0.001), "dmitry", "sergey");
        signIn("anna", "password");
        filter("age_from=35"); // Ivan (31), in the centre as I am, is younger
        GoogleMap map = searchMap();
        await(() -> markers(map).size() == 2);
        // The camera stays on the centre point at zoom 13, not on the markers.
        assertCamera(MOSCOW, 13, map);
        Set<String> opened = new HashSet<>();
        for (Marker marker : markers(map)) {
            // tap returning true means the marker click was handled. Each click starts a profile
            // whose intent carries the login.
            assertTrue(tap(map, marker));
            opened.add(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("login"));
        }
        assertEquals(new HashSet<>(Arrays.asList("dmitry", "sergey")), opened);
    }

    @Test
    public void withASearchCityTheMapStartsOverThatCity() {
        signIn("anna", "password");
        filter("place_country=1&place_region=3&place_city=4");
        GoogleMap map = searchMap();
        await(() -> map.getCameraPosition().zoom == 13);
        // A search city set in the filters moves the start of the map to that point, at the same
        // zoom 13.
        assertCamera(new LatLng(55.7961, 49.1064), 13, map);
    }

    @Test
    public void fromAProfileTheMapCentresOnThatPerson() throws IOException {
        onTheMap(new LatLng(55.75, 37.6), "dmitry");
        signIn("anna", "password");
        GoogleMap map = mapFromProfileOf("dmitry");
        await(() -> markers(map).size() == 1);
        // Opened from a profile, the map centres on that person at the closer zoom of 17.
        assertCamera(new LatLng(55.75, 37.6), 17, map);
        tap(map, markers(map).get(0));
        assertProfileOpened("dmitry");
    }

    @Test
    public void manyPeopleInOnePlaceShowAsAClusterThatZoomsInWhenTapped() throws IOException {
        onTheMap(MOSCOW, "maria", "olga", "elena", "dmitry");
        signIn("sergey", "password");
        // Four people stand on one point. Seen from this profile's map, they make up a single
        // marker, which is a cluster.
        GoogleMap map = mapFromProfileOf("ivan");
        await(() -> markers(map).size() == 1 && map.getCameraPosition().zoom == 17);
        assertTrue(tap(map, markers(map).get(0)));
        // Tapping the cluster zooms in past 17 instead of opening a profile.
        assertTrue(map.getCameraPosition().zoom > 17);
    }
}
