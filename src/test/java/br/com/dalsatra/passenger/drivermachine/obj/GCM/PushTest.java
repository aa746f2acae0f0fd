/*
 * Drives the Firebase messaging service under Robolectric with hand-built data messages and new
 * tokens, then checks what the app stored, which notifications it posted and which requests
 * reached the backend stub. setUp prepares the app against the rule's stub and creates the
 * service. Each push builds a RemoteMessage from alternating key and value strings, passes it to
 * onMessageReceived and drains the main looper so work posted there has run before the assertions.
 * Tests read results back through the stored setup objects loaded from the application context.
 */
package br.com.dalsatra.passenger.drivermachine.obj.GCM;

import static br.com.dalsatra.passenger.drivermachine.obj.GCM.MessageControllerTest.notificacao;
import static br.com.dalsatra.passenger.drivermachine.obj.GCM.MessageControllerTest.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import br.com.dalsatra.passenger.drivermachine.Espera;
import br.com.dalsatra.passenger.drivermachine.R;
import br.com.dalsatra.passenger.drivermachine.TxmFirebaseMessagingService;
import br.com.dalsatra.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.dalsatra.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.dalsatra.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.dalsatra.passenger.drivermachine.util.Util;
import br.com.dalsatra.passenger.drivermachine.util.logcorrida.LogCorridaManager;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Supplies the backend stub that preparar wires into the app and whose received requests the
     * log and ping test inspects.
     */
    @Rule
    public Espera.Backend backend = new Espera.Backend();
    private Application app;
    private TxmFirebaseMessagingService fcm;

    @Before
    public void setUp() throws Exception {
        app = MessageControllerTest.preparar(backend.stub);
        fcm = Robolectric.setupService(TxmFirebaseMessagingService.class);
    }

    /**
     * dados is read in key, value pairs, so push("pushType", "211", "solicitacaoId", "1001") adds
     * two entries; an odd count makes dados[i + 1] throw ArrayIndexOutOfBoundsException.
     */
    private void push(String... dados) {
        RemoteMessage.Builder b = new RemoteMessage.Builder("fcm");
        for (int i = 0; i < dados.length; i += 2) b.addData(dados[i], dados[i + 1]);
        fcm.onMessageReceived(b.build());
        // Handlers the service posted to the main thread only run when the looper is idled, so
        // assertions right after push see their effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void novoTokenChegaAosReceptores() {
        List<Object> unico = new ArrayList<>();
        List<Object> observador = new ArrayList<>();
        MessageController mc = MessageController.getInstance(app);
        // The single-use receiver is expected to hear only the first token (one entry, tok-1),
        // while the lasting client receiver hears both tokens.
        mc.setSingleUseNewTokenReceiver(unico::add);
        mc.addClientReceiver((IInstanceIdReceiver) observador::add);
        // another observer leaving takes only itself away
        IInstanceIdReceiver outro = token -> false;
        mc.addClientReceiver(outro);
        mc.removeClientReceiver(outro);
        fcm.onNewToken("tok-1");
        shadowOf(Looper.getMainLooper()).idle();
        fcm.onNewToken("tok-2");
        shadowOf(Looper.getMainLooper()).idle();

        // The stored FCM config keeps the latest token, not the first.
        assertEquals("tok-2", FcmConfigObj.carregar(app).getToken());
        assertEquals(1, unico.size());
        assertEquals("tok-1", ((TxmFirebaseMessagingService.FcmToken) unico.get(0)).getToken());
        assertEquals(2, observador.size());
    }

    @Test
    public void mensagemNovaSobeNaoLidasDaCorridaAbertaENotifica() {
        // Type 211 for ride 1001 is expected to set the unread count to the payload's value and
        // post the new-message notification; 1001 is the ride treated as open here.
        push("pushType", "211", "solicitacaoId", "1001", "mensagemNaoLidas", "3");
        assertEquals(3, SolicitacaoSetupObj.carregar(app).getNaoLidas());
        assertEquals(app.getString(R.string.conversaNovaMensagem), texto(notificacao(app, Util.NOVA_MENSAGEM_NOTIFICATION_ID)));
        // a message of another ride leaves the count alone
        push("pushType", "211", "solicitacaoId", "999", "mensagemNaoLidas", "7");
        assertEquals(3, SolicitacaoSetupObj.carregar(app).getNaoLidas());
    }

    @Test
    public void valorDaCorridaProgramadaNotificaComAMensagem() {
        // For type 214 the notification text is expected to be the payload's message field,
        // unchanged.
        push("pushType", "214", "message", "Custará R$ 42,00");
        assertEquals("Custará R$ 42,00", texto(notificacao(app, Util.NOVA_MENSAGEM_NOTIFICATION_ID)));
    }

    @Test
    public void logoutDeslogaOPassageiro() {
        push("pushType", PushPayloadObj.LOGOUT);
        assertFalse(ClienteSetupObj.carregar(app).getLogado());
    }

    @Test
    public void pedidoDeLogEnviaOLogDaCorridaEPingEConfirmado() {
        // Registers a token first because the log request is expected to carry it as userId.
        fcm.onNewToken("tok-1");
        // Saves a ride log so a file exists to send; its contents are compared with the request
        // body below.
        LogCorridaManager.getInstance(app).salvarAtualizacaoCorrida();
        push("pushType", PushPayloadObj.PEDIDO_LOG_CORRIDA, "solicitacaoId", "1001");
        push("pushType", PushPayloadObj.PING, "tipoEvento", "ev-9");
        // Both requests go out asynchronously, so wait until each endpoint has received exactly
        // one body.
        Espera.ate(() -> backend.stub.recebidos("api/corrida/log").size() == 1 && backend.stub.recebidos("api/push/ping").size() == 1);

        JsonObject log = backend.stub.recebidos("api/corrida/log").get(0), ping = backend.stub.recebidos("api/push/ping").get(0);
        assertEquals("1001", log.get("solicitacaoId").getAsString());
        assertEquals("1", log.get("clienteId").getAsString());
        assertEquals("tok-1", log.get("userId").getAsString());
        // The log file name is the debug prefix plus the ride id plus ".txt", for example prefix +
        // "1001.txt".
        assertEquals(Util.readFromFile(LogCorridaManager.TXM_FILE_LOG_DEBUG_PREFIX + "1001.txt", app), log.get("logCorrida").getAsString());
        // The ping echoes the push's tipoEvento value back as pushId.
        assertEquals("ev-9", ping.get("pushId").getAsString());
    }
}
