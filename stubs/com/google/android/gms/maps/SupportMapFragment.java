/* Stand-in for Google Maps' SupportMapFragment (com.google.android.gms.maps), not served by any
 * registry: a fragment showing a plain empty view that hands its GoogleMap to getMapAsync callers
 * on the main thread, and tells the map when its view is laid out with a size. */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new FrameLayout(inflater.getContext());
        view.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            if (right > left && bottom > top) {
                map.laidOut();
            }
        });
        return view;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        // Accepts calls from any thread, unlike Google Maps, whose getMapAsync throws
        // IllegalStateException off the main thread.
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }
}
