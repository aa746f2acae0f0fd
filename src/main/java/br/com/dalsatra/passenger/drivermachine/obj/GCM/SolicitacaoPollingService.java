package br.com.dalsatra.passenger.drivermachine.obj.GCM;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import br.com.dalsatra.passenger.drivermachine.R;
import br.com.dalsatra.passenger.drivermachine.obj.json.DetalhesCorridaClienteObj;
import br.com.dalsatra.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.dalsatra.passenger.drivermachine.passageiro.MainPassageiroActivity;
import br.com.dalsatra.passenger.drivermachine.servico.core.ServicoCore;
import br.com.dalsatra.passenger.drivermachine.util.ManagerUtil;
import br.com.dalsatra.passenger.drivermachine.util.Util;

import java.util.Collections;

/**
 * Polls corrida/detalhes for the saved ride; each reply goes to MessageController (see
 * PollingService.callback). Also owns the ongoing ride notification.
 */
public class SolicitacaoPollingService extends PollingService {
    /** Same id as MessageController's ride notification, so it can hide or replace this one. */
    public static final int NOTIFICATION_ID = 115;
    private static final String CANAL = "MCH_STATUS_CORRIDA_CHANNEL_ID";

    private ServicoCore<DetalhesCorridaClienteObj> servico;

    @Override
    public void run() {
        while (!stop) {
            keepRunning = false;
            String id = SolicitacaoSetupObj.carregar(this).getSolicitacaoID();
            // No second request while one is still on its way.
            if (id != null && (servico == null || !servico.isRunning())) {
                servico = new ServicoCore<>(this, "corrida/detalhes", DetalhesCorridaClienteObj.class, this);
                servico.enviarObj(Collections.singletonMap("solicitacaoId", id));
            }
            esperar();
        }
    }

    /** Waits until the next poll; stopService or a new startService (keepRunning) cut it short. */
    private void esperar() {
        long fim = System.currentTimeMillis() + TIME_WAITING_UNTIL_NEXT_POLLING_SECONDS * 1000L;
        long falta;
        while (!stop && !keepRunning && (falta = fim - System.currentTimeMillis()) > 0) {
            try {
                Thread.sleep(falta);
            } catch (InterruptedException e) {
                // the flags say whether to go on waiting
            }
        }
    }

    /** The ride notification goes with the polling that owns it (once: onDestroy stops again). */
    @Override
    public void stopService() {
        if (isActive()) Util.hideNotification(this, NOTIFICATION_ID);
        super.stopService();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new SolicitacaoPollingBinder();
    }

    @Override
    public void onDestroy() {
        stopService();
        super.onDestroy();
    }

    /** Shows or updates the ride notification; it alerts only when dispararNotificacao, with the horn when tocarSom. */
    public void updateNotification(String texto, boolean dispararNotificacao, boolean tocarSom) {
        NotificationManager nm = Util.criarCanal(this, CANAL);
        Intent main = new Intent(this, MainPassageiroActivity.class).putExtra(MessageController.CHAMAR_LOGIN, true);
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, main, PendingIntent.FLAG_UPDATE_CURRENT | ManagerUtil.getSafeImmutableFlag());

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CANAL)
                .setSmallIcon(R.drawable.ic_taxi_white_24)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(texto)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(texto))
                .setContentIntent(pIntent)
                .setOngoing(true)
                .setSilent(!dispararNotificacao)
                .setPriority(dispararNotificacao ? NotificationCompat.PRIORITY_HIGH : NotificationCompat.PRIORITY_LOW);
        if (dispararNotificacao) {
            builder.setDefaults(NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS).setTicker(texto);
        }
        nm.notify(NOTIFICATION_ID, builder.build());

        if (tocarSom) {
            ManagerUtil.playHorn(this);
        }
    }

    public class SolicitacaoPollingBinder extends Binder {
        public SolicitacaoPollingService getService() {
            return SolicitacaoPollingService.this;
        }
    }
}
