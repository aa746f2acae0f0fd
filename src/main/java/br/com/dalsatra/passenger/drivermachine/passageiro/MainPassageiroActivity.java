package br.com.dalsatra.passenger.drivermachine.passageiro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.Lifecycle;

import br.com.dalsatra.passenger.drivermachine.BaseFragmentActivity;
import br.com.dalsatra.passenger.drivermachine.LoginActivity;
import br.com.dalsatra.passenger.drivermachine.R;
import br.com.dalsatra.passenger.drivermachine.gps.GPSDataObj;
import br.com.dalsatra.passenger.drivermachine.obj.GCM.MessageController;
import br.com.dalsatra.passenger.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.dalsatra.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.dalsatra.passenger.drivermachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.dalsatra.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.dalsatra.passenger.drivermachine.util.LocationGooglePlayRetriever;
import br.com.dalsatra.passenger.drivermachine.util.logcorrida.LogCorrida;
import br.com.dalsatra.passenger.drivermachine.util.logcorrida.LogCorridaManager;

/**
 * Main screen after login. While the saved ride is active it hosts the ride panel and keeps the
 * ride polling on; otherwise it offers to ask for a ride. It observes MessageController while shown.
 */
public class MainPassageiroActivity extends BaseFragmentActivity {

    private View btnPedirCorrida;
    private DadosCorridaBottomSheetFragment dadosCorridaFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // MessageController brings this screen up (ended ride, status notification) in a new task;
        // without a session there the passenger has to log in first.
        if (getIntent().getBooleanExtra(MessageController.CHAMAR_LOGIN, false) && !ClienteSetupObj.carregar(this).getLogado()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main_passageiro);

        btnPedirCorrida = findViewById(R.id.btnPedirCorrida);
        btnPedirCorrida.setOnClickListener(v -> {
            // A new ride starts at the device's last known position, which the address screen names.
            GPSDataObj gps = LocationGooglePlayRetriever.getInstance(this).getGPSData();
            if (gps != null) {
                NovaSolicitacaoSetupObj setup = NovaSolicitacaoSetupObj.carregar(this);
                EnderecoObj origem = NovaSolicitacaoSetupObj.novaOrigem();
                origem.setLat(gps.getLatLng().latitude);
                origem.setLng(gps.getLatLng().longitude);
                setup.setEnderecoOrigem(origem);
                setup.salvar(this);
            }
            startActivity(new Intent(this, SelecaoEnderecosActivity.class));
        });
        dadosCorridaFragment = (DadosCorridaBottomSheetFragment) getSupportFragmentManager().findFragmentById(R.id.containerDadosCorrida);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogCorridaManager.getInstance(this).setStatusActivity(LogCorrida.ACTIVITY_RESUMED);
        MessageController.getInstance(this).addClientReceiver(this);
        atualizarTela();
    }

    @Override
    protected void onPause() {
        MessageController.getInstance(this).removeClientReceiver(this);
        LogCorridaManager.getInstance(this).setStatusActivity(LogCorrida.ACTIVITY_PAUSED);
        super.onPause();
    }

    @Override
    protected void onStop() {
        LogCorridaManager.getInstance(this).setStatusActivity(LogCorrida.ACTIVITY_STOPPED);
        super.onStop();
    }

    /** Poll replies and pushes: the saved ride has changed, so the screen is redrawn from it. */
    @Override
    public boolean notificationCallback(Object dados) {
        handler.post(() -> {
            // A refresh posted just before the pause is left to the next onResume.
            if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED))
                atualizarTela();
        });
        return true;
    }

    private void atualizarTela() {
        // Logged out meanwhile (logout push): no polling without a session, the passenger logs in again.
        if (!ClienteSetupObj.carregar(this).getLogado()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        boolean ativa = StatusSolicitacaoEnum.isSolicitacaoAtiva(this);
        btnPedirCorrida.setVisibility(ativa ? View.GONE : View.VISIBLE);

        if (ativa) {
            if (dadosCorridaFragment == null) {
                // The panel draws itself once its view is created.
                dadosCorridaFragment = DadosCorridaBottomSheetFragment.newInstance();
                getSupportFragmentManager().beginTransaction().setReorderingAllowed(true)
                        .add(R.id.containerDadosCorrida, dadosCorridaFragment).commitNow();
            } else {
                dadosCorridaFragment.atualizarDados();
            }
            MessageController.getInstance(this).startDetalhePolling(this);
        } else if (dadosCorridaFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(dadosCorridaFragment).commitNow();
            dadosCorridaFragment = null;
        }
    }
}
