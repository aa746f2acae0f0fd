package br.com.dalsatra.passenger.drivermachine.obj.shared;

import android.content.Context;

import br.com.dalsatra.passenger.drivermachine.obj.json.ListaEnderecosObj;
import br.com.dalsatra.passenger.drivermachine.obj.rota.json.LatLongObj;
import br.com.dalsatra.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.dalsatra.passenger.drivermachine.util.EnderecoUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The passenger's addresses kept on the device: the confirmed origins (partida) and destinations
 * and stops (desejado), most recent first, and the favourites as the backend last sent them.
 */
public class ClienteHistoricoObj extends SharedObj {
    private static final int MAX_HISTORICO = 10;

    private HistoricoEndereco[] historicoPartida, historicoDesejado;
    private ListaEnderecosObj.EnderecoJson[] favoritos;

    public static ClienteHistoricoObj getInstance(Context ctx) {
        return carregar(ctx, ClienteHistoricoObj.class);
    }

    /** Records the addresses confirmed for a ride: the origin as partida, the others as desejado. */
    public static void registrarEnderecos(Context ctx, EnderecoObj origem, List<EnderecoObj> paradas) {
        ClienteHistoricoObj h = getInstance(ctx);
        h.historicoPartida = adicionar(h.historicoPartida, origem);
        if (paradas != null) {
            for (EnderecoObj parada : paradas) h.historicoDesejado = adicionar(h.historicoDesejado, parada);
        }
        h.salvar(ctx);
    }

    /** The address goes first; an older entry at the same point leaves the list. */
    private static HistoricoEndereco[] adicionar(HistoricoEndereco[] lista, EnderecoObj enderecoObj) {
        if (EnderecoUtil.ehVazio(enderecoObj)) return lista;
        HistoricoEndereco novo = EnderecoUtil.converter(enderecoObj, HistoricoEndereco.class);
        List<HistoricoEndereco> nova = new ArrayList<>();
        nova.add(novo);
        if (lista != null) {
            for (HistoricoEndereco h : lista) {
                if (nova.size() < MAX_HISTORICO && !EnderecoUtil.mesmoPonto(h.getLat(), h.getLng(), novo.getLat(), novo.getLng())) nova.add(h);
            }
        }
        return nova.toArray(new HistoricoEndereco[0]);
    }

    public HistoricoEndereco[] getHistoricoPartida() {
        return historicoPartida;
    }

    public HistoricoEndereco[] getHistoricoDesejado() {
        return historicoDesejado;
    }

    /** The recorded address at that point (origins first), or null. */
    public HistoricoEndereco getEnderecoFromLatLngObj(LatLongObj latLongObj) {
        List<HistoricoEndereco> todos = new ArrayList<>();
        if (historicoPartida != null) todos.addAll(Arrays.asList(historicoPartida));
        if (historicoDesejado != null) todos.addAll(Arrays.asList(historicoDesejado));
        for (HistoricoEndereco h : todos) {
            if (EnderecoUtil.mesmoPonto(h.getLat(), h.getLng(), latLongObj.getLat(), latLongObj.getLng())) return h;
        }
        return null;
    }

    public ListaEnderecosObj.EnderecoJson[] getFavoritos() {
        return favoritos == null ? new ListaEnderecosObj.EnderecoJson[0] : favoritos;
    }

    public void setFavoritos(ListaEnderecosObj.EnderecoJson[] favoritos) {
        this.favoritos = favoritos;
    }

    /** A recorded address (same fields as the backend's addresses). */
    public static class HistoricoEndereco extends ListaEnderecosObj.EnderecoJson {
    }
}
