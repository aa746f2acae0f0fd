/*
 * Base class for background polling services: each runs itself on one worker thread and forwards
 * every non-null callback result to MessageController. startService creates a new thread when
 * stopped or when no live thread exists; otherwise it sets keepRunning and interrupts the running
 * thread. stopService sets stop, clears keepRunning and interrupts the thread.
 */
package br.com.dalsatra.passenger.drivermachine.obj.GCM;

import android.app.Service;
import android.content.Intent;

import br.com.dalsatra.passenger.drivermachine.obj.enumerator.AppTypeEnum;
import br.com.dalsatra.passenger.drivermachine.servico.core.ICallback;

import java.io.Serializable;

public abstract class PollingService extends Service implements Runnable, ICallback {
    public static final int TIME_WAITING_UNTIL_NEXT_POLLING_SECONDS = 10; // Tempo que necessito ficar parado até a próxima tentativa
    protected boolean stop = false;
    protected boolean keepRunning = false; // Tentando evitar que calls paralelos ocorram
    protected Thread t = null;
    protected AppTypeEnum appType;


    public void stopService() {
        this.stop = true;
        this.keepRunning = false;
        if (this.t != null && this.t.isAlive()) {
            this.t.interrupt();
        }
    }

    public void startService(final AppTypeEnum appType) {
        this.appType = appType;

        if (this.stop || t == null || (t != null && !t.isAlive())) {
            this.stop = false;
            this.keepRunning = false;
            t = new Thread(this);
            t.start();
        } else {
            this.keepRunning = true;
            this.t.interrupt();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks Android to recreate the service after the system kills it.
        return START_STICKY;
    }

    @Override
    public void callback(String e, Serializable request) {
        if (request != null) {
            MessageController.getInstance(this).notificationFromPollingArrived(request);
        }
    }

    public boolean isActive() {
        return !stop;
    }
}
