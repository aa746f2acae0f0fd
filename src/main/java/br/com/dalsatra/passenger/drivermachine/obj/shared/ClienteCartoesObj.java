/*
 * The passenger's card list, stored through SharedObj: getInstance loads it, and adicionarCartao
 * appends a card and saves. Cards are compared by operadora, ultimos_digitos and urlIcone, and
 * hashCode is built from the same three fields.
 */
package br.com.dalsatra.passenger.drivermachine.obj.shared;

import android.content.Context;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

/** The passenger's saved cards. */
public class ClienteCartoesObj extends SharedObj {
    private CartaoObj[] cartoes;

    public static ClienteCartoesObj getInstance(Context context) {
        return carregar(context, ClienteCartoesObj.class);
    }

    public CartaoObj[] getCartoes() {
        return cartoes;
    }

    /** Adds the card (once) and saves the list. */
    public void adicionarCartao(Context context, CartaoObj cartao) {
        // A null list counts as empty, so the first card yields a one-element array.
        CartaoObj[] atuais = cartoes == null ? new CartaoObj[0] : cartoes;
        // The duplicate test uses equals, so all three fields must match: a card built with the
        // constructor has a null urlIcone, so it is added again beside a stored copy of the same
        // card that has an icon.
        if (!Arrays.asList(atuais).contains(cartao)) {
            cartoes = Arrays.copyOf(atuais, atuais.length + 1);
            cartoes[atuais.length] = cartao;
            // Saved only when the list changed.
            salvar(context);
        }
    }

    public static class CartaoObj implements Serializable {
        private String operadora;
        private String ultimos_digitos;
        private String urlIcone;

        public CartaoObj(String operadora, String ultimos_digitos) {
            this.operadora = operadora;
            this.ultimos_digitos = ultimos_digitos;
        }

        public String getOperadora() {
            return operadora;
        }

        public String getUltimos_digitos() {
            return ultimos_digitos;
        }

        public String getUrlIcone() {
            return urlIcone;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof CartaoObj)) return false;
            CartaoObj c = (CartaoObj) o;
            return Objects.equals(operadora, c.operadora) && Objects.equals(ultimos_digitos, c.ultimos_digitos) && Objects.equals(urlIcone, c.urlIcone);
        }

        @Override
        public int hashCode() {
            return Objects.hash(operadora, ultimos_digitos, urlIcone);
        }
    }
}
