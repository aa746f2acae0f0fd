/*
 * Write-only request body: the caller sets the user, the client, the ride and the log content, and
 * the object is sent by its field names; any field left unset stays null.
 */
package br.com.dalsatra.passenger.drivermachine.obj.json;

import java.io.Serializable;

/** Request of corrida/log: uploads a ride's log file. */
public class LogCorridaObj implements Serializable {
    private String userId;
    private String clienteId;
    private String solicitacaoId;
    private String logCorrida;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setClienteId(String clienteId) {
        this.clienteId = clienteId;
    }

    public void setSolicitacaoId(String solicitacaoId) {
        this.solicitacaoId = solicitacaoId;
    }

    public void setLogCorrida(String logCorrida) {
        this.logCorrida = logCorrida;
    }
}
