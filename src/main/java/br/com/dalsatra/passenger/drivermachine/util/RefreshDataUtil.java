package br.com.dalsatra.passenger.drivermachine.util;

import android.app.ProgressDialog;
import android.content.Context;

import br.com.dalsatra.passenger.drivermachine.obj.DefaultObj;
import br.com.dalsatra.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.dalsatra.passenger.drivermachine.servico.core.ServicoCore;

/** Reloads data the app keeps from the backend. */
public class RefreshDataUtil {

    /**
     * Loads the client config of the current app key into ClienteSetupObj and calls back with
     * whether it worked. A reply for an app key no longer current (the environment changed
     * meanwhile) is dropped.
     */
    public static void refreshConfigData(Context ctx, boolean exibirProgresso, IDoubleCallback<String, Boolean> callback) {
        final ProgressDialog pd = exibirProgresso ? Util.getProgressDialog(ctx) : null;
        if (pd != null) pd.show();
        final String appKey = Util.getAppKey(ctx);

        new ServicoCore<>(ctx, "passageiro/config", ConfigResposta.class, (msgErro, resposta) -> {
            if (pd != null && pd.isShowing()) pd.dismiss();
            ConfigResposta config = (ConfigResposta) resposta;
            boolean ok = config != null && config.isSuccess() && config.response != null
                    && appKey.equals(Util.getAppKey(ctx));
            if (ok) {
                ClienteSetupObj cliObj = ClienteSetupObj.carregar(ctx);
                cliObj.setConfig(config.response);
                cliObj.salvar(ctx);
            }
            if (callback != null) callback.callback(msgErro, ok);
        }).enviarObj(new Object());
    }

    private static class ConfigResposta extends DefaultObj {
        private ClienteSetupObj.ConfigCliente response;
    }
}
