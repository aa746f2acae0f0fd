package br.com.dalsatra.passenger.drivermachine.obj.json;

import br.com.dalsatra.passenger.drivermachine.obj.DefaultObj;
import br.com.dalsatra.passenger.drivermachine.util.EnderecoUtil;

import java.io.Serializable;

/** Backend reply holding a list of addresses: the passenger's favourites, or places found. */
public class ListaEnderecosObj extends DefaultObj {
    private EnderecoJson[] response;

    public EnderecoJson[] getResponse() {
        return response;
    }

    /** An address as the backend sends it (same field names as EnderecoObj). */
    public static class EnderecoJson implements Serializable {
        private String endereco, bairro, cidade, estado, apelido;
        private double lat, lng;

        public String getEndereco() {
            return endereco;
        }

        public String getBairro() {
            return bairro;
        }

        public String getCidade() {
            return cidade;
        }

        public String getEstado() {
            return estado;
        }

        public String getApelido() {
            return apelido;
        }

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }

        private boolean temApelido() {
            return apelido != null && !apelido.trim().isEmpty();
        }

        /** The apelido when there is one, else the street. */
        public String getPrimeiraLinha() {
            return temApelido() ? apelido : endereco;
        }

        /** What the first line leaves out: the street (under an apelido), district and city. */
        public String getSegundaLinha() {
            return EnderecoUtil.juntar(temApelido() ? endereco : null, bairro, cidade);
        }

        /** Full text of the address, as searched and geocoded. */
        public String getDescricao() {
            return EnderecoUtil.juntar(apelido, endereco, bairro, cidade, estado);
        }
    }
}
