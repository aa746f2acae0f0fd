/*
 * Shows one modal screen whose title and description both depend on a single boolean extra read in
 * onCreate; the back button only finishes it.
 */
package br.com.dalsatra.passenger.drivermachine.passageiro;

import android.os.Bundle;
import android.widget.TextView;

import br.com.dalsatra.passenger.drivermachine.BaseFragmentActivity;
import br.com.dalsatra.passenger.drivermachine.R;

/** Password recovery; with DEFINIR_NOVA_SENHA it is the set-a-password screen (after a Facebook failure). */
public class EsqueceuSenhaActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_esqueceu_senha);

        // A missing extra reads as false, so an Intent without it gets the forgotten-password
        // texts; only true switches both the title and the description to the set-a-password
        // texts.
        boolean definirNovaSenha = getIntent().getBooleanExtra("DEFINIR_NOVA_SENHA", false);
        ((TextView) findViewById(R.id.layModalTitle)).setText(definirNovaSenha ? R.string.definirSenha : R.string.esqueceu_senha_titulo);
        ((TextView) findViewById(R.id.txtDescricao)).setText(definirNovaSenha ? R.string.definir_senha_descricao : R.string.esqueceu_senha_descricao);
        findViewById(R.id.layVoltarModalBtn).setOnClickListener(v -> finish());
    }
}
