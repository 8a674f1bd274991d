package com.zalnevik.mati.secondarysalesforce;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Map of the points of sale. Extra "showAll" true: a marker per shop in the local database. Otherwise one marker at the "lat"/"lng" extras (strings),
 * titled with "shop_name", and the camera centred on it.
 */
public class MapsActivity extends AppCompatActivity implements OnMapReadyCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        Bundle extras = getIntent().getExtras();
        if (extras.getBoolean("showAll", false)) {
            for (Shop shop : Shop.getAll()) {
                googleMap.addMarker(new MarkerOptions()
                        .position(new LatLng(shop.lat, shop.lng))
                        .title(shop.name));
            }
        } else {
            LatLng position = new LatLng(Double.parseDouble(extras.getString("lat")),
                    Double.parseDouble(extras.getString("lng")));
            googleMap.addMarker(new MarkerOptions().position(position).title(extras.getString("shop_name")));
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 15));
        }
    }
}
