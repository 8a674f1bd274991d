// Stand-in for Google Maps' GoogleMap. The map is a plain vertical LinearLayout (see
// SupportMapFragment) that shows one TextView per marker, with the marker's title; the camera only
// records its target (content description of the layout: "lat,lng").
package com.google.android.gms.maps;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.MarkerOptions;

public final class GoogleMap {
    private final LinearLayout view;

    GoogleMap(LinearLayout view) {
        this.view = view;
    }

    public void addMarker(MarkerOptions options) {
        TextView marker = new TextView(view.getContext());
        marker.setText(options.getTitle());
        view.addView(marker);
    }

    public void moveCamera(CameraUpdate update) {
        view.setContentDescription(update.target.latitude + "," + update.target.longitude);
    }
}
