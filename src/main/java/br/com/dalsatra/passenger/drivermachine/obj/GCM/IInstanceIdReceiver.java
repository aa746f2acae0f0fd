package br.com.dalsatra.passenger.drivermachine.obj.GCM;

/** An observer that also wants each new FCM token (TxmFirebaseMessagingService.FcmToken). */
public interface IInstanceIdReceiver extends IMessageReceiver {
}
