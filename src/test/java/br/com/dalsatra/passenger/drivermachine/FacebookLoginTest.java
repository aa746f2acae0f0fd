/*
 * Tests LoginActivity's Facebook login without running the SDK's own screen. The click's
 * start-for-result intent is captured, the LoginClient.Request is unpacked from it, and a built
 * LoginClient.Result is delivered back through receiveResult. A token the stub knows logs the
 * passenger in and opens the main screen. An unknown token opens sign-up carrying the token. A
 * cancel or error shows a notice whose OK leads to setting a password.
 */
package br.com.dalsatra.passenger.drivermachine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import br.com.dalsatra.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.dalsatra.passenger.drivermachine.passageiro.CadastroActivity;
import br.com.dalsatra.passenger.drivermachine.passageiro.EsqueceuSenhaActivity;
import br.com.dalsatra.passenger.drivermachine.passageiro.MainPassageiroActivity;

import com.facebook.AccessToken;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.function.Function;

/** Results arrive as FacebookActivity returns them (LoginActivity.onActivityResult). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FacebookLoginTest {
    @Rule
    public Espera.Backend backend = new Espera.Backend();
    private Application app;
    private LoginActivity a;

    @Before
    public void iniciar() throws Exception {
        app = LoginPassos.iniciarApp();
        a = LoginPassos.abrirLogin(app);
    }

    /**
     * The email is filled before the Facebook button is clicked, so the login screen is in the
     * state a user would leave it in.
     */
    private void facebookResponde(Function<LoginClient.Request, LoginClient.Result> resultado) {
        ((TextView) a.findViewById(R.id.edtEmail)).setText("ana.fb@teste.com");
        a.findViewById(R.id.clFacebook).performClick();
        ShadowActivity.IntentForResult pedido = shadowOf(a).getNextStartedActivityForResult();
        // This drops the same start from the plain started-activity queue, so later proxima calls
        // return only what the app opens after the result.
        shadowOf(a).getNextStartedActivity();
        // The SDK parcels the request inside a bundle under REQUEST_KEY; the result must be built
        // from this same request.
        LoginClient.Request req = pedido.intent.getBundleExtra(LoginFragment.REQUEST_KEY).getParcelable(LoginFragment.EXTRA_REQUEST);
        assertTrue(req.getPermissions().containsAll(Arrays.asList("public_profile", "email")));
        // RESULT_OK with the Result under RESULT_KEY is the shape the login screen expects back
        // from FacebookActivity.
        shadowOf(a).receiveResult(pedido.intent, Activity.RESULT_OK,
                new Intent().putExtra(LoginFragment.RESULT_KEY, resultado.apply(req)));
    }

    /**
     * The token carries the request's app id and permissions with a fixed user id; the remaining
     * dates and fields are left null.
     */
    private static LoginClient.Result token(LoginClient.Request req, String token) {
        return LoginClient.Result.createTokenResult(req, new AccessToken(token, req.getApplicationId(), "fb-user",
                req.getPermissions(), null, null, null, null, null, null));
    }

    @Test
    public void tokenConhecidoEntraNaTelaPrincipal() {
        facebookResponde(req -> token(req, "fb-token-ana"));
        assertEquals(MainPassageiroActivity.class.getName(), LoginPassos.proxima(a).getComponent().getClassName());
        // The stub records each request body, so this proves the token was forwarded in
        // fb_access_token.
        assertEquals("fb-token-ana", backend.stub.recebidos("api/passageiro/login").get(0).get("fb_access_token").getAsString());
        ClienteSetupObj cli = ClienteSetupObj.carregar(app);
        assertTrue(cli.getLogado());
        // Client id and email come from the stub account linked to this token, not from the typed
        // email.
        assertEquals("1", cli.getClienteID());
        assertEquals("ana@teste.com", cli.getEmail());
    }

    @Test
    public void tokenDesconhecidoAbreCadastroComOToken() {
        facebookResponde(req -> token(req, "fb-token-novo"));
        Intent it = LoginPassos.proxima(a);
        assertEquals(CadastroActivity.class.getName(), it.getComponent().getClassName());
        // Sign-up reads these extras to switch to its Facebook mode, which the txtCadastroFacebook
        // view below shows.
        assertTrue(it.getBooleanExtra("CADASTRO_FACEBOOK_LOGIN", false));
        assertEquals("fb-token-novo", it.getStringExtra("FACEBOOK_ACCESS_TOKEN"));
        CadastroActivity cadastro = Robolectric.buildActivity(CadastroActivity.class, it).setup().get();
        assertEquals(View.VISIBLE, cadastro.findViewById(R.id.txtCadastroFacebook).getVisibility());
    }

    @Test
    public void cancelamentoOuErroOferecemDefinirSenha() {
        // The brand sets error_facebook_login, so a cancel asks too; OK only closes.
        facebookResponde(req -> LoginClient.Result.createCancelResult(req, "cancelado"));
        Dialog aviso = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.errorLoginFacebook), ((TextView) aviso.findViewById(R.id.message)).getText().toString());
        // Cancelar just closes the notice; nothing is started.
        aviso.findViewById(R.id.btnCancelar).performClick();
        assertFalse(aviso.isShowing());

        // An error result shows the same notice; its OK opens EsqueceuSenhaActivity in
        // password-setting mode, as the title checked below shows.
        facebookResponde(req -> LoginClient.Result.createErrorResult(req, "falhou", null));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        Intent it = shadowOf(a).getNextStartedActivity();
        assertEquals(EsqueceuSenhaActivity.class.getName(), it.getComponent().getClassName());
        EsqueceuSenhaActivity tela = Robolectric.buildActivity(EsqueceuSenhaActivity.class, it).setup().get();
        assertEquals(app.getString(R.string.definirSenha), ((TextView) tela.findViewById(R.id.layModalTitle)).getText().toString());
    }
}
