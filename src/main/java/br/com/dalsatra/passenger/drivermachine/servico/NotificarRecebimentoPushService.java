/*
 * Reports to push/ping that a ping push was received, sending a RetornarPingObj that carries the
 * push id and reading the reply back into the same class.
 */
package br.com.dalsatra.passenger.drivermachine.servico;

import android.content.Context;

import br.com.dalsatra.passenger.drivermachine.obj.DefaultObj;
import br.com.dalsatra.passenger.drivermachine.servico.core.ICallback;
import br.com.dalsatra.passenger.drivermachine.servico.core.ServicoCore;

/** Tells the backend a ping push arrived (push/ping). */
public class NotificarRecebimentoPushService extends ServicoCore<NotificarRecebimentoPushService.RetornarPingObj> {
    public NotificarRecebimentoPushService(Context c, ICallback cb) {
        // Request and reply share one class, so the reply is parsed as RetornarPingObj and its
        // success flag comes from DefaultObj.
        super(c, "push/ping", RetornarPingObj.class, cb);
    }

    public void enviar(RetornarPingObj o) {
        enviarObj(o);
    }

    /** Request and reply: the push's id. */
    public static class RetornarPingObj extends DefaultObj {
        /**
         * Sent under the field name pushId, since ServicoCore serialises with Gson.
         */
        private String pushId;

        public void setPushId(String pushId) {
            this.pushId = pushId;
        }
    }
}
