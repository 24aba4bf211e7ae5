// Stand-in for Google Maps' SupportMapFragment: a plain view listing the markers and camera target of its map.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        view.setBackgroundColor(Color.rgb(0xE8, 0xF0, 0xE0));
        view.setTextColor(Color.DKGRAY);
        return map.showIn(view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        map.showIn(null);
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        // Calls back even before the view exists and from any thread, where the real fragment
        // requires the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
