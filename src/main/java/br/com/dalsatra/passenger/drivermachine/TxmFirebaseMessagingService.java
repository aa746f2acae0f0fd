/*
 * Runs on the thread FCM calls back on and posts its work to the main looper, so this class calls
 * MessageController only from the main thread. A new token is stored in FcmConfigObj first and
 * then passed on wrapped in FcmToken. A push's data map is turned into a PushPayloadObj, and its
 * pushType picks the MessageController method that handles it.
 */
package br.com.dalsatra.passenger.drivermachine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import br.com.dalsatra.passenger.drivermachine.obj.GCM.MessageController;
import br.com.dalsatra.passenger.drivermachine.obj.GCM.PushPayloadObj;
import br.com.dalsatra.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.dalsatra.passenger.drivermachine.servico.core.ServicoCore;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Receives FCM tokens and pushes and hands them to MessageController on the main thread (where
 * service replies arrive too).
 */
public class TxmFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(@NonNull String token) {
        Context ctx = getApplicationContext();
        FcmConfigObj conf = FcmConfigObj.carregar(ctx);
        conf.setToken(token);
        // Saved before the notice is posted, so anything that reads FcmConfigObj after the notice
        // sees the new token.
        conf.salvar(ctx);
        new Handler(Looper.getMainLooper()).post(() -> MessageController.getInstance(ctx).instanceIdFromFCMArrived(new FcmToken(token)));
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage mensagem) {
        Context ctx = getApplicationContext();
        // The data map goes through JSON so that Gson can fill PushPayloadObj by key name; keys
        // with no matching field are dropped and missing keys leave fields null.
        PushPayloadObj payload = ServicoCore.GSON.fromJson(ServicoCore.GSON.toJson(mensagem.getData()), PushPayloadObj.class);
        String tipo = payload.getPushType();
        // Payloads without a pushType are ignored, which also keeps the switch below away from a
        // null string, since that would throw NullPointerException.
        if (tipo == null) return;
        new Handler(Looper.getMainLooper()).post(() -> {
            MessageController mc = MessageController.getInstance(ctx);
            switch (tipo) {
                case PushPayloadObj.VALOR_SOLICITACAO_PROGRAMADA:
                    mc.notificationValorSolicitacaoProgramada(payload);
                    break;
                case PushPayloadObj.LOGOUT:
                    mc.notificationLogout();
                    break;
                case PushPayloadObj.PEDIDO_LOG_CORRIDA:
                    mc.notificationLogRequest(ctx, payload);
                    break;
                case PushPayloadObj.PING:
                    mc.notificationFcmPing(payload);
                    break;
                default: // new chat message ("211") and any other ride news
                    mc.notificationFromGCMArrived(ctx, payload);
            }
        });
    }

    /** A new FCM token, as MessageController hands it to its receivers. */
    public static class FcmToken {
        private final String token;

        public FcmToken(String token) {
            this.token = token;
        }

        public String getToken() {
            return token;
        }
    }
}
