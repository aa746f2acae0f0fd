package br.com.dalsatra.passenger.drivermachine.obj.json;

import java.io.Serializable;

/** Current terms of use and privacy policy (HTML). */
public class ObterTermoAtualObj {

    public static class ObterTermoAtualJson implements Serializable {
        // The terms loaded last, for the terms screens to show.
        private static ObterTermoAtualJson instance;

        private String termos_uso;
        private String politica_privacidade;

        public static ObterTermoAtualJson getInstance() {
            return instance;
        }

        public static void setInstance(ObterTermoAtualJson termos) {
            instance = termos;
        }

        public String getTermos_uso() {
            return termos_uso;
        }

        public String getPolitica_privacidade() {
            return politica_privacidade;
        }
    }
}
