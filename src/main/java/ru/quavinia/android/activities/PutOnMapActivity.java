/*
 * onCreate records whether a mark existed, loads the pin for the "male" extra and waits for the
 * async GoogleMap. Each camera change moves the pin to the new centre and rebuilds the menu, so
 * Save appears only after the first change. Save and Delete both go through send(), which lets one
 * request run at a time and shows the progress view. Success returns the coordinates and finishes;
 * an error re-enables sending and hides the progress view.
 */
package ru.quavinia.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.foxykeep.datadroid.requestmanager.Request;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.BaseActivity;
import ru.quavinia.android.utils.ToastHelper;
import ru.open24.android.R;

/**
 * Puts me on the map: move the map under the centre pin, then save (request 752), or delete the mark
 * (request 753). Extras "city" (place name, shown as title), "lat"/"lng" (0/0 = no mark), "male"
 * (pin colour). Returns RESULT_OK with the saved "lat"/"lng" (0/0 after delete).
 */
public class PutOnMapActivity extends BaseActivity {

    private static final int MENU_SAVE = 1;
    private static final int MENU_DELETE = 2;

    /**
     * Set in the getMapAsync callback. The camera listener that calls setPoint is registered only
     * after this is set, so setPoint never sees it null.
     */
    private GoogleMap map;
    /**
     * Only one pin is on the map at a time; setPoint removes the old one before adding the next.
     */
    private Marker marker;
    private BitmapDescriptor pin;
    /**
     * The map centre after the last camera change; it stays null until the first change, which
     * keeps Save out of the menu.
     */
    private LatLng point;
    /**
     * Fixed at creation from the extras. It controls the Delete item and the initial zoom, and a
     * save does not change it.
     */
    private boolean hadMark;
    /**
     * Cleared only on errors, because success finishes the activity.
     */
    private boolean requestRunning;

    public static void start(Fragment fragment, String city, double longitude, double latitude,
                             boolean male, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.getContext(), PutOnMapActivity.class)
                .putExtra("city", city)
                .putExtra("lng", longitude)
                .putExtra("lat", latitude)
                .putExtra("male", male), requestCode);
    }

    @Override
    protected String getScreenTitle() {
        String city = getIntent().getStringExtra("city");
        if (!TextUtils.isEmpty(city)) {
            return city;
        }
        // Without a place name, the title reads change or add depending on whether the extras
        // carry a mark.
        return getString(hasMark() ? R.string.change_location : R.string.add_location);
    }

    private boolean hasMark() {
        // Only exactly 0/0 counts as no mark; lat 0 with lng 37.6 still counts as a mark, because
        // either coordinate being non-zero is enough.
        return getIntent().getDoubleExtra("lat", 0) != 0 || getIntent().getDoubleExtra("lng", 0) != 0;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_map;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hadMark = hasMark();
        // A missing "male" extra defaults to true, so the male pin is used.
        pin = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                getIntent().getBooleanExtra("male", true) ? R.drawable.pin_male : R.drawable.pin_female));
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(googleMap -> {
            map = googleMap;
            map.getUiSettings().setZoomControlsEnabled(true);
            map.setOnCameraChangeListener(position -> setPoint(position.target));
            // With a stored mark the camera animates to it at zoom 12, and the camera change this
            // causes places the pin there through setPoint.
            if (hadMark) {
                map.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                        .target(new LatLng(getIntent().getDoubleExtra("lat", 0), getIntent().getDoubleExtra("lng", 0)))
                        .zoom(12)
                        .build()));
            }
        });
    }

    /**
     * The pin stays at the centre of the map: the point is where the camera looks.
     */
    private void setPoint(LatLng latLng) {
        point = latLng;
        if (marker != null) {
            marker.remove();
        }
        marker = map.addMarker(new MarkerOptions().position(latLng).icon(pin));
        // Rebuilds the options menu so Save appears once a point exists.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (point != null) {
            menu.add(Menu.NONE, MENU_SAVE, 0, R.string.ok)
                    .setIcon(R.drawable.ic_action_accept)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        if (hadMark) {
            menu.add(Menu.NONE, MENU_DELETE, 1, R.string.delete)
                    .setIcon(R.drawable.ic_delete)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_SAVE:
                // The coordinates go into the request as strings, and the same doubles go to
                // send() so they can be returned to the caller on success.
                Request put = new Request(752);
                put.put("lat", String.valueOf(point.latitude));
                put.put("lng", String.valueOf(point.longitude));
                send(put, point.latitude, point.longitude);
                return true;
            case MENU_DELETE:
                // Delete reports 0/0 back, the value that hasMark() reads as no mark.
                send(new Request(753), 0, 0);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void send(Request request, final double lat, final double lng) {
        // Taps while a request is pending are ignored, so a Save and a Delete cannot overlap.
        if (requestRunning) {
            return;
        }
        requestRunning = true;
        final View progress = findViewById(R.id.progress);
        progress.setVisibility(View.VISIBLE);
        MyLoveRequestManager.getInstance(this).execute(request, new DefaultRequestListener(this) {
            @Override
            public void onRequestFinished(Request request, Bundle resultData) {
                super.onRequestFinished(request, resultData);
                // Returns the coordinates captured when the request was made, not the current
                // centre, since the map may move while the request is running.
                setResult(Activity.RESULT_OK, new Intent().putExtra("lat", lat).putExtra("lng", lng));
                finish();
            }

            @Override
            public void onRequestCustomError(Request request, Bundle resultData) {
                super.onRequestCustomError(request, resultData);
                requestRunning = false;
                progress.setVisibility(View.GONE);
                ToastHelper.showErrorToast(PutOnMapActivity.this, resultData.getString("error_message"));
            }

            @Override
            public void onGeneralError() {
                super.onGeneralError();
                // A general error resets only the progress view and the guard; no toast is shown
                // here.
                requestRunning = false;
                progress.setVisibility(View.GONE);
            }
        });
    }
}
