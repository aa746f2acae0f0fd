/*
 * Reads the saved new-ride setup each time the screen resumes, records its origin and stops in the
 * client history, and prints the route as one multi-line text. The two buttons open the address
 * screen, flagged as reopened from here, and the payment screen. The route is rebuilt in onResume
 * rather than onCreate, so an address change saved on the address screen shows when the passenger
 * comes back.
 */
package br.com.dalsatra.passenger.drivermachine.passageiro;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import br.com.dalsatra.passenger.drivermachine.BaseFragmentActivity;
import br.com.dalsatra.passenger.drivermachine.R;
import br.com.dalsatra.passenger.drivermachine.obj.shared.ClienteHistoricoObj;
import br.com.dalsatra.passenger.drivermachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.dalsatra.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.dalsatra.passenger.drivermachine.util.Util;

/**
 * Categories screen in its plainest form: shows the chosen route, reopens the address screen to
 * change it, and goes on to payment.
 */
public class EstimativasCategoriasActivity extends BaseFragmentActivity {
    /**
     * Set in onCreate and written in onResume, which always runs after onCreate.
     */
    private TextView txtRota;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_estimativas_categorias);
        ((TextView) findViewById(R.id.layModalTitle)).setText(R.string.categorias);
        findViewById(R.id.layVoltarModalBtn).setOnClickListener(v -> onBackPressed());
        txtRota = findViewById(R.id.txtRota);
        findViewById(R.id.btnAlterarEnderecos).setOnClickListener(v -> startActivity(new Intent(this, SelecaoEnderecosActivity.class)
                .putExtra(SelecaoEnderecosActivity.INTENT_REABERTA_FROM_TELA_CATEGORIAS, true)));
        findViewById(R.id.btnPagamento).setOnClickListener(v -> startActivity(new Intent(this, PagamentosCategoriasActivity.class)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The route may have changed on the address screen
        NovaSolicitacaoSetupObj setup = NovaSolicitacaoSetupObj.carregar(this);
        // Runs on every resume, so the same origin and stops are passed again each time the screen
        // comes back to the front.
        ClienteHistoricoObj.registrarEnderecos(this, setup.getEnderecoOrigem(), setup.getListaParadas());
        // The origin starts the text with no arrow. For example, origin A and stops B, blank and C
        // give "A\n→ B\n→ C", because a stop whose short name is empty is skipped.
        StringBuilder rota = new StringBuilder(setup.getEnderecoOrigem().getDisplayNameResumido());
        for (EnderecoObj parada : setup.getListaParadas()) {
            if (!Util.ehVazio(parada.getDisplayNameResumido())) rota.append("\n→ ").append(parada.getDisplayNameResumido());
        }
        txtRota.setText(rota);
    }
}
