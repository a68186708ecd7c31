/* Stand-in for android-maps-utils' Cluster (com.google.maps.android.clustering), not served by any
 * registry: items grouped together, placed at their mean position. */
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

import java.util.Collection;

public interface Cluster<T extends ClusterItem> {

    LatLng getPosition();

    Collection<T> getItems();

    int getSize();
}
