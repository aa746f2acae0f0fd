/*
 * Reuses the inherited terms-acceptance screen to present the privacy policy. It swaps the title
 * and acceptance texts and hides the item list and the reading notice. It then shows the policy as
 * HTML, taken from the intent extra when present, or from the loaded current-terms object, and
 * otherwise leaves the text empty.
 */
package br.com.dalsatra.passenger.drivermachine.passageiro;

import android.os.Bundle;
import android.view.View;

import br.com.dalsatra.passenger.drivermachine.R;
import br.com.dalsatra.passenger.drivermachine.obj.json.ObterTermoAtualObj;
import br.com.dalsatra.passenger.drivermachine.util.Util;

public class PoliticaPrivacidadeActivity extends TermosUsoPrivacidadeActivity {

    /**
     * Intent extra key. When the extra is set, it takes precedence over the loaded terms.
     */
    public final static String POLITICA_PRIVACIDADE_TEXTO = "POLITICA_PRIVACIDADE_TEXTO";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        inicializarView();
    }

    private void inicializarView() {
        layModalTitle.setText(R.string.termos_politica_privacidade_titulo);

        txtDescricao.setText(R.string.politica_privacidade_aceite);

        txtAceitoTermos.setText(R.string.termos_de_uso_aceito_politica_privacidade);

        layItemList.setVisibility(View.GONE);

        txtImportanteLerPoliticaPrivacidade.setVisibility(View.GONE);

        final String texto;

        if (getIntent().getStringExtra(POLITICA_PRIVACIDADE_TEXTO) != null) {
            // Texto recebido pela intent.
            texto = getIntent().getStringExtra(POLITICA_PRIVACIDADE_TEXTO);
        } else if (obterTermoAtualJson != null) {
            // Obter pelo termo atual carregado.
            texto = obterTermoAtualJson.getPolitica_privacidade();
            // Limpar instance após usar.
            ObterTermoAtualObj.ObterTermoAtualJson.setInstance(null);
        } else {
            // Neither source is available, so the text view ends up empty.
            texto = null;
        }

        final CharSequence spanned = Util.getSpannedStringFromHtml(texto);

        // A null conversion result is shown as empty text.
        txtTermosDeUso.setText(spanned == null ? "" : spanned);
    }
}
