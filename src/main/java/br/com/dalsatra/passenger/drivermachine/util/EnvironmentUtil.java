package br.com.dalsatra.passenger.drivermachine.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import br.com.dalsatra.passenger.drivermachine.PassageiroApplication;
import br.com.dalsatra.passenger.drivermachine.obj.json.EnvironmentResponseObj;
import br.com.dalsatra.passenger.drivermachine.servico.core.ICallback;
import br.com.dalsatra.passenger.drivermachine.servico.core.ServicoCore;

/**
 * The backend environment and brand chosen on the login screen (outside production): stored in
 * SharedPreferences "TXM_AMBIENTE", where Util.getURL / getAppKey read the URL and app key.
 */
public class EnvironmentUtil {
    private static final String PREFS = "TXM_AMBIENTE";
    private static final String URL = "url";
    private static final String APP_KEY = "app_key";
    private static final String BANDEIRA = "bandeira";
    private static final String INPUT_IP = "input_ip";
    private static final String INPUT_APP_KEY = "input_app_key";

    // Last list received, to name the brand of an app key.
    private static EnvironmentResponseObj.EnvironmentResponseJson[] ambientes;

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isProd(String url) {
        return url != null && url.equalsIgnoreCase(PassageiroApplication.getUrlProducao());
    }

    public static boolean permiteAlterarAmbiente(Context ctx) {
        return !isProd(Util.getPropertiesURL(ctx));
    }

    /**
     * Name of the current backend: the listed environment's name for its URL; else "local" for
     * this machine or an IP, else the host's first label.
     */
    public static String getBackendUrlPrefix(Context ctx) {
        String url = Util.getURL(ctx);
        if (ambientes != null) {
            for (EnvironmentResponseObj.EnvironmentResponseJson ambiente : ambientes) {
                if (url.equalsIgnoreCase(ambiente.getUrl()) && !Util.ehVazio(ambiente.getNome())) {
                    return ambiente.getNome();
                }
            }
        }
        String host = Uri.parse(url).getHost();
        if (Util.ehVazio(host) || host.equalsIgnoreCase("localhost") || host.matches("[0-9.]+") || host.contains(":")) {
            return "local";
        }
        return host.split("\\.")[0];
    }

    /** Name of the brand chosen for the current environment, or null. */
    public static String getEnvironmentBandeira(Context ctx) {
        return prefs(ctx).getString(BANDEIRA, null);
    }

    /** Name of the brand whose app key is the current one in the last list; else the key itself. */
    public static String getBandeiraPelaAppKey(Context ctx) {
        String chave = Util.getAppKey(ctx);
        if (ambientes != null) {
            for (EnvironmentResponseObj.EnvironmentResponseJson ambiente : ambientes) {
                for (EnvironmentResponseObj.EnvironmentBandeira b : ambiente.getBandeiras()) {
                    if (chave.equalsIgnoreCase(b.getAppkey()) && !Util.ehVazio(b.getNome())) {
                        return b.getNome();
                    }
                }
            }
        }
        return chave;
    }

    public static void loadEnvironmentsList(Context ctx, ICallback callback) {
        new ServicoCore<>(ctx, "ambientes", EnvironmentResponseObj.class, (msgErro, resposta) -> {
            EnvironmentResponseObj obj = (EnvironmentResponseObj) resposta;
            if (obj != null && obj.isSuccess()) {
                ambientes = obj.getResponse();
            }
            callback.callback(msgErro, resposta);
        }).enviarObj(new Object());
    }

    public static void setEnvironment(Context ctx, String url, EnvironmentResponseObj.EnvironmentBandeira bandeira) {
        prefs(ctx).edit()
                .putString(URL, url)
                .putString(APP_KEY, bandeira.getAppkey())
                .putString(BANDEIRA, bandeira.getNome())
                .commit();
    }

    public static String loadSavedInputIP(Context ctx) {
        return prefs(ctx).getString(INPUT_IP, null);
    }

    public static String loadSavedInputAppKey(Context ctx) {
        return prefs(ctx).getString(INPUT_APP_KEY, null);
    }

    /** Keeps the current URL and app key as the manual inputs offered next time. */
    public static void saveInputIpAndAppKey(Context ctx) {
        prefs(ctx).edit()
                .putString(INPUT_IP, Util.getURL(ctx))
                .putString(INPUT_APP_KEY, Util.getAppKey(ctx))
                .commit();
    }
}
