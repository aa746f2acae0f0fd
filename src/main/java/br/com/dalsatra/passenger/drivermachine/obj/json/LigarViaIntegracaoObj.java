package br.com.dalsatra.passenger.drivermachine.obj.json;

import java.io.Serializable;

/** Request of a call by integration: the backend puts the ride's driver through to the passenger. */
public class LigarViaIntegracaoObj implements Serializable {
    private String solicitacaoId;

    public void setSolicitacaoId(String solicitacaoId) {
        this.solicitacaoId = solicitacaoId;
    }
}
