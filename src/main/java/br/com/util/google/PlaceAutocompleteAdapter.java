package br.com.util.google;

import br.com.dalsatra.passenger.drivermachine.obj.json.ListaEnderecosObj;

/** Holder of the place search's result type. */
public class PlaceAutocompleteAdapter {

    /** A place found by the search: its name, the rest of its address, and its full description. */
    public static class PlaceAutocomplete {
        public final String description, secondary_text;
        private final String mainText, apelido;

        public PlaceAutocomplete(ListaEnderecosObj.EnderecoJson lugar) {
            this.description = lugar.getDescricao();
            this.mainText = lugar.getPrimeiraLinha();
            this.secondary_text = lugar.getSegundaLinha();
            this.apelido = lugar.getApelido();
        }

        public String getMainText() {
            return mainText;
        }

        public String getApelido() {
            return apelido;
        }
    }
}
