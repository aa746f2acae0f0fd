/*
 * Thin wrapper over ServicoCore that posts a LigarViaIntegracaoObj to corrida/ligar and reports
 * the outcome through an ICallback.
 */
package br.com.dalsatra.passenger.drivermachine.servico;

import android.content.Context;

import br.com.dalsatra.passenger.drivermachine.obj.DefaultObj;
import br.com.dalsatra.passenger.drivermachine.obj.json.LigarViaIntegracaoObj;
import br.com.dalsatra.passenger.drivermachine.servico.core.ICallback;
import br.com.dalsatra.passenger.drivermachine.servico.core.ServicoCore;

/** Asks the backend to call the passenger and connect the ride's driver. */
public class LigarViaIntegracaoService extends ServicoCore<DefaultObj> {
    public LigarViaIntegracaoService(Context context, ICallback callback) {
        // The reply is parsed as DefaultObj, so an unsuccessful reply reaches the callback with
        // the server's message as msgErro.
        super(context, "corrida/ligar", DefaultObj.class, callback);
    }

    public void enviar(LigarViaIntegracaoObj obj) {
        enviarObj(obj);
    }
}
