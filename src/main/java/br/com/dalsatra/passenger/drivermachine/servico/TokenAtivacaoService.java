package br.com.dalsatra.passenger.drivermachine.servico;

import android.content.Context;

import br.com.dalsatra.passenger.drivermachine.obj.json.LoginObj;
import br.com.dalsatra.passenger.drivermachine.servico.core.ICallback;
import br.com.dalsatra.passenger.drivermachine.servico.core.ServicoCore;

/** Asks the backend to send a new activation code to an account awaiting activation. */
public class TokenAtivacaoService extends ServicoCore<LoginObj> {
    public TokenAtivacaoService(Context c, ICallback cb) {
        super(c, "passageiro/tokenAtivacao", LoginObj.class, cb);
    }

    public void enviar(LoginObj login) {
        enviarObj(login);
    }
}
