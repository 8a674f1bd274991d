// Stand-in for Google Play services' FusedLocationProviderApi. The fused locations come from the
// platform LocationManager's GPS provider: each request registers an android.location listener
// (min time = the request's interval, min distance 0, main looper) that forwards every fix.
package com.google.android.gms.location;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                       final LocationListener listener) {
        removeLocationUpdates(client, listener);
        android.location.LocationListener forward = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        client.locationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER,
                request.interval, 0f, forward, Looper.getMainLooper());
        client.locationListeners().put(listener, forward);
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener forward = client.locationListeners().remove(listener);
        if (forward != null) {
            client.locationManager().removeUpdates(forward);
        }
    }
}
