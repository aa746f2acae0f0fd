/*
 * Adds a card from two typed fields. On save the operator is trimmed and the number is stripped of
 * everything but digits. Only the operator and the last four digits go to ClienteCartoesObj, and
 * then the screen closes.
 */
package br.com.dalsatra.passenger.drivermachine.passageiro;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.dalsatra.passenger.drivermachine.R;
import br.com.dalsatra.passenger.drivermachine.obj.shared.ClienteCartoesObj;

/** Adds a card (operator and the last four digits of the number typed) to the saved cards. */
public class CartaoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cartao);

        ImageButton btnFechar = findViewById(R.id.layVoltarModalBtn);
        // The shared modal header's button gets a close icon on this screen.
        btnFechar.setImageResource(R.drawable.ic_modal_close_button);
        btnFechar.setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.layModalTitle)).setText(R.string.adicionarCartao);

        EditText edtOperadora = findViewById(R.id.edtOperadoraCartao);
        EditText edtNumero = findViewById(R.id.edtNumeroCartao);
        findViewById(R.id.btnSalvarCartao).setOnClickListener(v -> {
            String operadora = edtOperadora.getText().toString().trim();
            // Example: "4111 1111-1111 1234" becomes "4111111111111234", and the card keeps
            // "1234".
            String digitos = edtNumero.getText().toString().replaceAll("\\D", "");
            // The operator is checked first, so a tap shows at most one error. The number needs at
            // least four digits for the substring below.
            if (operadora.isEmpty()) {
                edtOperadora.setError(getString(R.string.campo_nao_pode_ser_vazio));
            } else if (digitos.length() < 4) {
                edtNumero.setError(getString(R.string.numeroCartaoInvalido));
            } else {
                ClienteCartoesObj cartoes = ClienteCartoesObj.getInstance(this);
                cartoes.adicionarCartao(this, new ClienteCartoesObj.CartaoObj(operadora, digitos.substring(digitos.length() - 4)));
                finish();
            }
        });
    }
}
