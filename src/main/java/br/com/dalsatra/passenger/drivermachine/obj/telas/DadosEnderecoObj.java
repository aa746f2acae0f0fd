/*
 * Wraps one address for a suggestion row. A fill method keeps a reference to the given address,
 * not a copy, and the two line getters read from it. The favourite and recent flags are set by the
 * caller and are not derived from the address.
 */
package br.com.dalsatra.passenger.drivermachine.obj.telas;

import br.com.dalsatra.passenger.drivermachine.obj.json.ListaEnderecosObj;
import br.com.dalsatra.passenger.drivermachine.obj.shared.ClienteHistoricoObj;

import java.io.Serializable;

/** An address offered in a suggestion list (a favourite or a recent one) and how it shows. */
public class DadosEnderecoObj implements Serializable {
    private ListaEnderecosObj.EnderecoJson enderecoCompleto;
    private boolean favorito, recente;

    public void preencherFromEnderecoJson(ListaEnderecosObj.EnderecoJson enderecoJson) {
        this.enderecoCompleto = enderecoJson;
    }

    /**
     * A history entry is kept as its base type, so rows from history and from favourites read the
     * same way.
     */
    public void preencherFromHistoricoObj(ClienteHistoricoObj.HistoricoEndereco historicoEndereco) {
        this.enderecoCompleto = historicoEndereco;
    }

    public ListaEnderecosObj.EnderecoJson getEnderecoCompleto() {
        return enderecoCompleto;
    }

    /**
     * Needs one of the fill methods to run first, since enderecoCompleto starts null.
     */
    public String getPrimeiraLinha() {
        return enderecoCompleto.getPrimeiraLinha();
    }

    public String getSegundaLinha() {
        return enderecoCompleto.getSegundaLinha();
    }

    public boolean isFavorito() {
        return favorito;
    }

    public void setFavorito(boolean favorito) {
        this.favorito = favorito;
    }

    public boolean isRecente() {
        return recente;
    }

    public void setRecente(boolean recente) {
        this.recente = recente;
    }
}
