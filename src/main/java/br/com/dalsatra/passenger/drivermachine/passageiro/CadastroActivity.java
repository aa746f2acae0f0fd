package br.com.dalsatra.passenger.drivermachine.passageiro;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import br.com.dalsatra.passenger.drivermachine.BaseFragmentActivity;
import br.com.dalsatra.passenger.drivermachine.R;
import br.com.dalsatra.passenger.drivermachine.util.Util;

/** Registration: starts from the e-mail typed at login, or from a Facebook sign-in. */
public class CadastroActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cadastro);

        ((TextView) findViewById(R.id.layModalTitle)).setText(R.string.cadastro_titulo);
        findViewById(R.id.layVoltarModalBtn).setOnClickListener(v -> finish());

        EditText edtEmail = findViewById(R.id.edtEmail);
        edtEmail.setText(getIntent().getStringExtra("INTENT_AUTO_PREENCHER_EMAIL"));

        // A Facebook sign-up needs both the flag and the token it goes on with.
        boolean viaFacebook = getIntent().getBooleanExtra("CADASTRO_FACEBOOK_LOGIN", false)
                && !Util.ehVazio(getIntent().getStringExtra("FACEBOOK_ACCESS_TOKEN"));
        findViewById(R.id.txtCadastroFacebook).setVisibility(viaFacebook ? View.VISIBLE : View.GONE);
    }
}
