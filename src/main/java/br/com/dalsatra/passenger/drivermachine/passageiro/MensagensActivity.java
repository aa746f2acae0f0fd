package br.com.dalsatra.passenger.drivermachine.passageiro;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.dalsatra.passenger.drivermachine.R;
import br.com.dalsatra.passenger.drivermachine.obj.GCM.IMessageReceiver;
import br.com.dalsatra.passenger.drivermachine.obj.GCM.MessageController;
import br.com.dalsatra.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;

/**
 * Chat with the ride's driver, in its plainest form: it shows the unread count of the saved ride.
 * It observes MessageController while open, so no new-message notification is shown meanwhile.
 */
public class MensagensActivity extends AppCompatActivity implements IMessageReceiver {

    private TextView txtMensagens;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mensagens);
        txtMensagens = findViewById(R.id.txtMensagens);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MessageController.getInstance(this).addClientReceiver(this);
        atualizarMensagens();
    }

    @Override
    protected void onPause() {
        MessageController.getInstance(this).removeClientReceiver(this);
        super.onPause();
    }

    /** Leaves the data unhandled, so an ended ride still brings the main screen up. */
    @Override
    public boolean notificationCallback(Object dados) {
        runOnUiThread(this::atualizarMensagens);
        return false;
    }

    private void atualizarMensagens() {
        int naoLidas = SolicitacaoSetupObj.carregar(this).getNaoLidas();
        txtMensagens.setText(naoLidas > 0
                ? String.format("%1$s (%2$d)", getString(R.string.novasMensagens), naoLidas)
                : getString(R.string.semMensagensNovas));
    }
}
