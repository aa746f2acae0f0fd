package br.com.dalsatra.passenger.drivermachine;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.dalsatra.passenger.drivermachine.obj.shared.ClienteSetupObj;

import com.facebook.FacebookSdk;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Not a test: the README's way to start the app under Robolectric, its Android host here, with the
 * backend stand-in running. It brings up the launcher (LoginActivity) and prints what it shows.
 * Run alone: mvn -q test -Dtest=IniciarApp (the normal test run leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON) // the app (and its config load) starts after the stand-in
public class IniciarApp {
    @Rule
    public Espera.Backend backend = new Espera.Backend();

    @Test
    public void iniciar() {
        FacebookSdk.setExecutor(task -> { });
        LoginActivity tela = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Espera.ate(() -> ClienteSetupObj.carregar(tela).getExibir_cadastro_passageiro() != null);
        System.out.println("== " + tela.getClass().getSimpleName() + " ==");
        imprimir(tela.getWindow().getDecorView(), "");
    }

    private static void imprimir(View v, String recuo) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(recuo + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                imprimir(((ViewGroup) v).getChildAt(i), recuo + "  ");
            }
        }
    }
}
