/*
 * Posts a LoginObj to passageiro/login while a progress dialog is on screen. The public
 * constructor builds the dialog and hands it to the private one, which wraps the caller's callback
 * so the dialog is closed before any result is delivered.
 */
package br.com.dalsatra.passenger.drivermachine.servico;

import android.app.ProgressDialog;
import android.content.Context;

import br.com.dalsatra.passenger.drivermachine.R;
import br.com.dalsatra.passenger.drivermachine.obj.json.LoginObj;
import br.com.dalsatra.passenger.drivermachine.servico.core.ICallback2;
import br.com.dalsatra.passenger.drivermachine.servico.core.ServicoCore;
import br.com.dalsatra.passenger.drivermachine.util.Util;

/** Logs the passenger in (e-mail and password, or Facebook token), showing its progress meanwhile. */
public class LoginPassageiroService extends ServicoCore<LoginObj> {
    private final ProgressDialog progresso;

    public LoginPassageiroService(Context c, ICallback2 cb) {
        this(c, cb, Util.getProgressDialog(c));
    }

    private LoginPassageiroService(Context c, ICallback2 cb, ProgressDialog pd) {
        // The wrapper runs for success, server error and connection failure alike, so the dialog
        // never stays open after a reply.
        super(c, "passageiro/login", LoginObj.class, (msgErro, resposta, erroConexao) -> {
            if (pd.isShowing()) pd.dismiss();
            cb.callback(msgErro, resposta, erroConexao);
        });
        progresso = pd;
        progresso.setMessage(c.getString(R.string.login_entrando));
    }

    public void enviar(LoginObj login) {
        // Shown before the request starts; the wrapped callback or hideProgress closes it.
        progresso.show();
        enviarObj(login);
    }

    public void hideProgress() {
        if (progresso.isShowing()) progresso.dismiss();
    }
}
