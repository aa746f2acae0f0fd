/*
 * Exercises the passenger main screen under Robolectric against a backend stub and the ride
 * polling service. setUp prepares the app, gets the polling service and clears the bitmap cache
 * singleton. abrir stores a ride from the stub's "corridas" record and opens the screen, and poll
 * restarts polling. Both wait until the static DetalhesCorridaClienteObj response changes
 * identity, then drain the main looper so the views show the reply. Tests move rides between
 * states with MessageControllerTest.mover or edit the stub's records in place, then check views,
 * notifications, started intents and requests the stub received.
 */
package br.com.dalsatra.passenger.drivermachine.passageiro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.dalsatra.passenger.drivermachine.Espera;
import br.com.dalsatra.passenger.drivermachine.LoginActivity;
import br.com.dalsatra.passenger.drivermachine.R;
import br.com.dalsatra.passenger.drivermachine.obj.GCM.MessageController;
import br.com.dalsatra.passenger.drivermachine.obj.GCM.MessageControllerTest;
import br.com.dalsatra.passenger.drivermachine.obj.GCM.PushPayloadObj;
import br.com.dalsatra.passenger.drivermachine.obj.GCM.SolicitacaoPollingService;
import br.com.dalsatra.passenger.drivermachine.obj.enumerator.AppTypeEnum;
import br.com.dalsatra.passenger.drivermachine.obj.json.DetalhesCorridaClienteObj;
import br.com.dalsatra.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.dalsatra.passenger.drivermachine.obj.shared.SharedObj;
import br.com.dalsatra.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.dalsatra.passenger.drivermachine.passageiro.adapter.EnderecoInputAdapter;
import br.com.dalsatra.passenger.drivermachine.passageiro.ui.detalhesCorrida.DetalhesCorridaActivity;
import br.com.dalsatra.passenger.drivermachine.servico.core.ServicoCore;
import br.com.dalsatra.passenger.drivermachine.util.BitmapDrawableCache;
import br.com.dalsatra.passenger.drivermachine.util.Util;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import stub.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class MainPassageiroActivityTest {
    @Rule
    public Espera.Backend backend = new Espera.Backend();
    private Application app;
    private SolicitacaoPollingService svc;

    @Before
    public void setUp() throws Exception {
        app = MessageControllerTest.preparar(backend.stub);
        svc = MessageControllerTest.servicoPolling(app);
        // Nulls the private static instance field by reflection so a cache filled by an earlier
        // test does not carry over; the photo check waits for its own entry to appear.
        Field f = BitmapDrawableCache.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    @After
    public void tearDown() {
        // Stops polling after each test so a running service does not outlive the test.
        svc.stopService();
    }

    /** Saves the seed's ride id and opens the main screen once its first poll is shown. */
    private MainPassageiroActivity abrir(String id) {
        // Wraps the stub's ride record in a success envelope, the same shape as a server reply, so
        // it parses as DetalhesCorridaClienteObj.
        JsonObject r = BackendStub.resposta(true, null);
        r.add("response", backend.stub.buscar("corridas", "id", id));
        SolicitacaoSetupObj.carregar(app).updateFromDetalhesCorrida(app, ServicoCore.GSON.fromJson(r, DetalhesCorridaClienteObj.class));
        // Snapshot taken before the activity is built, so the wait targets the poll the opening
        // screen triggers and not a reply seen earlier.
        Object antes = DetalhesCorridaClienteObj.getStaticResponse();
        MainPassageiroActivity tela = Robolectric.buildActivity(MainPassageiroActivity.class).setup().get();
        esperarPoll(antes);
        return tela;
    }

    /** Polls now (cutting the wait short) and lets the screen redraw. */
    private void poll() {
        Object antes = DetalhesCorridaClienteObj.getStaticResponse();
        svc.startService(AppTypeEnum.APP_PASSAGEIRO);
        esperarPoll(antes);
    }

    private static void esperarPoll(Object antes) {
        // Compares by reference: any new response object ends the wait, even one equal in content
        // to the old one.
        Espera.ate(() -> DetalhesCorridaClienteObj.getStaticResponse() != antes);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String texto(Activity tela, int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    @Test
    public void corridaAceitaMostraMotoristaEAtualizaNoPolling() {
        MainPassageiroActivity tela = abrir("1001");
        assertEquals(View.GONE, tela.findViewById(R.id.btnPedirCorrida).getVisibility());
        assertEquals("Carlos Pereira", texto(tela, R.id.txtNomeCondutor));
        assertEquals("ABC1D23", texto(tela, R.id.txtPlaca));
        assertEquals("ONIX - PRATA", texto(tela, R.id.txtModeloCor));
        assertEquals("4.8", texto(tela, R.id.txtAvaliacao));
        // photo from the stand-in, cached under the md5 of its URL
        String md5 = Util.md5(backend.stub.baseUrl() + "fotos/77.png");
        // The photo loads asynchronously, so wait for the cache entry before comparing it with the
        // view's drawable.
        Espera.ate(() -> BitmapDrawableCache.getInstance(app).getDrawable(md5) != null);
        assertSame(BitmapDrawableCache.getInstance(app).getDrawable(md5), ((ImageView) tela.findViewById(R.id.imgFotoMotorista)).getDrawable());
        // ETA over 3 minutes: the server's message and the clock
        assertEquals("Motorista a caminho", texto(tela, R.id.txtMsgTitulo));
        assertEquals("5", texto(tela, R.id.txtTempo));
        assertEquals(View.VISIBLE, tela.findViewById(R.id.clTempo).getVisibility());

        // mover changes the ride's status in the stub; only the next poll carries the change to
        // the screen.
        MessageControllerTest.mover(app, "1001", "CHEGANDO");
        poll();
        assertEquals("Motorista chegando", texto(tela, R.id.txtMsgTitulo));
        assertEquals("Aguarde no local de embarque.", texto(tela, R.id.txtMsgDescricao));
        assertEquals("2", texto(tela, R.id.txtTempo));

        MessageControllerTest.mover(app, "1001", "CHEGOU");
        // A null average rating is expected to make the rating panel INVISIBLE rather than GONE,
        // keeping its space in the layout.
        backend.stub.buscar("corridas", "id", "1001").getAsJsonObject("taxista").add("avaliacao_media", JsonNull.INSTANCE);
        poll();
        assertEquals("Motorista chegou ao local", texto(tela, R.id.txtMsgTitulo));
        assertEquals(View.GONE, tela.findViewById(R.id.clTempo).getVisibility());
        assertEquals(View.INVISIBLE, tela.findViewById(R.id.clAvaliacaoMotorista).getVisibility());
    }

    @Test
    public void corridaAindaSemRegistroMostraStatusNoPainelENaNotificacao() {
        // Without registroCorrida the panel still shows status and time, and the polling
        // notification joins title, model, color and plate.
        backend.stub.buscar("corridas", "id", "1001").remove("registroCorrida");
        MainPassageiroActivity tela = abrir("1001");
        assertEquals("Motorista a caminho", texto(tela, R.id.txtMsgTitulo));
        assertEquals("5", texto(tela, R.id.txtTempo));
        assertEquals("Motorista a caminho: Onix Prata, placa ABC1D23", MessageControllerTest.texto(MessageControllerTest.notificacao(app, SolicitacaoPollingService.NOTIFICATION_ID)));
    }

    @Test
    public void semCorridaAtivaOBotaoPedeCorrida() {
        // With no stored ride, no ride-details fragment is attached and the button opens address
        // selection.
        SharedObj.apagar(app, SolicitacaoSetupObj.class);
        MainPassageiroActivity tela = Robolectric.buildActivity(MainPassageiroActivity.class).setup().get();
        assertNull(tela.getSupportFragmentManager().findFragmentById(R.id.containerDadosCorrida));
        tela.findViewById(R.id.btnPedirCorrida).performClick();
        assertEquals(SelecaoEnderecosActivity.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutDuranteACorridaParaOPollingDeVezEVaiAoLogin() {
        MainPassageiroActivity tela = abrir("1001");
        // Logout followed by a poll is expected to stop polling for good: no notification, login
        // started, screen finishing, and reopening the screen does not restart the service.
        MessageController.getInstance(app).notificationLogout();
        poll();
        assertFalse(svc.isActive());
        assertNull(MessageControllerTest.notificacao(app, SolicitacaoPollingService.NOTIFICATION_ID));
        assertEquals(LoginActivity.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tela.isFinishing());
        Robolectric.buildActivity(MainPassageiroActivity.class).setup();
        assertFalse(svc.isActive());
    }

    @Test
    public void corridaCanceladaComATelaAbertaTiraANotificacao() {
        abrir("1001");
        assertNotNull(MessageControllerTest.notificacao(app, SolicitacaoPollingService.NOTIFICATION_ID));
        MessageControllerTest.mover(app, "1001", "CANCELADA");
        poll();
        assertFalse(svc.isActive());
        assertNull(MessageControllerTest.notificacao(app, SolicitacaoPollingService.NOTIFICATION_ID));
    }

    @Test
    public void pedirCorridaParteDaPosicaoDoAparelho() {
        SharedObj.apagar(app, SolicitacaoSetupObj.class);
        // Fakes the device position so the first address row is expected to resolve to that
        // street.
        SelecaoEnderecosRowsTest.posicaoDoAparelho(app, -23.5581, -46.6612);
        MainPassageiroActivity tela = Robolectric.buildActivity(MainPassageiroActivity.class).setup().get();
        tela.findViewById(R.id.btnPedirCorrida).performClick();
        SelecaoEnderecosActivity sel = Robolectric.buildActivity(SelecaoEnderecosActivity.class, shadowOf(tela).getNextStartedActivity()).setup().get();
        EnderecoInputAdapter linhas = (EnderecoInputAdapter) ((RecyclerView) sel.findViewById(R.id.recyclerEnderecos)).getAdapter();
        Espera.ate(() -> "Rua Augusta, 1500".equals(linhas.getEnderecosList().get(0).getEnderecoStr()));
    }

    @Test
    public void chamarLoginSemSessaoVaiAoLogin() {
        // With CHAMAR_LOGIN and no session, create() alone is enough for the screen to start login
        // and finish.
        ClienteSetupObj.doLogout(app);
        Intent i = new Intent(app, MainPassageiroActivity.class).putExtra(MessageController.CHAMAR_LOGIN, true);
        MainPassageiroActivity tela = Robolectric.buildActivity(MainPassageiroActivity.class, i).create().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tela.isFinishing());
    }

    /**
     * naoLidas is spliced into a single-quoted JSON string, which Gson's fromJson(String) reads
     * leniently.
     */
    private void push211(String naoLidas) {
        MessageController.getInstance(app).notificationFromGCMArrived(app, ServicoCore.GSON.fromJson(
                "{pushType: '211', solicitacaoId: '1001', mensagemNaoLidas: '" + naoLidas + "'}", PushPayloadObj.class));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mensagensNaoLidasEConversaAberta() {
        MainPassageiroActivity tela = abrir("1001");
        assertEquals(View.VISIBLE, tela.findViewById(R.id.txtDigiteSuaMensagem).getVisibility());
        assertEquals(View.GONE, tela.findViewById(R.id.clComponentesMensagens).getVisibility());

        push211("3");
        assertEquals("Novas mensagens (3)", texto(tela, R.id.txtMensagensButton));
        assertEquals(View.VISIBLE, tela.findViewById(R.id.clComponentesMensagens).getVisibility());
        assertEquals(View.GONE, tela.findViewById(R.id.txtDigiteSuaMensagem).getVisibility());

        tela.findViewById(R.id.viewMensagensBtn).performClick();
        Intent i = shadowOf(tela).getNextStartedActivity();
        assertEquals(MensagensActivity.class.getName(), i.getComponent().getClassName());
        // with the chat open a new message raises no notification
        MensagensActivity chat = Robolectric.buildActivity(MensagensActivity.class, i).setup().get();
        // Clears earlier notifications so the null check below reflects only the second push.
        app.getSystemService(NotificationManager.class).cancelAll();
        push211("4");
        assertEquals("Novas mensagens (4)", texto(chat, R.id.txtMensagens));
        assertNull(MessageControllerTest.notificacao(app, Util.NOVA_MENSAGEM_NOTIFICATION_ID));
    }

    private static String dialogo(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /** Ride 1002 calls by integration; pending it has no driver yet, then it is accepted. */
    @Test
    public void ligacaoViaIntegracaoEDetalhesSoDepoisDeAceita() throws Exception {
        // Ride 1002 is pending, so opening details is expected to start nothing.
        MainPassageiroActivity tela = abrir("1002");
        tela.findViewById(R.id.clVerDetalhes).performClick();
        assertNull(shadowOf(tela).getNextStartedActivity());

        tela.findViewById(R.id.btnLigar).performClick();
        Dialog aviso = ShadowDialog.getLatestDialog();
        assertEquals("Você receberá uma ligação do motorista", dialogo(R.id.txtModalTitulo));
        tela.findViewById(R.id.btnLigar).performClick(); // still running: nothing sent
        // Reads the fragment's private call service by reflection so the test can wait for the
        // call request to finish.
        Field f = DadosCorridaBottomSheetFragment.class.getDeclaredField("ligarViaIntegracaoService");
        f.setAccessible(true);
        ServicoCore<?> servico = (ServicoCore<?>) f.get(tela.getSupportFragmentManager().findFragmentById(R.id.containerDadosCorrida));
        Espera.ate(() -> !servico.isRunning());
        // The second click while the first request ran sent nothing, hence one request; the
        // no-driver reply closes the notice and shows a message dialog instead.
        assertEquals(1, backend.stub.recebidos("api/corrida/ligar").size());
        assertFalse(aviso.isShowing());
        assertEquals("A corrida ainda não tem motorista.", dialogo(R.id.txtModalMensagem));

        // Once accepted, the same button sends ride 1002's id and the notice stays open as the
        // latest dialog.
        MessageControllerTest.mover(app, "1002", "ACEITA");
        poll();
        tela.findViewById(R.id.btnLigar).performClick();
        aviso = ShadowDialog.getLatestDialog();
        Espera.ate(() -> !servico.isRunning());
        assertEquals("1002", backend.stub.recebidos("api/corrida/ligar").get(1).get("solicitacaoId").getAsString());
        assertTrue(aviso.isShowing());
        assertSame(aviso, ShadowDialog.getLatestDialog());

        tela.findViewById(R.id.clVerDetalhes).performClick();
        Intent i = shadowOf(tela).getNextStartedActivity();
        assertEquals(DetalhesCorridaActivity.class.getName(), i.getComponent().getClassName());
        DetalhesCorridaActivity detalhes = Robolectric.buildActivity(DetalhesCorridaActivity.class, i).setup().get();
        assertEquals("Marta Alves", texto(detalhes, R.id.txtDetalhesMotorista));
        assertEquals("HB20, placa XYZ9K87", texto(detalhes, R.id.txtDetalhesVeiculo));
        assertEquals("Avenida Ibirapuera, 3103", texto(detalhes, R.id.txtDetalhesPartida));
        assertEquals("Avenida Washington Luís, s/n", texto(detalhes, R.id.txtDetalhesDestino));
    }

    @Test
    public void ligarAntesDeHaverMotoristaNaoFazNada() {
        // With integration calling turned off, a ride with no driver has no number to dial, so the
        // button starts nothing.
        backend.stub.buscar("corridas", "id", "1002").addProperty("ligacao_via_integracao", false);
        MainPassageiroActivity tela = abrir("1002");
        tela.findViewById(R.id.btnLigar).performClick();
        assertNull(shadowOf(tela).getNextStartedActivity());
    }

    @Test
    public void discadorSoComTelefoneValido() {
        MainPassageiroActivity tela = abrir("1001");
        // Ride 1001 dials directly with an ACTION_VIEW tel: intent built from the driver's phone.
        tela.findViewById(R.id.btnLigar).performClick();
        Intent i = shadowOf(tela).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("tel:11987654321", i.getDataString());

        // A short phone like "123" is expected to start no dialer and send no integration request.
        backend.stub.buscar("corridas", "id", "1001").getAsJsonObject("taxista").addProperty("telefone", "123");
        poll();
        tela.findViewById(R.id.btnLigar).performClick();
        assertNull(shadowOf(tela).getNextStartedActivity());
        assertTrue(backend.stub.recebidos("api/corrida/ligar").isEmpty());
    }
}
