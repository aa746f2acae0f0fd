package br.com.dalsatra.passenger.drivermachine.obj.json;

import java.io.Serializable;

/** A payment type of the client config (also the types a coupon covers). */
public class TipoPagamentoObj implements Serializable {
    public static final String CARTAO_APP = "CARTAO_APP";
    public static final String VOUCHER = "VOUCHER";

    // "" until a type is chosen, so it matches no configured type.
    private String tipo = "";
    private String nome;
    private String urlIcone;
    private Desconto[] descontos;

    public boolean isTipo(String tipo) {
        return tipo != null && tipo.equals(this.tipo);
    }

    public String getTipo() {
        return tipo;
    }

    public String getNome() {
        return nome;
    }

    public String getUrlIcone() {
        return urlIcone;
    }

    /** The discount with the highest percentage, or null when there is none. */
    public Desconto getMaiorDesconto() {
        Desconto maior = null;
        if (descontos != null) {
            for (Desconto d : descontos) {
                if (d != null && d.percDesconto != null && (maior == null || d.percDesconto > maior.percDesconto)) {
                    maior = d;
                }
            }
        }
        return maior;
    }

    public static class Desconto implements Serializable {
        private Double percDesconto;

        public Double getPercDesconto() {
            return percDesconto;
        }
    }
}
