/*
 * Coupon redemption: the setters fill the request, and the reply's coupon says which payment types
 * it covers, matched by type code.
 */
package br.com.dalsatra.passenger.drivermachine.obj.json;

import br.com.dalsatra.passenger.drivermachine.obj.DefaultObj;

import java.io.Serializable;

/** Coupon redemption: the request (user and code) and the reply (the coupon found). */
public class ResgatarCupomObj extends DefaultObj {
    private String user_id;
    private String codigoCupom;
    private ResgatarCupomJson response;

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setCodigoCupom(String codigoCupom) {
        this.codigoCupom = codigoCupom;
    }

    public ResgatarCupomJson getResponse() {
        return response;
    }

    /** A redeemed coupon: its code and the payment types it covers. */
    public static class ResgatarCupomJson implements Serializable {
        private String codigo;
        private TipoPagamentoObj[] tipos_pagamento;

        public String getCodigo() {
            return codigo;
        }

        public TipoPagamentoObj[] getTipos_pagamento() {
            // A missing list reads as empty, so callers and the loop below need no null check.
            return tipos_pagamento == null ? new TipoPagamentoObj[0] : tipos_pagamento;
        }

        public boolean possuiTipoPagamento(TipoPagamentoObj tipoPagamento) {
            for (TipoPagamentoObj t : getTipos_pagamento()) {
                // Types match by their tipo string, so a coupon listing CARTAO_APP and VOUCHER
                // matches an argument whose tipo is VOUCHER on the second pass; a null argument
                // matches nothing.
                if (tipoPagamento != null && t.isTipo(tipoPagamento.getTipo())) {
                    return true;
                }
            }
            return false;
        }
    }
}
