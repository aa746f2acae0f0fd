/*
 * Holds a push's data as strings, filled by Gson from the FCM data map;
 * TxmFirebaseMessagingService compares pushType against the constants here.
 */
package br.com.dalsatra.passenger.drivermachine.obj.GCM;

import java.io.Serializable;

/** The data of a push (FCM data map, keys = field names). */
public class PushPayloadObj implements Serializable {
    /**
     * These pushType values each have their own handler; any other value goes to
     * notificationFromGCMArrived.
     */
    public static final String VALOR_SOLICITACAO_PROGRAMADA = "214";
    public static final String LOGOUT = "230";
    public static final String PEDIDO_LOG_CORRIDA = "231";
    public static final String PING = "232";

    private String pushType;
    private String solicitacaoId;
    private String mensagemNaoLidas;
    private String message;
    private String tipoEvento;

    public String getPushType() {
        return pushType;
    }

    public String getSolicitacaoId() {
        return solicitacaoId;
    }

    public String getMensagemNaoLidas() {
        return mensagemNaoLidas;
    }

    public String getMessage() {
        return message;
    }

    public String getTipoEvento() {
        return tipoEvento;
    }
}
