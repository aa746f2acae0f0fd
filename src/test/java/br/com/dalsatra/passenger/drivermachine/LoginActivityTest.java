/*
 * Covers LoginActivity's two-step login: a welcome fragment on first run, an email step, and a
 * password step, with every service call going to the backend stub. Most tests open the screen
 * through LoginPassos.abrirLogin, which clears the first-time flag. They then check the next
 * started activity, the latest notice from LoginPassos.mensagem, and the ClienteSetupObj saved
 * after login. Two tests cover timing: a login reply that arrives after going back to the email
 * step, and a pause while the progress dialog is showing.
 */
package br.com.dalsatra.passenger.drivermachine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import br.com.dalsatra.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.dalsatra.passenger.drivermachine.passageiro.CadastroActivity;
import br.com.dalsatra.passenger.drivermachine.passageiro.EsqueceuSenhaActivity;
import br.com.dalsatra.passenger.drivermachine.passageiro.MainPassageiroActivity;
import br.com.dalsatra.passenger.drivermachine.servico.core.ServicoCore;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import stub.BackendStub;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LoginActivityTest {
    @Rule
    public Espera.Backend backend = new Espera.Backend();
    private Application app;

    @Before
    public void iniciar() throws Exception {
        app = LoginPassos.iniciarApp();
    }

    @Test
    public void primeiraExecucaoBoasVindasDepoisEmailEVoltar() {
        // Built directly, not through abrirLogin, so the fresh config's first-time flag is still
        // set and the welcome fragment shows.
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View boasVindas = a.findViewById(R.id.fragmentBoasVindas);
        assertEquals(View.VISIBLE, boasVindas.getVisibility());
        a.findViewById(R.id.btnComecar).performClick();
        assertEquals(View.GONE, boasVindas.getVisibility());

        LoginPassos.irParaSenha(a, "ana@teste.com");
        // The modal's back arrow returns from the password step to the email field.
        a.findViewById(R.id.layVoltarModalBtn).performClick();
        LoginPassos.idle();
        assertNotNull(a.findViewById(R.id.edtEmail));
        // From the email step, back shows the welcome again; a second back finishes the activity.
        a.onBackPressed();
        LoginPassos.idle();
        assertEquals(View.VISIBLE, boasVindas.getVisibility());
        a.onBackPressed();
        assertTrue(a.isFinishing());

        // On the next build the welcome layout is not inflated at all (btnComecar is null), so the
        // first run cleared the first-time flag.
        LoginActivity depois = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNull(depois.findViewById(R.id.btnComecar));
        assertNotNull(depois.findViewById(R.id.edtEmail));
    }

    @Test
    public void passoDoEmail() throws Exception {
        LoginActivity a = LoginPassos.abrirLogin(app);
        // Neither the blank nor the malformed email may reach the server; the recebidos check
        // below proves no verificarEmail request was sent.
        LoginPassos.continuarComEmail(a, "");
        LoginPassos.continuarComEmail(a, "nova@");
        assertEquals(app.getString(R.string.emailInvalido), ((TextView) a.findViewById(R.id.txtError)).getText().toString());
        assertTrue(backend.stub.recebidos("api/passageiro/verificarEmail").isEmpty());

        // With the stub stopped, verification fails and the connection-error notice arrives
        // asynchronously, hence the wait.
        backend.stub.stop();
        LoginPassos.continuarComEmail(a, "nova@teste.com");
        Espera.ate(() -> LoginPassos.mensagem() != null);
        assertEquals(app.getString(R.string.mensagem_erros_conexao), LoginPassos.mensagem());

        backend.stub = BackendStub.start();
        // Continuar retries with the email still in the field. An address unknown to the stub
        // opens CadastroActivity with that email prefilled.
        a.findViewById(R.id.btnContinuar).performClick();
        Intent it = LoginPassos.proxima(a);
        assertEquals(CadastroActivity.class.getName(), it.getComponent().getClassName());
        CadastroActivity cadastro = Robolectric.buildActivity(CadastroActivity.class, it).setup().get();
        assertEquals("nova@teste.com", ((TextView) cadastro.findViewById(R.id.edtEmail)).getText().toString());
    }

    @Test
    public void passoDaSenha() {
        LoginActivity a = LoginPassos.abrirLogin(app);
        LoginPassos.irParaSenha(a, "ana@teste.com");
        LoginPassos.entrar(a, "");
        // Read without waiting: an empty password is rejected locally, before any request.
        assertEquals(app.getString(R.string.camposObrigatorios), LoginPassos.mensagem());
        LoginPassos.entrar(a, "errada");
        // A wrong password needs a round trip, so this waits for that exact notice instead of
        // reading the latest one at once.
        Espera.ate(() -> app.getString(R.string.senhaInvalida).equals(LoginPassos.mensagem()));

        LoginPassos.entrar(a, "senha123");
        assertEquals(MainPassageiroActivity.class.getName(), LoginPassos.proxima(a).getComponent().getClassName());
        ClienteSetupObj cli = ClienteSetupObj.carregar(app);
        assertTrue(cli.getLogado());
        assertEquals("ana@teste.com", cli.getEmail());
        // The password is saved on login; the next login screen prefills it, as the check on b
        // shows.
        assertEquals("senha123", cli.getSenha());
        assertEquals("1", cli.getClienteID());

        LoginActivity b = LoginPassos.abrirLogin(app);
        LoginPassos.irParaSenha(b, "ana@teste.com");
        assertEquals("senha123", ((TextView) b.findViewById(R.id.edtSenha)).getText().toString());
        // Forgot-password finishes the login screen and opens EsqueceuSenhaActivity.
        b.findViewById(R.id.btnEsqueceuSenha).performClick();
        assertTrue(b.isFinishing());
        assertEquals(EsqueceuSenhaActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void contaAguardandoAtivacaoPedeNovoCodigo() {
        LoginActivity a = LoginPassos.abrirLogin(app);
        // This stub account awaits activation, so login answers with a question dialog of the
        // androidx type rather than a plain notice.
        LoginPassos.irParaSenha(a, "bruno@teste.com");
        LoginPassos.entrar(a, "senha456");
        Espera.ate(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog pergunta = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.erroativacao), ((TextView) pergunta.findViewById(android.R.id.message)).getText().toString());

        // The positive button asks the server to resend the code; the confirmation names the
        // account's email.
        pergunta.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Espera.ate(() -> LoginPassos.mensagem() != null);
        assertEquals("Enviamos um novo código de ativação para bruno@teste.com", LoginPassos.mensagem());
    }

    @Test
    public void respostaDoLoginDepoisDeVoltarAoEmail() throws Exception {
        LoginActivity a = LoginPassos.abrirLogin(app);
        LoginPassos.irParaSenha(a, "ana@teste.com");
        // The fragment is captured now because the back press below removes it, but its service
        // keeps running.
        LoginSenhaFragment senha = (LoginSenhaFragment) a.getSupportFragmentManager().findFragmentById(R.id.containerCampos);
        ((TextView) a.findViewById(R.id.edtSenha)).setText("senha123");
        a.findViewById(R.id.btnLogin).performClick();
        // Back is pressed while the login request is still in flight.
        a.onBackPressed();
        a.getSupportFragmentManager().executePendingTransactions();
        // serviceLogin is private, so reflection reads it to wait until the request has ended.
        Field f = LoginSenhaFragment.class.getDeclaredField("serviceLogin");
        f.setAccessible(true);
        ServicoCore<?> servico = (ServicoCore<?>) f.get(senha);
        Espera.ate(() -> !servico.isRunning());
        LoginPassos.idle();
        assertNotNull(a.findViewById(R.id.edtEmail));
        // The late reply must not leave the email step or start another activity.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void progressoDoLoginAteAPausa() {
        // This does what abrirLogin does, but keeps the controller so the activity can be paused.
        ClienteSetupObj.carregar(app).setPrimeiraVez(false);
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity a = c.get();
        LoginPassos.irParaSenha(a, "ana@teste.com");
        ((TextView) a.findViewById(R.id.edtSenha)).setText("senha123");
        a.findViewById(R.id.btnLogin).performClick();
        ProgressDialog progresso = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progresso.isShowing());

        // Pausing dismisses the progress dialog. Right after the pause, no activity has been
        // started.
        c.pause();
        assertFalse(progresso.isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
