package br.com.dalsatra.passenger.drivermachine.obj.json;

import java.io.Serializable;

/** Asks whether an e-mail is still free for registration. */
public class VerificarCamposCadastroObj implements Serializable {
    private String email;

    public void setEmail(String email) {
        this.email = email;
    }
}
