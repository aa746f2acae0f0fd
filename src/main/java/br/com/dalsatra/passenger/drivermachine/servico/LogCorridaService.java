/*
 * Thin wrapper over ServicoCore that posts a LogCorridaObj to corrida/log and reports the outcome
 * to an ICallback.
 */
package br.com.dalsatra.passenger.drivermachine.servico;

import android.content.Context;

import br.com.dalsatra.passenger.drivermachine.obj.DefaultObj;
import br.com.dalsatra.passenger.drivermachine.obj.json.LogCorridaObj;
import br.com.dalsatra.passenger.drivermachine.servico.core.ICallback;
import br.com.dalsatra.passenger.drivermachine.servico.core.ServicoCore;

/** Uploads a ride's log (corrida/log). */
public class LogCorridaService extends ServicoCore<DefaultObj> {
    public LogCorridaService(Context c, ICallback cb) {
        // A DefaultObj reply lets ServicoCore turn an unsuccessful answer into msgErro.
        super(c, "corrida/log", DefaultObj.class, cb);
    }

    public void enviar(LogCorridaObj o) {
        enviarObj(o);
    }
}
