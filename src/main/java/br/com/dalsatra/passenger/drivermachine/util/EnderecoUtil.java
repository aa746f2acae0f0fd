package br.com.dalsatra.passenger.drivermachine.util;

import android.content.Context;
import android.location.Location;

import br.com.dalsatra.passenger.drivermachine.obj.json.ListaEnderecosObj;
import br.com.dalsatra.passenger.drivermachine.obj.json.ListaEnderecosObj.EnderecoJson;
import br.com.dalsatra.passenger.drivermachine.obj.shared.ClienteHistoricoObj;
import br.com.dalsatra.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.dalsatra.passenger.drivermachine.obj.telas.DadosEnderecoObj;
import br.com.dalsatra.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.dalsatra.passenger.drivermachine.servico.core.ServicoCore;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Address helpers. The passenger's favourites are kept in ClienteHistoricoObj: each change sent
 * to the backend (enderecos/favoritar, enderecos/excluirFavorito) is answered with the whole
 * list, which replaces the kept one; the queries answer from it.
 */
public class EnderecoUtil {
    /** Positions closer than this (metres) are the same point. */
    private static final float DISTANCIA_MESMO_PONTO = 15;

    /** No address chosen: none, or one without a position. */
    public static boolean ehVazio(EnderecoObj enderecoObj) {
        return Util.invalidPosition(enderecoObj);
    }

    public static boolean mesmoPonto(double lat1, double lng1, double lat2, double lng2) {
        return distancia(lat1, lng1, lat2, lng2) < DISTANCIA_MESMO_PONTO;
    }

    private static float distancia(double lat1, double lng1, double lat2, double lng2) {
        float[] r = new float[1];
        Location.distanceBetween(lat1, lng1, lat2, lng2, r);
        return r[0];
    }

    private static float distancia(LatLng latLng, EnderecoJson e) {
        return distancia(latLng.latitude, latLng.longitude, e.getLat(), e.getLng());
    }

    /** The non-empty parts joined by ", ". */
    public static String juntar(String... partes) {
        StringBuilder sb = new StringBuilder();
        for (String s : partes) {
            if (!Util.ehVazio(s)) sb.append(sb.length() > 0 ? ", " : "").append(s.trim());
        }
        return sb.toString();
    }

    /** Copies an address between the classes that share its field names. */
    public static <T> T converter(Object origem, Class<T> classe) {
        return origem == null ? null : ServicoCore.GSON.fromJson(ServicoCore.GSON.toJsonTree(origem), classe);
    }

    // ************************* Favoritos *************************

    public static boolean isFavorito(Context ctx, EnderecoObj enderecoObj) {
        return !ehVazio(enderecoObj) && ehFavorito(ctx, enderecoObj.getLat(), enderecoObj.getLng());
    }

    public static boolean isFavoritado(EnderecoJson enderecoJson, Context ctx) {
        return enderecoJson != null && ehFavorito(ctx, enderecoJson.getLat(), enderecoJson.getLng());
    }

    private static boolean ehFavorito(Context ctx, double lat, double lng) {
        for (EnderecoJson f : ClienteHistoricoObj.getInstance(ctx).getFavoritos()) {
            if (mesmoPonto(f.getLat(), f.getLng(), lat, lng)) return true;
        }
        return false;
    }

    public static void favoritarEndereco(Context ctx, EnderecoObj enderecoObj, ISimpleCallback<Boolean> callback) {
        alterarFavorito(ctx, "enderecos/favoritar", enderecoObj, callback);
    }

    public static void excluirEnderecoFavorito(Context ctx, EnderecoObj enderecoObj, ISimpleCallback<Boolean> callback) {
        alterarFavorito(ctx, "enderecos/excluirFavorito", enderecoObj, callback);
    }

    private static void alterarFavorito(Context ctx, String caminho, EnderecoObj enderecoObj, ISimpleCallback<Boolean> callback) {
        JsonObject req = new JsonObject();
        req.addProperty("clienteId", ClienteSetupObj.carregar(ctx).getClienteID());
        req.add("endereco", ServicoCore.GSON.toJsonTree(converter(enderecoObj, EnderecoJson.class)));
        new ServicoCore<>(ctx, caminho, ListaEnderecosObj.class, (msgErro, resposta) -> {
            EnderecoJson[] favoritos = resposta == null ? null : ((ListaEnderecosObj) resposta).getResponse();
            boolean ok = msgErro == null && favoritos != null;
            if (ok) {
                ClienteHistoricoObj historico = ClienteHistoricoObj.getInstance(ctx);
                historico.setFavoritos(favoritos);
                historico.salvar(ctx);
            } else {
                CrashUtil.log("Favorito não alterado: " + msgErro);
            }
            callback.callback(ok);
        }).enviarObj(req);
    }

    /** Favourites within raio metres of the position, nearest first (all, as kept, with no position). */
    public static EnderecoJson[] getMeusEnderecosProximos(Context ctx, LatLng latLng, double raio) {
        List<EnderecoJson> lista = new ArrayList<>();
        for (EnderecoJson f : ClienteHistoricoObj.getInstance(ctx).getFavoritos()) {
            if (latLng == null || distancia(latLng, f) <= raio) lista.add(f);
        }
        if (latLng != null) Collections.sort(lista, (a, b) -> Float.compare(distancia(latLng, a), distancia(latLng, b)));
        return lista.toArray(new EnderecoJson[0]);
    }

    /** Favourites to go to: those farther than distanciaMinima metres from the position (the origin), as kept. */
    public static EnderecoJson[] getMeusEnderecosDesejados(Context ctx, LatLng latLng, int distanciaMinima) {
        List<EnderecoJson> lista = new ArrayList<>();
        for (EnderecoJson f : ClienteHistoricoObj.getInstance(ctx).getFavoritos()) {
            if (latLng == null || distancia(latLng, f) > distanciaMinima) lista.add(f);
        }
        return lista.toArray(new EnderecoJson[0]);
    }

    /**
     * The address behind a suggestion: a recent one through EnderecoObj's copy from history, a
     * favourite as it is. One without a position is geocoded from its text; null when that fails.
     */
    public static void obterEnderecoPelosDados(Context ctx, DadosEnderecoObj dadosEnderecoObj, boolean isOrigem, ISimpleCallback<EnderecoObj> callback) {
        EnderecoJson json = dadosEnderecoObj.getEnderecoCompleto();
        EnderecoObj enderecoObj;
        if (dadosEnderecoObj.isRecente()) {
            enderecoObj = new EnderecoObj();
            enderecoObj.copyDataFrom(ctx, (ClienteHistoricoObj.HistoricoEndereco) json);
        } else {
            enderecoObj = converter(json, EnderecoObj.class);
        }
        if (!ehVazio(enderecoObj)) {
            callback.callback(enderecoObj);
        } else {
            LocationGooglePlayRetriever.getInstance(ctx).getEndereco(ctx, json.getDescricao(),
                    ClienteSetupObj.carregar(ctx).getUsar_geocode_nativo_autocomplete(), isOrigem ? 1 : 2, callback::callback);
        }
    }
}
