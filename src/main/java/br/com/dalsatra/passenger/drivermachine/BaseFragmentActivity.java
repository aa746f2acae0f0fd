package br.com.dalsatra.passenger.drivermachine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import br.com.dalsatra.passenger.drivermachine.obj.GCM.IMessageReceiver;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Base of the app's screens: a main-thread handler, the analytics instance and whether the
 * screen is in the background (paused), which MessageController asks before acting on a push.
 */
public class BaseFragmentActivity extends AppCompatActivity implements IMessageReceiver {

    protected Handler handler = new Handler(Looper.getMainLooper());
    protected FirebaseAnalytics mFirebaseAnalytics;
    private boolean background = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        background = false;
    }

    @Override
    protected void onPause() {
        background = true;
        super.onPause();
    }

    public boolean isBackground() {
        return background;
    }

    /** Screens that handle pushes override this; by default the data is not handled here. */
    @Override
    public boolean notificationCallback(Object dados) {
        return false;
    }
}
