/*
 * Backend reply listing environments, each with a name, a base URL and its brands, and each brand
 * carries a name and an app key. Any array the reply leaves out stays null.
 */
package br.com.dalsatra.passenger.drivermachine.obj.json;

import br.com.dalsatra.passenger.drivermachine.obj.DefaultObj;

import java.io.Serializable;

/** The backend environments a tester may switch to, each with its brands. */
public class EnvironmentResponseObj extends DefaultObj {
    private EnvironmentResponseJson[] response;

    public EnvironmentResponseJson[] getResponse() {
        return response;
    }

    public static class EnvironmentResponseJson implements Serializable {
        private String nome;
        private String url;
        private EnvironmentBandeira[] bandeiras;

        public String getNome() {
            return nome;
        }

        public String getUrl() {
            return url;
        }

        public EnvironmentBandeira[] getBandeiras() {
            return bandeiras;
        }
    }

    /** A brand of an environment: its name and app key. */
    public static class EnvironmentBandeira implements Serializable {
        private String nome;
        private String appkey;

        /**
         * Builds a brand from its app key alone, so nome stays null.
         */
        public EnvironmentBandeira(String appkey) {
            this.appkey = appkey;
        }

        public String getNome() {
            return nome;
        }

        public String getAppkey() {
            return appkey;
        }
    }
}
