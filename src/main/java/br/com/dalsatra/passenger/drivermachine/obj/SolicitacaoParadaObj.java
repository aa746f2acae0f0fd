package br.com.dalsatra.passenger.drivermachine.obj;

import java.io.Serializable;

/** A stop of the ride, as the backend sends it. */
public class SolicitacaoParadaObj implements Serializable {
    private Double lat_parada;
    private Double lng_parada;

    public Double getLat_parada() {
        return lat_parada;
    }

    public Double getLng_parada() {
        return lng_parada;
    }
}
