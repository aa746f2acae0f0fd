package br.com.dalsatra.passenger.drivermachine;

import android.app.Application;

import br.com.dalsatra.passenger.drivermachine.util.RefreshDataUtil;
import br.com.dalsatra.passenger.drivermachine.util.Util;

import com.facebook.FacebookSdk;

/** The app's start: initialises the Facebook SDK, creates the default notification channel and loads the client config of the current app key. */
public class PassageiroApplication extends Application {

    private static PassageiroApplication instancia;

    @Override
    public void onCreate() {
        super.onCreate();
        instancia = this;
        FacebookSdk.sdkInitialize(this);
        Util.criarCanal(this, Util.CANAL_PADRAO);
        RefreshDataUtil.refreshConfigData(this, false, null);
    }

    /** The production backend's URL: the settings' url_producao. */
    protected String urlProducao() {
        return Util.getPropriedade(this, "url_producao");
    }

    public static String getUrlProducao() {
        return instancia.urlProducao();
    }
}
