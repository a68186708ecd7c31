/* Stand-in for Google Maps' GoogleMap (com.google.android.gms.maps), not served by any registry. A
 * map is a renderer, so this one draws nothing: it keeps the camera, markers, UI settings and
 * listeners that are set, and moves the camera at once on animateCamera. As a map renders only once
 * its view has a size, it tells the camera change listener and reports itself loaded (on the main
 * thread) only then. */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    private final Fragment owner;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private boolean myLocationEnabled;
    private OnCameraChangeListener cameraChangeListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapLoadedCallback mapLoadedCallback;
    private boolean loadedTold;
    private boolean cameraUntold;

    /** @param owner the fragment whose view the map fills */
    GoogleMap(Fragment owner) {
        this.owner = owner;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // Only stores the flag, unlike Google Maps, which throws SecurityException when the app
        // lacks a location permission and otherwise shows the user's position.
        myLocationEnabled = enabled;
    }

    public Projection getProjection() {
        View view = owner.getView();
        return view == null ? new Projection(camera, 0, 0, 1f)
                : new Projection(camera, view.getWidth(), view.getHeight(), view.getResources().getDisplayMetrics().density);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    /** Removes every marker. */
    public void clear() {
        markers.clear();
    }

    /** @throws IllegalStateException for bounds while the map view has no size yet */
    public void animateCamera(CameraUpdate update) {
        camera = update.position != null ? update.position : fit(update.bounds, update.padding);
        cameraUntold = true;
        if (sized()) {
            laidOut();
        }
    }

    private boolean sized() {
        View view = owner.getView();
        return view != null && view.getWidth() > 0 && view.getHeight() > 0;
    }

    /** The map's view has a size: the map renders, reports itself loaded once, and tells its camera. */
    void laidOut() {
        OnMapLoadedCallback callback = mapLoadedCallback;
        if (callback != null && !loadedTold) {
            loadedTold = true;
            mainHandler.post(() -> {
                if (mapLoadedCallback == callback) {
                    callback.onMapLoaded();
                }
            });
        }
        if (cameraUntold && cameraChangeListener != null) {
            cameraUntold = false;
            // Called synchronously, inside animateCamera once the view is sized, unlike Google
            // Maps, which reports camera changes later on the main thread.
            cameraChangeListener.onCameraChange(camera);
        }
    }

    private CameraPosition fit(LatLngBounds bounds, int padding) {
        View view = owner.getView();
        if (view == null || view.getWidth() == 0 || view.getHeight() == 0) {
            throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occurred for the map view.");
        }
        double west = Projection.x(bounds.southwest.longitude);
        double east = Projection.x(bounds.northeast.longitude);
        if (east < west) {
            east += 1;
        }
        double north = Projection.y(bounds.northeast.latitude);
        double south = Projection.y(bounds.southwest.latitude);
        double world = 256.0 * view.getResources().getDisplayMetrics().density;
        double scale = Math.min((view.getWidth() - 2.0 * padding) / ((east - west) * world),
                (view.getHeight() - 2.0 * padding) / ((south - north) * world));
        float zoom = (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, Math.log(scale) / Math.log(2)));
        LatLng center = new LatLng(Projection.latitude((north + south) / 2), (west + east) / 2 * 360.0 - 180.0);
        return new CameraPosition(center, Float.isNaN(zoom) ? MIN_ZOOM : zoom);
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        // Stored but never called, since nothing here taps markers; Google Maps calls it when the
        // user taps one.
        markerClickListener = listener;
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mapLoadedCallback = callback;
        loadedTold = false;
        if (sized()) {
            laidOut();
        }
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }
}
