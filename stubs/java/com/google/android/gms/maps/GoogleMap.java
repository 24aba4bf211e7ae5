// Stand-in for Google Maps' GoogleMap: keeps its markers and camera target and lists them in the map fragment's plain view.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    private final List<MarkerOptions> markers = new ArrayList<>();

    private LatLng cameraTarget;

    private TextView view;

    GoogleMap() {
    }

    public void addMarker(MarkerOptions options) {
        markers.add(options);
        showIn(view);
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
        showIn(view);
    }

    /** Makes view show the map from now on; returns it. */
    TextView showIn(TextView view) {
        this.view = view;
        if (view != null) {
            StringBuilder text = new StringBuilder();
            for (MarkerOptions marker : markers) {
                text.append(marker.getTitle()).append(" (").append(marker.getPosition()).append(")\n");
            }
            if (cameraTarget != null) {
                text.append("Camera: ").append(cameraTarget);
            }
            view.setText(text);
        }
        return view;
    }
}
