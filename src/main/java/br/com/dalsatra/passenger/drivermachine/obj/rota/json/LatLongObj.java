/*
 * Immutable latitude and longitude pair held as plain doubles and serializable, with no dependency
 * on the Maps types.
 */
package br.com.dalsatra.passenger.drivermachine.obj.rota.json;

import java.io.Serializable;

public class LatLongObj implements Serializable {
    private final double lat, lng;

    public LatLongObj(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
