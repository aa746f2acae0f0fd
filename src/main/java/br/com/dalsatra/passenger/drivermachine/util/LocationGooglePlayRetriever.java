/*
 * Stand-in for Google Play's location and geocoding services, which can't be had here: addresses
 * come from the backend stand-in (places/geocode, places/reverse under Util.getURL), or from the
 * platform's Geocoder where the client config asks for the native one; the device position is the
 * platform's last known one.
 */
package br.com.dalsatra.passenger.drivermachine.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import br.com.dalsatra.passenger.drivermachine.gps.GPSDataObj;
import br.com.dalsatra.passenger.drivermachine.mapa.ICallbackAddress;
import br.com.dalsatra.passenger.drivermachine.obj.json.ListaEnderecosObj;
import br.com.dalsatra.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.dalsatra.passenger.drivermachine.servico.core.ServicoCore;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.Callable;

public class LocationGooglePlayRetriever {
    private static LocationGooglePlayRetriever instance;
    private Context context;

    public static LocationGooglePlayRetriever getInstance(Context ctx) {
        if (instance == null) instance = new LocationGooglePlayRetriever();
        instance.context = ctx.getApplicationContext();
        return instance;
    }

    /** The device's most recent known position, or null when there is none. */
    public GPSDataObj getGPSData() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location melhor = null;
        try {
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (melhor == null || l.getTime() > melhor.getTime())) melhor = l;
            }
        } catch (SecurityException e) {
            CrashUtil.logException(e);
        }
        return melhor == null ? null : new GPSDataObj(melhor.getLatitude(), melhor.getLongitude());
    }

    /** The address of a description (tipo 1 origin, 2 destination); null when none is found. */
    public void getEndereco(Context ctx, String endereco, Boolean geocodeNativo, int tipo, ICallbackAddress callback) {
        JsonObject req = new JsonObject();
        req.addProperty("endereco", endereco);
        buscar(ctx, geocodeNativo, () -> new Geocoder(ctx).getFromLocationName(endereco, 1), "places/geocode", req, tipo, callback);
    }

    /**
     * The address at a position. Called back only when one is found: the origin's caller asks
     * again after each answer, so a null would repeat the request without end.
     */
    public void getEndereco(Context ctx, Double lat, Double lng, Boolean geocodeNativo, int tipo, ICallbackAddress callback) {
        JsonObject req = new JsonObject();
        req.addProperty("lat", lat);
        req.addProperty("lng", lng);
        buscar(ctx, geocodeNativo, () -> new Geocoder(ctx).getFromLocation(lat, lng, 1), "places/reverse", req, tipo, e -> {
            if (e != null) callback.callback(e);
        });
    }

    @SuppressWarnings("deprecation")
    private void buscar(Context ctx, Boolean geocodeNativo, Callable<List<Address>> nativo, String caminho, JsonObject req, int tipo, ICallbackAddress callback) {
        if (!Boolean.TRUE.equals(geocodeNativo)) {
            new ServicoCore<>(ctx, caminho, ListaEnderecosObj.class, (msgErro, resposta) -> {
                ListaEnderecosObj.EnderecoJson[] lista = resposta == null ? null : ((ListaEnderecosObj) resposta).getResponse();
                boolean achou = msgErro == null && lista != null && lista.length > 0;
                if (!achou) CrashUtil.log("Geocode sem resultado: " + msgErro);
                callback.callback(achou ? comTipo(EnderecoUtil.converter(lista[0], EnderecoObj.class), tipo) : null);
            }).enviarObj(req);
            return;
        }
        // The platform Geocoder blocks: it runs off the main thread, and answers on it
        Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            EnderecoObj enderecoObj = null;
            try {
                List<Address> lista = nativo.call();
                if (lista != null && !lista.isEmpty()) {
                    Address a = lista.get(0);
                    enderecoObj = new EnderecoObj();
                    enderecoObj.setEndereco(a.getThoroughfare() == null ? a.getAddressLine(0) : EnderecoUtil.juntar(a.getThoroughfare(), a.getSubThoroughfare()));
                    enderecoObj.setBairro(a.getSubLocality());
                    enderecoObj.setCidade(a.getLocality() == null ? a.getSubAdminArea() : a.getLocality());
                    enderecoObj.setEstado(a.getAdminArea());
                    enderecoObj.setLat(a.getLatitude());
                    enderecoObj.setLng(a.getLongitude());
                    comTipo(enderecoObj, tipo);
                }
            } catch (Exception e) {
                CrashUtil.logException(e);
            }
            EnderecoObj resultado = enderecoObj;
            handler.post(() -> callback.callback(resultado));
        }).start();
    }

    private static EnderecoObj comTipo(EnderecoObj enderecoObj, int tipo) {
        if (tipo == 1) enderecoObj.setTipoEnderecoOrigem();
        else enderecoObj.setTipoEnderecoDestino();
        return enderecoObj;
    }
}
