package br.com.dalsatra.passenger.drivermachine.obj.GCM;

/**
 * Observer of MessageController: gets each push, poll reply or token. Returns true when it
 * handled the data itself.
 */
public interface IMessageReceiver {
    boolean notificationCallback(Object dados);
}
