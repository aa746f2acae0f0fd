/*
 * Modal screen with a fixed title that shows the terms of use, converted from HTML and taken from
 * a shared instance read once in onCreate. Several views are kept in protected fields, where
 * subclasses can reach them, though only the title and the terms text are set here.
 */
package br.com.dalsatra.passenger.drivermachine.passageiro;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import br.com.dalsatra.passenger.drivermachine.BaseFragmentActivity;
import br.com.dalsatra.passenger.drivermachine.R;
import br.com.dalsatra.passenger.drivermachine.obj.json.ObterTermoAtualObj;
import br.com.dalsatra.passenger.drivermachine.util.Util;

/** Shows the terms of use loaded last (ObterTermoAtualJson's shared instance), as formatted HTML. */
public class TermosUsoPrivacidadeActivity extends BaseFragmentActivity {

    protected TextView layModalTitle;
    protected TextView txtDescricao;
    protected TextView txtAceitoTermos;
    protected View layItemList;
    protected View txtImportanteLerPoliticaPrivacidade;
    protected TextView txtTermosDeUso;
    protected ObterTermoAtualObj.ObterTermoAtualJson obterTermoAtualJson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_termos_uso_privacidade);

        layModalTitle = findViewById(R.id.layModalTitle);
        txtDescricao = findViewById(R.id.txtDescricao);
        txtAceitoTermos = findViewById(R.id.txtAceitoTermos);
        layItemList = findViewById(R.id.layItemList);
        txtImportanteLerPoliticaPrivacidade = findViewById(R.id.txtImportanteLerPoliticaPrivacidade);
        txtTermosDeUso = findViewById(R.id.txtTermosDeUso);
        findViewById(R.id.layVoltarModalBtn).setOnClickListener(v -> finish());

        layModalTitle.setText(R.string.termos_uso_titulo);
        // Read once. Terms loaded after the screen opens do not show until the screen is created
        // again.
        obterTermoAtualJson = ObterTermoAtualObj.ObterTermoAtualJson.getInstance();
        // With no shared instance, or when the conversion yields null, the view gets an empty
        // string rather than null.
        CharSequence termos = obterTermoAtualJson == null ? null : Util.getSpannedStringFromHtml(obterTermoAtualJson.getTermos_uso());
        txtTermosDeUso.setText(termos == null ? "" : termos);
    }
}
