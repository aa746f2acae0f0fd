/*
 * Runs MessageController's ride-detail polling against the backend stub, with
 * SolicitacaoPollingService bound, and checks the saved ride, the notification under
 * NOTIFICATION_ID and any activity started. preparar resets static singletons by reflection, logs
 * a passenger in and saves ride 1001 from the stub's data. mover changes that ride's state on the
 * stub through a test endpoint, and the next poll picks it up. The helpers are public static so
 * other tests can set up the same scene.
 */
package br.com.dalsatra.passenger.drivermachine.obj.GCM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import br.com.dalsatra.passenger.drivermachine.Espera;
import br.com.dalsatra.passenger.drivermachine.obj.DefaultObj;
import br.com.dalsatra.passenger.drivermachine.obj.enumerator.AppTypeEnum;
import br.com.dalsatra.passenger.drivermachine.obj.json.DetalhesCorridaClienteObj;
import br.com.dalsatra.passenger.drivermachine.obj.json.LoginObj;
import br.com.dalsatra.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.dalsatra.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.dalsatra.passenger.drivermachine.passageiro.MainPassageiroActivity;
import br.com.dalsatra.passenger.drivermachine.servico.core.ServicoCore;
import br.com.dalsatra.passenger.drivermachine.util.logcorrida.LogCorridaManager;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

import stub.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class MessageControllerTest {
    @Rule
    public Espera.Backend backend = new Espera.Backend();
    /**
     * Ride progress and the cancel notice are both posted under this id, so each replaces the
     * last.
     */
    private static final int ID = SolicitacaoPollingService.NOTIFICATION_ID;
    private Application app;
    private SolicitacaoPollingService svc;

    /** Fresh controller and log, a logged-in passenger (vehicle highlighted) and ride 1001 saved. */
    public static Application preparar(BackendStub stub) throws Exception {
        // These statics would otherwise keep the previous test's controller, last status and last
        // record.
        for (String campo : new String[]{"instance", "ultimoStatus", "ultimoRegistro"}) zerar(MessageController.class, campo);
        zerar(LogCorridaManager.class, "instance");
        Application app = RuntimeEnvironment.getApplication();
        ClienteSetupObj cli = ClienteSetupObj.carregar(app);
        // Gson's lenient parsing accepts the unquoted key; the flag enables the vehicle highlight
        // that the notification text uses.
        cli.setConfig(ServicoCore.GSON.fromJson("{destacar_veiculo_condutor: true}", ClienteSetupObj.ConfigCliente.class));
        // A minimal login reply with client id "1" marks the passenger as logged in with this
        // email and password.
        cli.carregarFromLoginObj(app, ServicoCore.GSON.fromJson("{success: true, response: {cliente_id: '1'}}", LoginObj.class), "ana@teste.com", "senha123", null);
        JsonObject r = BackendStub.resposta(true, null);
        // The stub's stored ride is wrapped in the success envelope the details parser expects.
        r.add("response", stub.buscar("corridas", "id", "1001"));
        SolicitacaoSetupObj.carregar(app).updateFromDetalhesCorrida(app, ServicoCore.GSON.fromJson(r, DetalhesCorridaClienteObj.class));
        return app;
    }

    private static void zerar(Class<?> c, String campo) throws Exception {
        Field f = c.getDeclaredField(campo);
        f.setAccessible(true);
        f.set(null, null);
    }

    public static SolicitacaoPollingService servicoPolling(Application app) {
        SolicitacaoPollingService svc = Robolectric.setupService(SolicitacaoPollingService.class);
        // Makes any bindService to this component receive svc's binder, so the controller talks to
        // this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SolicitacaoPollingService.class), svc.onBind(null));
        return svc;
    }

    public static void mover(Context c, String id, String estado) {
        boolean[] feito = {false};
        // The callback runs on the main looper, which Espera.ate idles until the flag is set.
        new ServicoCore<>(c, "teste/corrida/estado", DefaultObj.class, (e, r) -> feito[0] = true).enviarObj(Map.of("id", id, "estado", estado));
        Espera.ate(() -> feito[0]);
    }

    public static Notification notificacao(Context c, int id) {
        return shadowOf(c.getSystemService(NotificationManager.class)).getNotification(id);
    }

    public static String texto(Notification n) {
        // A missing notification yields null, so waits can poll this before anything is posted.
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Before
    public void setUp() throws Exception {
        app = preparar(backend.stub);
        svc = servicoPolling(app);
    }

    @After
    public void tearDown() {
        // Stopping the service ends its polling before the next test resets the statics.
        svc.stopService();
    }

    @Test
    public void pollingDeCorridaAceitaAtualizaCorridaENotificacao() {
        mover(app, "1001", "CHEGOU");
        MessageController.getInstance(app).startDetalhePolling(app);
        Espera.ate(() -> notificacao(app, ID) != null);

        SolicitacaoSetupObj s = SolicitacaoSetupObj.carregar(app);
        // The stub's CHEGOU state is saved as the CHEGADA_AO_LOCAL record, with the passenger wait
        // estimate at zero.
        assertEquals("CHEGADA_AO_LOCAL", s.getRegistroCorrida().getRegistro());
        assertEquals("0", DetalhesCorridaClienteObj.getStaticResponse().getEstimativa_segundos_passageiro());
        // The stub's relative photo path is saved as a full URL under its base URL.
        assertEquals(backend.stub.baseUrl() + "fotos/77.png", s.getTaxista().getFoto_rosto_url());
        Notification n = notificacao(app, ID);
        assertEquals("Motorista chegou ao local: Onix Prata, placa ABC1D23", texto(n));
        assertEquals(Notification.PRIORITY_HIGH, n.priority);
        // While the driver is at the pickup, the notice is high priority and ongoing.
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // aboard: a new start cuts the wait short; no alert
        mover(app, "1001", "EM_ANDAMENTO");
        svc.startService(AppTypeEnum.APP_PASSAGEIRO);
        Espera.ate(() -> "Boa viagem!".equals(texto(notificacao(app, ID))));
        // Once aboard, the notice drops to low priority.
        assertEquals(Notification.PRIORITY_LOW, notificacao(app, ID).priority);
    }

    @Test
    public void corridaCanceladaTrazATelaPrincipal() {
        mover(app, "1001", "CANCELADA");
        MessageController.getInstance(app).startDetalhePolling(app);
        // Peeking first leaves the intent queued for the get below.
        Espera.ate(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(MainPassageiroActivity.class.getName(), i.getComponent().getClassName());
        assertTrue(i.getBooleanExtra(MessageController.CHAMAR_LOGIN, false));
        // the cancel notice replaces the ride's, on the channel the app's start created
        Notification n = notificacao(app, ID);
        assertEquals("Sua corrida foi cancelada.", texto(n));
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(n.getChannelId()));
    }

    @Test
    public void corridaFinalizadaParaOPolling() {
        MessageController.getInstance(app).startDetalhePolling(app);
        Espera.ate(() -> notificacao(app, ID) != null);
        mover(app, "1001", "FINALIZADA");
        svc.startService(AppTypeEnum.APP_PASSAGEIRO);
        // A finished ride stops the service, saves FINALIZADO as the request status and removes
        // the notification.
        Espera.ate(() -> !svc.isActive());
        assertEquals("FINALIZADO", SolicitacaoSetupObj.carregar(app).getSolicitacao().getStatusSolicitacao().getStatus());
        assertNull(notificacao(app, ID));
    }
}
