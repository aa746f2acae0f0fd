/*
 * An immutable device position; getLatLng builds a fresh Maps LatLng from it on each call.
 */
package br.com.dalsatra.passenger.drivermachine.gps;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

/** A position reported by the device. */
public class GPSDataObj implements Serializable {
    private final double lat, lng;

    public GPSDataObj(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public LatLng getLatLng() {
        return new LatLng(lat, lng);
    }
}
