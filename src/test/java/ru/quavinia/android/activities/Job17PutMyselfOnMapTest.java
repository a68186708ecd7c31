/*
 * Tests the screen where a member places or removes their own mark on the map. openPutOnMap signs
 * in, opens the profile from the fifth tab, waits for its location label and opens
 * PutOnMapActivity on top with its map. foundAround signs in as ivan and runs the map search over
 * a box of 0.01 degrees around a point. Each test changes the mark, then checks the profile label
 * and what another member finds.
 */
package ru.quavinia.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.foxykeep.datadroid.requestmanager.Request;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;

import java.util.ArrayList;

import ru.quavinia.android.R;
import ru.quavinia.android.object.OnMapPerson;
import ru.quavinia.android.ui.navigation.NavigationActivity;
import ru.quavinia.android.ui.search.SearchTestCase;

public class Job17PutMyselfOnMapTest extends SearchTestCase {

    private static final LatLng KAZAN = new LatLng(55.7961, 49.1064);
    private static final LatLng MOSCOW = new LatLng(55.7558, 37.6173);
    /**
     * Ids of the options menu items clicked to save and to delete; the delete item is absent while
     * no mark exists.
     */
    private static final int SAVE = 1, DELETE = 2;

    private NavigationActivity nav;
    private PutOnMapActivity put;
    private GoogleMap map;

    /** My profile (menu, my account) shows under its map image whether I am on the map. */
    private void awaitMyProfileSays(String location) {
        // The view can be missing or hidden while the profile loads, so all three conditions are
        // polled together.
        await(() -> nav.findViewById(R.id.distance) != null && nav.findViewById(R.id.distance).isShown()
                && location.equals(((TextView) nav.findViewById(R.id.distance)).getText().toString()));
    }

    private void openPutOnMap(String login, String location) {
        signIn(login, "password");
        nav = openTab(4);
        nav.findViewById(R.id.my_account).performClick();
        awaitMyProfileSays(location);
        nav.findViewById(R.id.map).performClick();
        put = (PutOnMapActivity) openOnTop();
        map = mapOf((SupportMapFragment) put.getSupportFragmentManager().findFragmentById(R.id.map));
    }

    /** The logins another member finds on the map in a small box around the point. */
    private String foundAround(LatLng p) {
        signIn("ivan", "password");
        // For KAZAN the box runs from 55.7861, 49.0964 to 55.8061, 49.1164, and the result bundle
        // lists the people found under the key "search".
        ArrayList<OnMapPerson> people = run(new Request(754).put("sw_y", String.valueOf(p.latitude - 0.01)).put("sw_x", String.valueOf(p.longitude - 0.01))
                .put("ne_y", String.valueOf(p.latitude + 0.01)).put("ne_x", String.valueOf(p.longitude + 0.01)).put("source", "search"))
                .getParcelableArrayList("search");
        StringBuilder logins = new StringBuilder();
        for (OnMapPerson person : people) logins.append(person.getLogin()).append(' ');
        return logins.toString().trim();
    }

    @Test
    public void iPutMyselfOnTheMapAndOthersFindMeThere() {
        openPutOnMap("elena", "Add location");
        assertNull(shadowOf(put).getOptionsMenu().findItem(DELETE));
        map.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(KAZAN).zoom(12).build())); // I drag the map
        // Moving the camera moves the single marker with it, so after the drag the marker sits at
        // the camera target.
        assertEquals(KAZAN.latitude, markers(map).get(0).getPosition().latitude, 1e-9);
        assertTrue(shadowOf(put).clickMenuItem(SAVE));
        await(put::isFinishing);
        // returned, supplied by the test case, runs after the screen finishes and before the
        // profile label is awaited.
        returned.run();
        awaitMyProfileSays("Change location");
        assertEquals("elena", foundAround(KAZAN));
    }

    @Test
    public void iRemoveMyMarkFromTheMap() {
        openPutOnMap("anna", "Change location");
        assertCameraAt(MOSCOW);
        assertTrue(shadowOf(put).clickMenuItem(DELETE));
        await(put::isFinishing);
        returned.run();
        awaitMyProfileSays("Add location");
        // Because the searching member stands near Moscow too, an empty result shows that the
        // searcher is left out and anna's mark is gone.
        assertEquals("", foundAround(MOSCOW)); // Ivan, who looks, is there too
    }

    private void assertCameraAt(LatLng p) {
        assertEquals(p.latitude, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(p.longitude, map.getCameraPosition().target.longitude, 1e-6);
    }

    @Test
    public void withoutConnectionTheScreenStaysOpenToTryAgain() {
        openPutOnMap("anna", "Change location");
        // Stopping the test server makes the save fail. The screen must then stay open with its
        // progress view hidden, so the save can be tried again.
        server().stop();
        shadowOf(put).clickMenuItem(SAVE);
        await(() -> "Could not connect to the server".equals(toast()));
        assertFalse(put.isFinishing());
        assertEquals(View.GONE, put.findViewById(R.id.progress).getVisibility());
    }
}
