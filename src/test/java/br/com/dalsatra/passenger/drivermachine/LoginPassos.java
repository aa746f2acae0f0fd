/*
 * Shared steps for the login tests, each driving LoginActivity through its views and then idling
 * the main looper so clicks and fragment changes take effect. iniciarApp must run first in each
 * test: it stops the Facebook SDK's background work, resets static state and waits for the client
 * config. Other tests then open screens, type, click, and read results through proxima and
 * mensagem.
 */
package br.com.dalsatra.passenger.drivermachine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import br.com.dalsatra.passenger.drivermachine.obj.shared.ClienteSetupObj;

import com.facebook.FacebookSdk;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

/** Login test steps (with @LazyApplication ON the app starts after the stand-in). */
final class LoginPassos {
    private LoginPassos() {
    }

    /** Starts the app, whose start loads the client config from the stand-in, and waits for it. */
    static Application iniciarApp() throws Exception {
        // A no-op executor keeps the Facebook SDK's background tasks from running.
        FacebookSdk.setExecutor(tarefa -> { });
        Field email = LoginEmailFragment.class.getDeclaredField("email");
        email.setAccessible(true);
        // The field is static, so without this reset an email typed in one test would carry into
        // the next.
        email.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        // A non-null exibir_cadastro_passageiro shows that the client config fetched at app start
        // has been saved.
        Espera.ate(() -> ClienteSetupObj.carregar(app).getExibir_cadastro_passageiro() != null);
        return app;
    }

    static LoginActivity abrirLogin(Application app) {
        // Clearing the first-time flag skips the welcome fragment, so the email step is shown at
        // once.
        ClienteSetupObj.carregar(app).setPrimeiraVez(false);
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void continuarComEmail(Activity a, String email) {
        // Idling first finishes any pending fragment change, so edtEmail belongs to the current
        // step.
        idle();
        ((TextView) a.findViewById(R.id.edtEmail)).setText(email);
        a.findViewById(R.id.btnContinuar).performClick();
        idle();
    }

    static void irParaSenha(Activity a, String email) {
        continuarComEmail(a, email);
        Espera.ate(() -> a.findViewById(R.id.btnLogin) != null);
    }

    static void entrar(Activity a, String senha) {
        ((TextView) a.findViewById(R.id.edtSenha)).setText(senha);
        a.findViewById(R.id.btnLogin).performClick();
        idle();
    }

    static Intent proxima(Activity a) {
        Intent[] it = {null};
        // The one-element array lets the lambda keep the intent it consumed, since
        // getNextStartedActivity removes it from the queue.
        Espera.ate(() -> (it[0] = shadowOf(a).getNextStartedActivity()) != null);
        return it[0];
    }

    /** Message of the last notice shown (Util.showMessageAviso), or null. */
    static String mensagem() {
        // Dialogs are kept in the order shown, so scanning backward finds the newest.
        // ProgressDialog is skipped because it extends AlertDialog, and androidx dialogs never
        // match the android.app type.
        List<Dialog> dialogos = ShadowDialog.getShownDialogs();
        for (int i = dialogos.size() - 1; i >= 0; i--) {
            Dialog d = dialogos.get(i);
            if (d instanceof AlertDialog && !(d instanceof ProgressDialog)) {
                return shadowOf((AlertDialog) d).getMessage().toString();
            }
        }
        return null;
    }
}
