/*
 * Drives the login screen's environment switcher under Robolectric, against the backend stub that
 * the Espera.Backend rule starts. Tests open LoginActivity, click the switcher button, pick items
 * in the latest alert dialog and type into the manual-entry dialogs. They then read back the URL,
 * app key and client config through Util and ClienteSetupObj. The button label ends in "..." until
 * the environment list has loaded, so helpers wait for that before clicking. The last test runs a
 * build whose production URL equals the configured one and checks that the switcher stays hidden
 * and the list is never requested.
 */
package br.com.dalsatra.passenger.drivermachine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.TextView;

import br.com.dalsatra.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.dalsatra.passenger.drivermachine.util.EnvironmentUtil;
import br.com.dalsatra.passenger.drivermachine.util.Util;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stub.BackendStub;

/** Environment switcher; the settings point at the stand-in (not production). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AmbienteTest {
    /**
     * The first test reassigns backend.stub after stopping it, so the rule's after() stops
     * whichever instance is current.
     */
    @Rule
    public Espera.Backend backend = new Espera.Backend();
    /**
     * The URL that Util.getURL must return after choosing the local entry or typing its host and
     * port by hand.
     */
    private static final String LOCAL = "http://127.0.0.1:18089/api/";
    private Application app;

    @Before
    public void iniciar() throws Exception {
        // This runs per test because LazyApplication ON delays creating the app until after the
        // rule has started the stub; iniciarApp then waits for the client config to load.
        app = LoginPassos.iniciarApp();
    }

    private static TextView botao(LoginActivity a) {
        return a.findViewById(R.id.btnAlterarAmbiente);
    }

    /**
     * Idling after the click lets its handler run and show any next dialog. Two calls in a row
     * therefore pick an environment and then a brand from the second list.
     */
    private static void escolher(int item) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        LoginPassos.idle();
    }

    private static LoginActivity abrirComLista(Application app) {
        LoginActivity a = LoginPassos.abrirLogin(app);
        // The label keeps the trailing "..." (as in "Local\n...") while the environment list is
        // pending, so clicking earlier would not show the list.
        Espera.ate(() -> !botao(a).getText().toString().endsWith("..."));
        return a;
    }

    /**
     * Used to check that the manual dialogs reopen prefilled with the saved values.
     */
    private static String entrada() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.editText)).getText().toString();
    }

    /** The address or key dialog: types the text and confirms. */
    private static Dialog digitar(String texto) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.editText)).setText(texto);
        d.findViewById(R.id.btnOK).performClick();
        return d;
    }

    @Test
    public void listaEscolhaDeAmbienteEBandeiraTrocaConfig() throws Exception {
        // With the stub stopped the list request fails, so the label stays pending and a click
        // only shows the error toast.
        backend.stub.stop();
        LoginActivity semLista = LoginPassos.abrirLogin(app);
        assertEquals("v1.0.0", ((TextView) semLista.findViewById(R.id.txtVersaoApp)).getText().toString());
        assertEquals("Local\n...", botao(semLista).getText().toString());
        botao(semLista).performClick();
        assertEquals(app.getString(R.string.mensagem_erro_obter_ambientes), ShadowToast.getTextOfLatestToast());

        // Assigning to the rule's field lets after() stop this new instance.
        backend.stub = BackendStub.start();
        LoginActivity a = abrirComLista(app);
        assertEquals("Local\nAzul", botao(a).getText().toString());
        assertEquals("Azul", EnvironmentUtil.getEnvironmentBandeira(app));

        // An environment whose server is down: it stays set, the screen stays.
        botao(a).performClick();
        // Item 0 is always manual entry; the environments follow, so index 1 is local and index 2
        // is homolog.
        assertEquals(Arrays.asList("Inserir manualmente", "local", "homolog"),
                Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
        escolher(2);
        escolher(0);
        // Picking an environment and brand shows a progress dialog while the choice is applied;
        // the URL changes but the activity does not restart.
        ProgressDialog progresso = (ProgressDialog) ShadowDialog.getLatestDialog();
        Espera.ate(() -> !progresso.isShowing());
        assertEquals("http://127.0.0.1:18099/api/", Util.getURL(app));
        assertFalse(a.isFinishing());

        botao(a).performClick();
        escolher(1);
        // Choosing local, then the second brand, restarts LoginActivity. The new brand's key and
        // config follow: passenger sign-up hidden and one payment type.
        escolher(1);
        assertEquals(LoginActivity.class.getName(), LoginPassos.proxima(a).getComponent().getClassName());
        assertTrue(a.isFinishing());
        assertEquals(LOCAL, Util.getURL(app));
        assertEquals("chave-bandeira-verde", Util.getAppKey(app));
        assertEquals(Boolean.FALSE, ClienteSetupObj.carregar(app).getExibir_cadastro_passageiro());
        assertEquals(1, ClienteSetupObj.carregar(app).getTiposPagamento().length);
    }

    @Test
    public void enderecoEChaveManuaisVoltamPreenchidos() {
        LoginActivity a = abrirComLista(app);
        botao(a).performClick();
        escolher(0);
        // OK with empty text leaves the same address dialog open, which assertSame checks.
        Dialog endereco = digitar("");
        assertSame(endereco, ShadowDialog.getLatestDialog());
        // The address is typed without scheme or path and is stored as the full LOCAL URL; the key
        // dialog comes next.
        digitar("127.0.0.1:18089");
        digitar("chave-bandeira-verde");
        Espera.ate(a::isFinishing);
        assertEquals(LOCAL, Util.getURL(app));
        assertEquals("chave-bandeira-verde", Util.getAppKey(app));

        // After a manual choice, the label shows the brand the key resolved to.
        LoginActivity depois = abrirComLista(app);
        assertEquals("Local\nVerde", botao(depois).getText().toString());
        botao(depois).performClick();
        escolher(0);
        assertEquals(LOCAL, entrada());
        digitar("127.0.0.1:18089");
        assertEquals("chave-bandeira-verde", entrada());
    }

    /** A build whose production backend is the one its settings point at. */
    public static class Producao extends PassageiroApplication {
        @Override
        protected String urlProducao() {
            return Util.getPropertiesURL(this);
        }
    }

    @Test
    @Config(application = Producao.class)
    public void emProducaoNadaAparece() {
        LoginActivity a = LoginPassos.abrirLogin(app);
        assertEquals(View.GONE, a.findViewById(R.id.clAmbiente).getVisibility());
        // recebidos lists the stub's recorded requests for a path; empty means the environment
        // list was never fetched.
        assertTrue(backend.stub.recebidos("api/ambientes").isEmpty());
    }
}
