package ru.quavinia.android.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.foxykeep.datadroid.requestmanager.Request;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import ru.quavinia.android.R;
import ru.quavinia.android.ui.navigation.NavigationActivity;

public class Job16SearchOnMapTest extends SearchTestCase {

    private static final LatLng MOSCOW = new LatLng(55.7558, 37.6173);

    /** The search tab switched to its map (the toolbar's home icon). */
    private GoogleMap searchMap() {
        NavigationActivity nav = openTab(0);
        shadowOf(nav).clickMenuItem(android.R.id.home);
        SearchFragment search = (SearchFragment) nav.getSupportFragmentManager().findFragmentById(R.id.content);
        return mapOf((SupportMapFragment) search.getChildFragmentManager().findFragmentById(R.id.map));
    }

    /** I move the map a little (to the north). */
    private static void pan(GoogleMap map) {
        CameraPosition at = map.getCameraPosition();
        map.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(at.target.latitude + 0.002, at.target.longitude), at.zoom)));
    }

    private static void assertCamera(LatLng target, float zoom, GoogleMap map) {
        assertEquals(target.latitude, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(target.longitude, map.getCameraPosition().target.longitude, 1e-6);
        assertEquals(zoom, map.getCameraPosition().zoom, 0.01);
    }

    /** Members put themselves on the map (from their own devices) at the point. */
    private void onTheMap(LatLng at, String... logins) {
        for (String login : logins) {
            signIn(login, "password");
            run(new Request(752).put("lat", String.valueOf(at.latitude)).put("lng", String.valueOf(at.longitude)));
        }
    }

    /** The map screen a profile's map image opens, centred on that member. */
    private GoogleMap mapFromProfileOf(String login, LatLng at) {
        SearchOnMapActivity screen = launch(SearchOnMapActivity.class, new Intent(RuntimeEnvironment.getApplication(), SearchOnMapActivity.class)
                .putExtra("lat", at.latitude).putExtra("lng", at.longitude).putExtra("login", login).putExtra("sex", "b").putExtra("source", "profile"));
        return mapOf((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map));
    }

    @Test
    public void theMapShowsThePeopleAroundMeAndAMarkerOpensTheProfile() {
        onTheMap(new LatLng(MOSCOW.latitude + 0.001, MOSCOW.longitude + 0.001), "dmitry", "sergey");
        signIn("anna", "password");
        GoogleMap map = searchMap();
        await(() -> map.getCameraPosition().zoom == 13);
        assertCamera(MOSCOW, 13, map);
        pan(map);
        await(() -> markers(map).size() == 4);
        Set<String> opened = new HashSet<>();
        for (Marker marker : markers(map)) {
            assertTrue(tap(map, marker));
            opened.add(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("login"));
        }
        assertEquals(new HashSet<>(Arrays.asList("anna", "ivan", "dmitry", "sergey")), opened);
    }

    @Test
    public void withASearchCityTheMapStartsOverThatCity() {
        signIn("anna", "password");
        assertTrue(!run(new Request(15).put("SETTINGS_FIELD", "place_country=1&place_region=3&place_city=4")).getBoolean("failed"));
        GoogleMap map = searchMap();
        await(() -> map.getCameraPosition().zoom == 13);
        assertCamera(new LatLng(55.7961, 49.1064), 13, map);
    }

    @Test
    public void fromAProfileTheMapCentresOnThatPerson() {
        signIn("anna", "password");
        GoogleMap map = mapFromProfileOf("ivan", new LatLng(55.75, 37.6));
        await(() -> markers(map).size() == 1);
        assertCamera(new LatLng(55.75, 37.6), 17, map);
        tap(map, markers(map).get(0));
        assertProfileOpened("ivan");
    }

    @Test
    public void manyPeopleInOnePlaceShowAsAClusterThatZoomsInWhenTapped() {
        onTheMap(MOSCOW, "maria", "olga", "elena", "dmitry");
        signIn("sergey", "password");
        GoogleMap map = mapFromProfileOf("ivan", MOSCOW);
        await(() -> markers(map).size() == 1 && map.getCameraPosition().zoom == 17);
        assertTrue(tap(map, markers(map).get(0)));
        assertTrue(map.getCameraPosition().zoom > 17);
    }
}
