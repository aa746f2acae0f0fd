/*
 * Keeps the passenger's payment choice between runs, and each setter writes the whole object back
 * at once. carregar reads the stored copy through SharedObj and attaches the application context.
 * The private salvar uses that context, so every setter depends on the object having come from
 * carregar. Getters only read the fields, and nothing is stored until a setter runs.
 */
package br.com.dalsatra.passenger.drivermachine.obj.shared;

import android.content.Context;

import br.com.dalsatra.passenger.drivermachine.obj.json.ResgatarCupomObj;
import br.com.dalsatra.passenger.drivermachine.obj.json.TipoPagamentoObj;

/** The chosen payment: type, card, voucher details and coupon. Each setter saves at once. */
public class FormaPagamentoSetupObj extends SharedObj {
    /**
     * Transient, so it stays out of the stored JSON and must be attached again on each carregar.
     * The application context is kept rather than the caller's, so the object does not hold on to
     * the calling screen.
     */
    private transient Context context;

    // An empty type until one is chosen.
    private TipoPagamentoObj tipoPagamento = new TipoPagamentoObj();
    /**
     * Stays null until a card is chosen; the coupon and the voucher fields below start null in the
     * same way.
     */
    private ClienteCartoesObj.CartaoObj cartao;
    private ResgatarCupomObj.ResgatarCupomJson cupom;
    private String serie;
    private String numero;
    private String bandeira_voucher_id;
    private String bandeira_name;

    public static FormaPagamentoSetupObj carregar(Context context) {
        FormaPagamentoSetupObj obj = carregar(context, FormaPagamentoSetupObj.class);
        obj.context = context.getApplicationContext();
        return obj;
    }

    /**
     * Goes through the context set by carregar; on an object built any other way this context is
     * null.
     */
    private void salvar() {
        salvar(context);
    }

    public TipoPagamentoObj getTipoPagamento() {
        return tipoPagamento;
    }

    public void setTipoPagamento(TipoPagamentoObj tipoPagamento) {
        this.tipoPagamento = tipoPagamento;
        salvar();
    }

    public ClienteCartoesObj.CartaoObj getCartao() {
        return cartao;
    }

    public void setCartaoObj(ClienteCartoesObj.CartaoObj cartao) {
        this.cartao = cartao;
        salvar();
    }

    public ResgatarCupomObj.ResgatarCupomJson getCupom() {
        return cupom;
    }

    public void setCupom(ResgatarCupomObj.ResgatarCupomJson cupom) {
        this.cupom = cupom;
        salvar();
    }

    public String getSerie() {
        return serie;
    }

    public void setSerie(String serie) {
        this.serie = serie;
        salvar();
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
        salvar();
    }

    public String getBandeira_voucher_id() {
        return bandeira_voucher_id;
    }

    public void setBandeira_voucher_id(String bandeira_voucher_id) {
        this.bandeira_voucher_id = bandeira_voucher_id;
        salvar();
    }

    public void setBandeira_name(String bandeira_name) {
        this.bandeira_name = bandeira_name;
        salvar();
    }
}
