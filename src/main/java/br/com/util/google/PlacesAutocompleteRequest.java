/*
 * Stand-in for Google Places Autocomplete, which can't be had here: the places come from the
 * backend stand-in (places/autocomplete under Util.getURL), searched by the typed text.
 */
package br.com.util.google;

import android.content.Context;

import br.com.dalsatra.passenger.drivermachine.obj.json.ListaEnderecosObj;
import br.com.dalsatra.passenger.drivermachine.servico.core.ServicoCore;
import br.com.dalsatra.passenger.drivermachine.util.CrashUtil;

import com.google.gson.JsonObject;

import java.util.ArrayList;

public class PlacesAutocompleteRequest {
    /** Pause in typing (ms) before a search is made. */
    public static final int AUTOCOMPLETE_REQUEST_DELAY = 500;

    private static PlacesAutocompleteRequest instance;

    public interface ICallbackPlaces {
        void callback(ArrayList<PlaceAutocompleteAdapter.PlaceAutocomplete> listaEnderecos);
    }

    public static PlacesAutocompleteRequest getInstance(Context ctx) {
        if (instance == null) instance = new PlacesAutocompleteRequest();
        return instance;
    }

    /** Places matching the text (tipo 1 origin, 2 destination); an empty list when none or on failure. */
    public void getAutocomplete(Context ctx, String texto, int tipo, ICallbackPlaces callback) {
        JsonObject req = new JsonObject();
        req.addProperty("texto", texto);
        req.addProperty("tipo", tipo);
        new ServicoCore<>(ctx, "places/autocomplete", ListaEnderecosObj.class, (msgErro, resposta) -> {
            ArrayList<PlaceAutocompleteAdapter.PlaceAutocomplete> lista = new ArrayList<>();
            ListaEnderecosObj.EnderecoJson[] lugares = resposta == null ? null : ((ListaEnderecosObj) resposta).getResponse();
            if (msgErro != null || lugares == null) {
                CrashUtil.log("Autocomplete sem resultado: " + msgErro);
            } else {
                for (ListaEnderecosObj.EnderecoJson lugar : lugares) lista.add(new PlaceAutocompleteAdapter.PlaceAutocomplete(lugar));
            }
            callback.callback(lista);
        }).enviarObj(req);
    }
}
