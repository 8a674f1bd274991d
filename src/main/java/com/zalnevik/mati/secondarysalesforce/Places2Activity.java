/*
 * Reuses the places list screen with the "near" tab marked as chosen and a button back to the
 * alphabetical list. Its sortShops override orders the shops by distance from the last known fix.
 */
package com.zalnevik.mati.secondarysalesforce;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The points of sale near the salesman: PlacesActivity's list with the "near" tab chosen, sorted
 * by distance, nearest first, once a fix is known.
 */
public class Places2Activity extends PlacesActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button alphabetButton = (Button) findViewById(R.id.alphabet);
        Button nearButton = (Button) findViewById(R.id.near);
        alphabetButton.setBackgroundResource(R.drawable.button_rectangle);
        nearButton.setBackgroundResource(R.drawable.button_highlight_rectangle);
        // With its listener removed, tapping the tab that is already chosen does nothing.
        nearButton.setOnClickListener(null);
        alphabetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToPlaces();
            }
        });
    }

    @Override
    protected List<Shop> sortShops(List<Shop> shops) {
        // Until the first fix arrives, the list is returned unsorted, in the order it came in.
        if (mCurrentLocation != null) {
            final double lat = mCurrentLocation.getLatitude();
            final double lng = mCurrentLocation.getLongitude();
            Collections.sort(shops, new Comparator<Shop>() {
                @Override
                public int compare(Shop a, Shop b) {
                    // Collections.sort is stable, so shops at equal distance keep their incoming
                    // order. The given list is sorted in place and then returned.
                    return a.getDistance(lat, lng).compareTo(b.getDistance(lat, lng));
                }
            });
        }
        return shops;
    }
}
