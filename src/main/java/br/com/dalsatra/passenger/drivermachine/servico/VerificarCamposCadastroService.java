/*
 * Posts a VerificarCamposCadastroObj to passageiro/verificarEmail through ServicoCore and reports
 * the DefaultObj reply to an ICallback.
 */
package br.com.dalsatra.passenger.drivermachine.servico;

import android.content.Context;

import br.com.dalsatra.passenger.drivermachine.obj.DefaultObj;
import br.com.dalsatra.passenger.drivermachine.obj.json.VerificarCamposCadastroObj;
import br.com.dalsatra.passenger.drivermachine.servico.core.ICallback;
import br.com.dalsatra.passenger.drivermachine.servico.core.ServicoCore;

/** Checks an e-mail: success means it is free (no account yet). */
public class VerificarCamposCadastroService extends ServicoCore<DefaultObj> {
    public VerificarCamposCadastroService(Context c, ICallback cb) {
        // A failed check reaches the callback as msgErro, taken from the reply's message.
        super(c, "passageiro/verificarEmail", DefaultObj.class, cb);
    }

    public void enviar(VerificarCamposCadastroObj obj) {
        enviarObj(obj);
    }
}
