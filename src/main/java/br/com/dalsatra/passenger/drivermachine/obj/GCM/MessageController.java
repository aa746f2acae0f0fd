/*
 * Routes incoming push payloads, polling results and FCM tokens to registered receivers, keeps the
 * persisted ride request up to date, and decides whether to show a system notification, update the
 * polling service's notification, play the horn and vibrate, or bring the main passenger activity
 * to the front. A single lazily created instance holds the context, the setup objects loaded at
 * creation, the receiver list and the bound polling service. Polling starts with
 * startDetalhePolling, which starts and binds SolicitacaoPollingService. serviceStarted turns true
 * only once that binding connects, and notificationFromPollingArrived drops data until then. The
 * static ultimoStatus and ultimoRegistro remember the last status and ride record seen, so only
 * changes produce notification text.
 */
package br.com.dalsatra.passenger.drivermachine.obj.GCM;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import br.com.dalsatra.passenger.drivermachine.BaseFragmentActivity;
import br.com.dalsatra.passenger.drivermachine.R;
import br.com.dalsatra.passenger.drivermachine.TxmFirebaseMessagingService;
import br.com.dalsatra.passenger.drivermachine.obj.DefaultObj;
import br.com.dalsatra.passenger.drivermachine.obj.enumerator.AppTypeEnum;
import br.com.dalsatra.passenger.drivermachine.obj.enumerator.RegistroCorridaEnum;
import br.com.dalsatra.passenger.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.dalsatra.passenger.drivermachine.obj.json.DetalhesCorridaClienteObj;
import br.com.dalsatra.passenger.drivermachine.obj.json.LogCorridaObj;
import br.com.dalsatra.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.dalsatra.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.dalsatra.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.dalsatra.passenger.drivermachine.obj.shared.TaxiSetupObj;
import br.com.dalsatra.passenger.drivermachine.passageiro.MainPassageiroActivity;
import br.com.dalsatra.passenger.drivermachine.passageiro.MensagensActivity;
import br.com.dalsatra.passenger.drivermachine.servico.LogCorridaService;
import br.com.dalsatra.passenger.drivermachine.servico.NotificarRecebimentoPushService;
import br.com.dalsatra.passenger.drivermachine.servico.core.ICallback;
import br.com.dalsatra.passenger.drivermachine.util.CrashUtil;
import br.com.dalsatra.passenger.drivermachine.util.ManagerUtil;
import br.com.dalsatra.passenger.drivermachine.util.Util;
import br.com.dalsatra.passenger.drivermachine.util.logcorrida.LogCorridaManager;

import java.io.Serializable;
import java.util.ArrayList;

public class MessageController {

    /**
     * Created once by getInstance and reused for the lifetime of the process.
     */
    private static MessageController instance;

    /**
     * Intent extra key put on every intent here that opens MainPassageiroActivity, always with the
     * value true.
     */
    public static String CHAMAR_LOGIN = "MESSAGE_CONTROLLER_CHAMAR_LOGIN";

    /**
     * Set true only in onServiceConnected, after the polling thread has been started, and reset at
     * the start of stopDetalhePolling; it guards polling delivery, start and stop.
     */
    private boolean serviceStarted = false;
    /**
     * Starts as whatever context the first getInstance call passed, and is replaced by the
     * application context whenever polling is started, unbound or stopped.
     */
    private Context context;
    private PollingService pollingService;
    private boolean pollingBound = false;

    /**
     * Static, so the last seen status and record persist across calls and are compared by
     * getMudancaStatusText to detect changes.
     */
    private static String ultimoStatus;
    private static String ultimoRegistro;

    private SolicitacaoSetupObj solObj;
    private ClienteSetupObj clienteObj;
    private FcmConfigObj confObj;
    private TaxiSetupObj taxistaObj;
    private AppTypeEnum appType;
    /**
     * One-shot receiver: it gets the next FCM token and is then cleared.
     */
    private IMessageReceiver newTokenReceiver;
    private ArrayList<IMessageReceiver> clientReceiver;
    private Intent intentPollingService;
    /**
     * The same id is used to post and to hide the ride status notification, so a new post replaces
     * the old one.
     */
    private int STATUS_CORRIDA_NOTIFICATION_ID = 115;

