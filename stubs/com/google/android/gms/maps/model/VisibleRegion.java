/* Stand-in for Google Maps' VisibleRegion (com.google.android.gms.maps.model), not served by any
 * registry: the corners of the map view (bottom left and top right) and the bounds they span. */
package com.google.android.gms.maps.model;

public final class VisibleRegion {

    public final LatLng nearLeft;
    public final LatLng farRight;
    public final LatLngBounds latLngBounds;

    /**
     * Only two corners; Google Maps also has nearRight and farLeft.
     */
    public VisibleRegion(LatLng nearLeft, LatLng farRight) {
        this.nearLeft = nearLeft;
        this.farRight = farRight;
        this.latLngBounds = new LatLngBounds(nearLeft, farRight);
    }
}
