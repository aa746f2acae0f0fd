package br.com.dalsatra.passenger.drivermachine.obj.json;

import br.com.dalsatra.passenger.drivermachine.obj.DefaultObj;

import java.io.Serializable;

/** Login request (e-mail and password, or a Facebook token) and the server's reply. */
public class LoginObj extends DefaultObj {
    private String login;
    private String senha;
    private String fb_access_token;
    private String user_id;
    private String versao;
    private LoginJson response;

    public void setLogin(String login) {
        this.login = login;
    }

    public void setSenha(String senha) {
        this.senha = senha;
    }

    public void setFb_access_token(String fbAccessToken) {
        this.fb_access_token = fbAccessToken;
    }

    /** Same value as setFb_access_token. */
    public String getFbAccessToken() {
        return fb_access_token;
    }

    public void setUser_id(String userId) {
        this.user_id = userId;
    }

    public void setVersao(String versao) {
        this.versao = versao;
    }

    public LoginJson getResponse() {
        return response;
    }

    /** The reply's data: a message for the user and the passenger logged in. */
    public static class LoginJson implements Serializable {
        private String mensagem;
        private String cliente_id;
        private String email;

        public String getMensagem() {
            return mensagem;
        }

        public String getCliente_id() {
            return cliente_id;
        }

        public String getEmail() {
            return email;
        }
    }
}