    /**
     * The first call creates the instance and loads the client, FCM, driver and request setup
     * objects from the given context. Later calls ignore the argument and return the same instance
     * with the objects loaded at that first call.
     */
    public static synchronized MessageController getInstance(final Context context) {
        if (MessageController.instance == null) {
            MessageController.instance = new MessageController();
            MessageController.instance.appType = AppTypeEnum.APP_PASSAGEIRO;
            MessageController.instance.context = context;
            MessageController.instance.clienteObj = ClienteSetupObj.carregar(context);
            MessageController.instance.confObj = FcmConfigObj.carregar(context);
            MessageController.instance.taxistaObj = TaxiSetupObj.carregar(context);
            MessageController.instance.solObj = SolicitacaoSetupObj.carregar(context);
        }

        return MessageController.instance;
    }

    private MessageController() {
    }

    /**
     * Duplicates are skipped through contains, so a receiver registered twice is notified only
     * once.
     */
    public void addClientReceiver(final IMessageReceiver cr) {
        if (clientReceiver == null) clientReceiver = new ArrayList<>();

        if (!clientReceiver.contains(cr)) {
            clientReceiver.add(cr);
        }
    }

    /**
     * Removing a receiver that was never added, or removing before any were added, does nothing.
     */
    public void removeClientReceiver(final IMessageReceiver cr) {
        if (clientReceiver == null) return;
        clientReceiver.remove(cr);
    }

    /**
     * Push type "211" is the chat message case, as showNotification shows the new-message text for
     * it. The unread count is updated only when the request is accepted and the payload's request
     * id matches the stored one. Every payload then goes through notificarCliente.
     */
    public void notificationFromGCMArrived(final Context context, final PushPayloadObj payloadData) {
        // Se for uma mensagem foi para uma solicitação aberta atualize a propriedade
        // de mensagens não lidas
        if (payloadData.getPushType().equals("211") && StatusSolicitacaoEnum.isSolicitacaoAceita(context)) {
            if (solObj.getSolicitacao().getId().equals(payloadData.getSolicitacaoId())) {
                // An unparseable or missing count falls back to 0; for example "abc" stores 0
                // unread messages.
                int naoLidas = 0;
                try {
                    naoLidas = Integer.parseInt(payloadData.getMensagemNaoLidas());
                } catch (Exception ex) {
                }
                solObj.setNaoLidas(naoLidas);
            }
        }

        this.notificarCliente(payloadData);
    }

    /**
     * Returns text only when something changed since the last call. A null status resets
     * ultimoStatus and returns null. A status different from ultimoStatus stores it with the
     * current record and returns the status's client message. With the same status, a null record
     * resets ultimoRegistro, and a new record returns its name. For example, with status unchanged
     * and the record going from X to Y, it returns Y's name unless the app is the passenger app
     * and Y is PASSAGEIRO_MARCA_QUE_ENTROU. Any exception clears both, so the next call treats the
     * status as new.
     */
    private String getMudancaStatusText() {
        String mensagem = null;

        try {
            String status = solObj.getSolicitacao().getStatusSolicitacao().getStatus();
            // Mudou o status eu notifico o cliente
            if (status == null) {
                MessageController.ultimoStatus = null;
            } else if (!status.equals(MessageController.ultimoStatus)) {
                MessageController.ultimoStatus = status;
                // The record may be absent yet, for example on a new request.
                MessageController.ultimoRegistro = solObj.getRegistroCorrida() == null ? null : solObj.getRegistroCorrida().getRegistro();
                return solObj.getSolicitacao().getStatusSolicitacao().getMensagem_cliente();
            } else if (solObj.getRegistroCorrida() == null || solObj.getRegistroCorrida().getRegistro() == null) {
                MessageController.ultimoRegistro = null;
            } else if (!solObj.getRegistroCorrida().getRegistro().equals(MessageController.ultimoRegistro)) {
                MessageController.ultimoStatus = status;
                MessageController.ultimoRegistro = solObj.getRegistroCorrida().getRegistro();
                if (appType != AppTypeEnum.APP_PASSAGEIRO || !solObj.getRegistroCorrida().getRegistro().equals(RegistroCorridaEnum.PASSAGEIRO_MARCA_QUE_ENTROU.getData())) {
                    mensagem = solObj.getRegistroCorrida().getNome();
                }
            }
        } catch (Exception ex) {
            MessageController.ultimoRegistro = null;
            MessageController.ultimoStatus = null;
        }
        return mensagem;
    }

