package br.com.dalsatra.passenger.drivermachine.obj.shared;

import android.content.Context;

import br.com.dalsatra.passenger.drivermachine.obj.telas.EnderecoObj;

import java.util.ArrayList;

/** The ride being set up: the origin and the stops, the last stop being the destination. */
public class NovaSolicitacaoSetupObj extends SharedObj {
    private EnderecoObj enderecoOrigem = novaOrigem();
    private ArrayList<EnderecoObj> listaParadas = new ArrayList<>();

    public static NovaSolicitacaoSetupObj carregar(Context c) {
        return carregar(c, NovaSolicitacaoSetupObj.class);
    }

    /** An empty address in the origin's role. */
    public static EnderecoObj novaOrigem() {
        EnderecoObj origem = new EnderecoObj();
        origem.setTipoEnderecoOrigem();
        return origem;
    }

    public EnderecoObj getEnderecoOrigem() {
        return enderecoOrigem;
    }

    public void setEnderecoOrigem(EnderecoObj enderecoOrigem) {
        this.enderecoOrigem = enderecoOrigem;
    }

    /** The live list: changes made to it are kept by the next salvar. */
    public ArrayList<EnderecoObj> getListaParadas() {
        return listaParadas;
    }

    public void addParada(Context c, EnderecoObj parada) {
        listaParadas.add(parada);
        salvar(c);
    }

    public void limparParadas(Context c) {
        listaParadas.clear();
        salvar(c);
    }
}
