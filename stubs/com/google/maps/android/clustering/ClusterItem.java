/* Stand-in for android-maps-utils' ClusterItem (com.google.maps.android.clustering), not served by
 * any registry: something placed on the map that may be grouped with its neighbours. */
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {

    LatLng getPosition();
}
