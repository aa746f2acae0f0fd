/*
 * Fills the ride-details screen from the ride kept by SolicitacaoSetupObj.carregar. It writes the
 * driver's name, then a vehicle line built from model, colour and plate, then the start and
 * destination addresses. Each address goes through mostrarEndereco, which puts a placeholder text
 * in place of a missing address.
 */
package br.com.dalsatra.passenger.drivermachine.passageiro.ui.detalhesCorrida;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.dalsatra.passenger.drivermachine.R;
import br.com.dalsatra.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.dalsatra.passenger.drivermachine.obj.telas.EnderecoObj;

/** Details of the accepted ride: driver, vehicle and addresses, from the saved ride. */
public class DetalhesCorridaActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalhes_corrida);

        SolicitacaoSetupObj solicitacao = SolicitacaoSetupObj.carregar(this);
        // With no driver saved, the driver and vehicle views keep whatever the layout sets; the
        // addresses are filled either way.
        if (solicitacao.getTaxista() != null) {
            ((TextView) findViewById(R.id.txtDetalhesMotorista)).setText(solicitacao.getTaxista().getNome());
            String veiculo = solicitacao.getTaxista().getVeiculo().getModelo();
            // The colour is appended only when present, so a model "Gol" with colour "Prata" gives
            // "Gol - Prata", and with no colour just "Gol".
            if (solicitacao.getTaxista().getVeiculo().getNome_cor() != null)
                veiculo += " - " + solicitacao.getTaxista().getVeiculo().getNome_cor();
            ((TextView) findViewById(R.id.txtDetalhesVeiculo)).setText(
                    getString(R.string.detalhesVeiculo, veiculo, solicitacao.getTaxista().getVeiculo().getPlaca()));
        }
        mostrarEndereco(R.id.txtDetalhesPartida, solicitacao.getEndereco_partida());
        mostrarEndereco(R.id.txtDetalhesDestino, solicitacao.getEndereco_desejado());
    }

    /**
     * A null address shows the naoInformado string, so a ride saved without a destination still
     * gets text here.
     */
    private void mostrarEndereco(int id, EnderecoObj endereco) {
        ((TextView) findViewById(id)).setText(endereco != null ? endereco.getDisplayNameResumido() : getString(R.string.naoInformado));
    }
}
