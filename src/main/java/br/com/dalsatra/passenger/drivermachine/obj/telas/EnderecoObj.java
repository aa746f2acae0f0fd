/*
 * Describes one address of the ride, with plain fields and accessors so Gson can store it inside
 * the shared objects, plus a type string naming its role. The two copyDataFrom methods move the
 * address fields between objects and leave the role alone. clone copies the role as well. The
 * static instanceSearch is one object shared by everyone who asks for it, created empty on first
 * use.
 */
package br.com.dalsatra.passenger.drivermachine.obj.telas;

import android.content.Context;

import br.com.dalsatra.passenger.drivermachine.obj.shared.ClienteHistoricoObj;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

/** An address of the ride: origin, stop or destination. Position kept as lat/lng (Gson-friendly). */
public class EnderecoObj implements Serializable {
    /**
     * The values the three setTipoEndereco methods store in tipoEndereco.
     */
    public static final String TIPO_ORIGEM = "origem";
    public static final String TIPO_PARADA = "parada";
    public static final String TIPO_DESTINO = "destino";

    /** Shared instance the map screen fills with the chosen address. */
    private static EnderecoObj instanceSearch;

    private String endereco;
    private String bairro;
    private String cidade;
    private String estado;
    private Double lat;
    private Double lng;
    private String apelido;
    private String tipoEndereco;

    public static EnderecoObj getInstanceSearch() {
        // Created on first request; later calls return the same object, so the values one caller
        // writes are seen by the next.
        if (instanceSearch == null) instanceSearch = new EnderecoObj();
        return instanceSearch;
    }

    /** Short name: the nickname, else the street, else "". */
    public String getDisplayNameResumido() {
        // A blank nickname counts as absent: apelido "  " with endereco "Rua A" gives "Rua A". The
        // returned value is not trimmed.
        if (apelido != null && !apelido.trim().isEmpty()) return apelido;
        if (endereco != null && !endereco.trim().isEmpty()) return endereco;
        return "";
    }

    public LatLng getLatLng() {
        // Null when either coordinate is missing, so callers must check before using it.
        return lat == null || lng == null ? null : new LatLng(lat, lng);
    }

    /** Copies the address data (not the type). */
    public void copyDataFrom(EnderecoObj outro) {
        // A null source leaves this address unchanged.
        if (outro == null) return;
        endereco = outro.endereco;
        bairro = outro.bairro;
        cidade = outro.cidade;
        estado = outro.estado;
        lat = outro.lat;
        lng = outro.lng;
        apelido = outro.apelido;
    }

    /**
     * historico must not be null. The fields taken match those of the other copyDataFrom, and
     * tipoEndereco is kept.
     */
    public void copyDataFrom(Context context, ClienteHistoricoObj.HistoricoEndereco historico) {
        endereco = historico.getEndereco();
        bairro = historico.getBairro();
        cidade = historico.getCidade();
        estado = historico.getEstado();
        lat = historico.getLat();
        lng = historico.getLng();
        apelido = historico.getApelido();
    }

    @Override
    public EnderecoObj clone() {
        // Builds a new object instead of using Object.clone, so changing the copy does not touch
        // this one. The fields are Strings and Doubles, which are immutable.
        EnderecoObj copia = new EnderecoObj();
        copia.copyDataFrom(this);
        copia.tipoEndereco = tipoEndereco;
        return copia;
    }

    public void setTipoEnderecoOrigem() {
        tipoEndereco = TIPO_ORIGEM;
    }

    public void setTipoEnderecoParada() {
        tipoEndereco = TIPO_PARADA;
    }

    public void setTipoEnderecoDestino() {
        tipoEndereco = TIPO_DESTINO;
    }

    public String getTipoEndereco() {
        return tipoEndereco;
    }

    public void setTipoEndereco(String tipoEndereco) {
        this.tipoEndereco = tipoEndereco;
    }

    public String getEndereco() {
        return endereco;
    }

    public void setEndereco(String endereco) {
        this.endereco = endereco;
    }

    public String getBairro() {
        return bairro;
    }

    public void setBairro(String bairro) {
        this.bairro = bairro;
    }

    public String getCidade() {
        return cidade;
    }

    public void setCidade(String cidade) {
        this.cidade = cidade;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public String getApelido() {
        return apelido;
    }

    public void setApelido(String apelido) {
        this.apelido = apelido;
    }
}