    /**
     * Payload types "211" and "214" always return after showing a fixed notification, and only
     * when the client is logged in, whatever mensagem holds. Otherwise an empty message shows
     * nothing. A finished request hides the status notification. With no receivers it posts a
     * notification that opens the main activity. With any receiver it plays the horn and vibrates
     * instead.
     */
    private void showNotification(final Object dados, String mensagem) {
        if (dados instanceof PushPayloadObj) {
            PushPayloadObj payload = (PushPayloadObj) dados;
            // Para esses dois casos eu sempre mostro a notificação
            // Nova mensagem
            if ("211".equals(payload.getPushType())) {
                if (clienteObj != null && clienteObj.getLogado()) {
                    Util.showNotification(this.context, context.getString(R.string.conversaNovaMensagem), Util.NOVA_MENSAGEM_NOTIFICATION_ID, MensagensActivity.class);
                }
                return;
            }
            // Novo valor da corrida programada
            if ("214".equals(payload.getPushType())) {
                if (clienteObj != null && clienteObj.getLogado()) {
                    Util.showNotification(context, payload.getMessage(), "MCH_VALOR_SOLICITACAO_PROGRAMADA_CHANNEL_ID", Util.NOVA_MENSAGEM_NOTIFICATION_ID, MainPassageiroActivity.class);
                }
                return;
            }
        }

        // Nenhuma notificação a ser mostrada, o processamento da informação será dado por conta do observador (geralmente uma atividade)
        if (Util.ehVazio(mensagem)) {
            return;
        }

        // Se a solicitação estiver finalizada eu escondo a notificação
        if (StatusSolicitacaoEnum.FINALIZADO.getData().equals(solObj.getSolicitacao().getStatusSolicitacao().getStatus())) {
            Util.hideNotification(this.context, STATUS_CORRIDA_NOTIFICATION_ID);
            return;
        }

        // Não tem nenhum cliente observando as notificações eu mostro uma notificação que abre a mainactivity
        if (clientReceiver == null || clientReceiver.size() == 0) {
            Intent mainActivity = new Intent(this.context, MainPassageiroActivity.class);
            mainActivity.putExtra(CHAMAR_LOGIN, true);
            // FLAG_CANCEL_CURRENT replaces any earlier pending intent for this request code, so
            // the tap carries the current extras.
            PendingIntent pIntent = PendingIntent.getActivity(this.context, 0, mainActivity, PendingIntent.FLAG_CANCEL_CURRENT | ManagerUtil.getSafeImmutableFlag());

            // The taxi icon is the default; the executive mode picks the car icon and the
            // moto-taxi mode the motorcycle icon.
            int icon = R.drawable.ic_taxi_white_24;
            if (Util.isTaxiExecutivo(this.context)) {
                icon = R.drawable.ic_carro_white_24;
            } else if (Util.isMotoTaxi(this.context)) {
                icon = R.drawable.ic_moto_machine_white_24;
            }

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this.context, "MCH_NOTIFICATION_CHANNEL_ID").setContentTitle(this.context.getResources().getString(R.string.app_name))
                            .setSmallIcon(icon)
                            .setLargeIcon(BitmapFactory.decodeResource(this.context.getResources(), R.drawable.ic_launcher))
                            .setContentText(mensagem)
                            .setDefaults(NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(mensagem))
                            .setContentIntent(pIntent)
                            .setAutoCancel(true)
                            .setOngoing(false)  // caso esteja como true (travado) não possui como dar o swipe
                            .setSound(Uri.parse("android.resource://" + this.context.getPackageName() + "/" + R.raw.sound_example_four))
                            .setTicker(mensagem)
                            .setWhen(System.currentTimeMillis())
                            .setPriority(NotificationCompat.PRIORITY_HIGH);

            ((NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(STATUS_CORRIDA_NOTIFICATION_ID, mBuilder.build());
        } else {
            vibrarTocarSomBuzina();
        }
    }

    /**
     * Audible and haptic alert used when an activity is listening, in place of a system
     * notification.
     */
    private void vibrarTocarSomBuzina () {
        ManagerUtil.playHorn(context);
        ManagerUtil.vibrate(context, 170L, 2, 600);
    }

    /**
     * Runs first in notificarCliente, so every later read of solObj in that call sees the new
     * request data and the ride log is saved with it.
     */
    private void atualizarPersistenciaSolicitacao(final Object dados) {
        solObj.updateFromDetalhesCorrida(this.context, dados);
        LogCorridaManager.getInstance(this.context).salvarAtualizacaoCorrida();
    }

    /**
     * Order matters. It persists the data, dispatches it to every receiver, handles unhandled
     * cancel or finish results, stops polling when logged out, computes the change text, then
     * updates either the polling notification or a plain notification. A receiver that throws is
     * logged and the loop moves on to the next receiver.
     */
    private void notificarCliente(final Object dados) {
        atualizarPersistenciaSolicitacao(dados);

        boolean mostraNotificacao = true;
        String mudancaStatus;
        // Stays true when no BaseFragmentActivity is registered; any registered one that is not in
        // the background makes it false.
        boolean backgroundTotal = true;
        boolean loginFeito = this.clienteObj != null && this.clienteObj.getLogado();
        // True if at least one receiver reports that it handled the data.
        boolean retorno = false;

        // Envio a notificação para todos os clientes observadores
        if (clientReceiver != null && clientReceiver.size() > 0) {
            for (IMessageReceiver ob : clientReceiver) {
                try {
                    // A notificação de nova mensagem não é mostrada para conversas ativas.
                    if (dados instanceof PushPayloadObj && ob instanceof MensagensActivity) {
                        // Suppresses the final notification for any push payload, not only chat
                        // messages, while a MensagensActivity is registered.
                        mostraNotificacao = false;
                    }
                    // Recebe o estado da activity principal
                    if (ob instanceof BaseFragmentActivity) {
                        backgroundTotal = backgroundTotal && ((BaseFragmentActivity) ob).isBackground();
                    }
                    if (ob.notificationCallback(dados)) {
                        retorno = true;
                    }
                } catch (Exception e) {
                    CrashUtil.logException(e);
                }
            }
        }

        // Se não tratada eu vejo se a nota de "FINALIZADA" ou CANCELADA estão sendo enviadas para acordar o main apsseiro
        if (!retorno && dados instanceof DetalhesCorridaClienteObj) {
            // A cancelled request always brings the main activity forward, while a finished one
            // does so only when every registered main-type activity is in the background.
            DetalhesCorridaClienteObj detalhes = (DetalhesCorridaClienteObj) dados;

            try {
                if (detalhes.isSuccess()) {
                    String status = detalhes.getResponse().getStatusSolicitacao().getStatus();
                    if (StatusSolicitacaoEnum.CANCELADO.getData().equalsIgnoreCase(status)) {
                        bringMainPassageiroActivityToFront();
                    } else if (StatusSolicitacaoEnum.FINALIZADO.getData().equalsIgnoreCase(status) && backgroundTotal) {
                        bringMainPassageiroActivityToFront();
                    }
                }
            } catch (Exception ex) {
                // Sem ação
            }
        }

        // Pára o polling do motorista até que ele faça login novamente
        if (!loginFeito) {
            // The polling service is stopped only if it is running, since stopDetalhePolling
            // returns early otherwise.
            this.stopDetalhePolling(context);
        }

        // Called exactly once per notification, after persistence, because it also advances the
        // static last status and record.
        mudancaStatus = getMudancaStatusText();

        // pollingService is null until the binding connects, so the instanceof check also skips
        // this block before polling is up.
        if (!Util.ehVazio(mudancaStatus) && loginFeito && pollingService instanceof SolicitacaoPollingService) {
            // Eu atualizo a notificação somente se realmente a viagem está em andamento ou aceita.
            // Se fiz isso eu não mostro o primeiro toque. Pode ser que a solicitação "aparentemente" tenha "notificações nâo lidas"
            // como mensagens por isso eu somente atualizo a notificação quando tenho algo real para apresentar.
            if (StatusSolicitacaoEnum.isSolicitacaoAtiva(context)) {
                boolean destacar = false;
                boolean tocarSom = false;
                boolean dispararNotificacao = true;
                String texto = solObj.getSolicitacao().getStatusSolicitacao().getMensagem_clienteCorreta();

                // The arrival case needs a CHEGADA_AO_LOCAL or ARREDORES_DO_LOCAL record whose
                // name matches the backend arrival title, compared without case.
                if (this.solObj.getRegistroCorrida() != null &&
                        (RegistroCorridaEnum.CHEGADA_AO_LOCAL.getData().equals(this.solObj.getRegistroCorrida().getRegistro()) || RegistroCorridaEnum.ARREDORES_DO_LOCAL.getData().equals(this.solObj.getRegistroCorrida().getRegistro())) &&
                        context.getString(R.string.titulo_status_chegou_local_backend).equalsIgnoreCase(this.solObj.getRegistroCorrida().getNomeCorreto())) {
                    destacar = true;
                    tocarSom = true;
                    // Plain arrival text is used when vehicle highlighting is off or no driver is
                    // known; otherwise the text is filled with model, colour and plate.
                    if (!clienteObj.isDestacarVeiculoCondutor() || solObj.getTaxista() == null) {
                        texto = context.getString(Util.getDynamicId(context, R.string.titulo_status_chegou_local));
                    } else {
                        String mensagem = ManagerUtil.capitalize(Util.getStringSubstituida(context, R.string.chegouAoLocalComPlaca));
                        // The colour is prefixed with a space, or empty when absent, so the format
                        // leaves no stray space. For example, a colour of "Prata" gives " Prata".
                        String cor = solObj.getTaxista().getVeiculo().getNome_cor() != null ? (" " + solObj.getTaxista().getVeiculo().getNome_cor()) : "";
                        texto = String.format(mensagem, solObj.getTaxista().getVeiculo().getModelo(), cor, solObj.getTaxista().getVeiculo().getPlaca());
                    }
                } else if (StatusSolicitacaoEnum.isSolicitacaoAceita(context)) {
                    if (clienteObj.isDestacarVeiculoCondutor() && solObj.getTaxista() != null) {
                        String mensagem = ManagerUtil.capitalize(Util.getStringSubstituida(context, R.string.motoristaACaminho));
                        String cor = solObj.getTaxista().getVeiculo().getNome_cor() != null ? (" " + solObj.getTaxista().getVeiculo().getNome_cor()) : "";
                        destacar = dispararNotificacao = true;
                        texto = String.format(mensagem, solObj.getTaxista().getVeiculo().getModelo(), cor, solObj.getTaxista().getVeiculo().getPlaca());
                    }
                }

                // Sem destaque a notificação só é disparada se a solicitação já estiver aceita
                if (destacar || !StatusSolicitacaoEnum.isAceito(context)) {
                    dispararNotificacao = destacar;
                }

                // Bloqueio a mostragem das notas caso esteja na principal
                if (tocarSom) {
                    if (clientReceiver != null && clientReceiver.size() > 0) {
                        vibrarTocarSomBuzina();
                        dispararNotificacao = tocarSom = false;
                    }
                }

                ((SolicitacaoPollingService) pollingService).updateNotification(texto, dispararNotificacao, tocarSom);
                mostraNotificacao = false; // A notificação é tratada pelo polling service
            } else {
                // A solicitação que estava sendo acompanhada terminou. Pare o polling.
                if (StatusSolicitacaoEnum.isInativa(context)) {
                    this.stopDetalhePolling(context);
                }
            }
        }

        // Skipped when an open conversation or the polling notification already covers this
        // update.
        if (mostraNotificacao) {
            this.showNotification(dados, mudancaStatus);
        }
    }

    /**
     * NEW_TASK is required to start an activity from a non-activity context such as the
     * application context. CLEAR_TASK makes the main activity the only one in the task.
     */
    public void bringMainPassageiroActivityToFront() {
        Intent sIntent = new Intent(context, MainPassageiroActivity.class);
        sIntent.putExtra(CHAMAR_LOGIN, true);
        sIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(sIntent);
    }

    /**
     * Drops results that arrive before the binding has connected or after polling was stopped.
     */
    public void notificationFromPollingArrived(final Object dados) {
        // Lógica para bloquear a PollingService - Pode ser que não tenha sido pausado completamente
        if (!serviceStarted) return;
        this.notificarCliente(dados);
    }

    /**
     * BIND_AUTO_CREATE creates the service if needed; the start completes in
     * mConnection.onServiceConnected.
     */
    private void doBindDetalheService() {
        this.context.bindService(this.intentPollingService, mConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Unbinds only while bound and ignores unbind errors. pollingBound is cleared either way, so a
     * second call does nothing.
     */
    private void doUnbindDetalheService() {
        if (this.pollingBound) {
            try {
                this.context.unbindService(mConnection);
            } catch (Exception ex) {
                // sem ação
            }

            this.pollingBound = false;
        }
    }

    /**
     * Returns early once the service has connected. Starting the service in addition to binding
     * keeps it running after an unbind, until it is explicitly stopped.
     */
    public void startDetalhePolling(final Context context) {
        this.context = context.getApplicationContext();
        if (serviceStarted) return;
        this.intentPollingService = new Intent(context, SolicitacaoPollingService.class);
        context.startService(this.intentPollingService);
        this.doBindDetalheService();
    }

    /**
     * Releases only the binding; serviceStarted and the polling thread are left as they are, so
     * polling results keep being delivered.
     */
    public void unBindPolling(final Context context) {
        this.context = context.getApplicationContext();
        this.doUnbindDetalheService();
    }

    /**
     * The flag is cleared first so results still in flight are dropped. The method then unbinds,
     * stops the polling thread and finally stops the Android service, ignoring errors from that
     * last step.
     */
    public void stopDetalhePolling(final Context context) {
        if (!serviceStarted) return;

        serviceStarted = false;

        this.context = context.getApplicationContext();
        this.doUnbindDetalheService();
        pollingService.stopService();

        try {
            context.stopService(intentPollingService);
        } catch (Exception ex) {
            // sem ação
        }
    }

    /**
     * The one-shot receiver gets the token first and is cleared; then every registered
     * IInstanceIdReceiver gets it too.
     */
    public void instanceIdFromFCMArrived(final TxmFirebaseMessagingService.FcmToken tokenData) {
        if (newTokenReceiver != null) {
            newTokenReceiver.notificationCallback(tokenData);
            newTokenReceiver = null;
        }
        callClient(tokenData);
    }

    /**
     * Replaces any receiver still waiting, which then never gets called.
     */
    public void setSingleUseNewTokenReceiver(final IMessageReceiver cr) {
        this.newTokenReceiver = cr;
    }


    /**
     * Forwards only FCM tokens, and only to receivers implementing IInstanceIdReceiver; exceptions
     * are printed and the loop continues.
     */
    private void callClient(final Object dados) {
        // Envio a notificação para o cliente específico se estiver registrado
        if (clientReceiver != null && clientReceiver.size() > 0) {
            for (IMessageReceiver ob : clientReceiver) {
                try {
                    if (ob instanceof IInstanceIdReceiver && dados instanceof TxmFirebaseMessagingService.FcmToken)
                        ob.notificationCallback(dados);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Only a SolicitacaoPollingBinder is accepted. Its service is stored, its thread started with
     * the app type, and only then is serviceStarted set. A disconnect clears nothing.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service instanceof SolicitacaoPollingService.SolicitacaoPollingBinder) {
                pollingService = ((SolicitacaoPollingService.SolicitacaoPollingBinder) service).getService();
                pollingBound = true;
                pollingService.startService(appType);
                serviceStarted = true;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * Acknowledges receipt of a push by sending its event type as the push id. A failed reply is
     * logged to the crash reporter, and a null reply is ignored.
     */
    public void notificationFcmPing(final PushPayloadObj fcmMessage) {
        NotificarRecebimentoPushService notPing = new NotificarRecebimentoPushService(this.context, new ICallback() {
            @Override
            public void callback(String e, Serializable request) {
                if (request != null) {
                    NotificarRecebimentoPushService.RetornarPingObj retorno = (NotificarRecebimentoPushService.RetornarPingObj) request;
                    if (!retorno.isSuccess()) {
                        CrashUtil.logException(new Exception("Registro de push retornou erro: " + (Util.ehVazio(e) ? "" : e)));
                    }
                }
            }
        });

        NotificarRecebimentoPushService.RetornarPingObj ping = new NotificarRecebimentoPushService.RetornarPingObj();
        ping.setPushId(fcmMessage.getTipoEvento());
        notPing.enviar(ping);
    }

    public void notificationLogout() {
        ClienteSetupObj.doLogout(context);
    }

    /**
     * Uploads the stored ride log for the payload's request id, tagged with the FCM token as user
     * id and the client id. Failures are only logged, including the error text when one is
     * returned.
     */
    public void notificationLogRequest(final Context context, final PushPayloadObj payload) {
        final String solicitacaoId = payload.getSolicitacaoId();
        LogCorridaService logCorrida = new LogCorridaService(this.context, new ICallback() {
            @Override
            public void callback(String e, Serializable request) {
                if (Util.ehVazio(e)) {
                    DefaultObj result = (DefaultObj) request;
                    if (result == null || !result.isSuccess()) {
                        CrashUtil.log("Envio do log da solicitação " + solicitacaoId + " falhou.");
                    }
                } else {
                    CrashUtil.log("Envio do log da solicitação " + solicitacaoId + " falhou - " + e);
                }
            }
        });

        LogCorridaObj log = new LogCorridaObj();
        log.setUserId(FcmConfigObj.carregar(this.context).getToken());
        log.setClienteId(ClienteSetupObj.carregar(this.context).getClienteID());
        log.setSolicitacaoId(solicitacaoId);

        String logCorridaString = LogCorridaManager.getInstance(this.context).getLogCorrida(solicitacaoId);
        // A placeholder text is sent when no log is stored, so the upload always carries a value.
        log.setLogCorrida(Util.ehVazio(logCorridaString) ? "Não foi possível obter o log da corrida desejada" : logCorridaString);

        logCorrida.enviar(log);
    }

    /**
     * Passing a null message means only types "211" and "214" produce a notification; any other
     * type returns without showing anything.
     */
    public void notificationValorSolicitacaoProgramada(final PushPayloadObj payload) {
        this.showNotification(payload, null);
    }
}
