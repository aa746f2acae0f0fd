/*
 * Checks where the two terms screens get the text they show in txtTermosDeUso: an intent extra
 * when one is given, otherwise the cached ObterTermoAtualJson, otherwise an empty string. The
 * cached term is built from JSON with ServicoCore.GSON and set as the shared instance.
 */
package br.com.dalsatra.passenger.drivermachine;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.TextView;

import br.com.dalsatra.passenger.drivermachine.obj.json.ObterTermoAtualObj.ObterTermoAtualJson;
import br.com.dalsatra.passenger.drivermachine.passageiro.PoliticaPrivacidadeActivity;
import br.com.dalsatra.passenger.drivermachine.passageiro.TermosUsoPrivacidadeActivity;
import br.com.dalsatra.passenger.drivermachine.servico.core.ServicoCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PoliticaPrivacidadeTest {

    private static CharSequence texto(Class<? extends Activity> tela, String extra) {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), tela);
        // A null extra leaves the intent without the key, to exercise the fallbacks.
        if (extra != null) it.putExtra(PoliticaPrivacidadeActivity.POLITICA_PRIVACIDADE_TEXTO, extra);
        Activity a = Robolectric.buildActivity(tela, it).setup().get();
        return ((TextView) a.findViewById(R.id.txtTermosDeUso)).getText();
    }

    @Test
    public void textoDaIntentSenaoDoTermoCarregadoSenaoVazio() {
        ObterTermoAtualJson termo = ServicoCore.GSON.fromJson(
                "{\"termos_uso\":\"Uso <b>livre</b>\",\"politica_privacidade\":\"Dados <b>protegidos</b>\"}", ObterTermoAtualJson.class);
        ObterTermoAtualJson.setInstance(termo);
        // TermosUsoPrivacidadeActivity shows termos_uso from the cached term, with the HTML tags
        // rendered away.
        assertEquals("Uso livre", texto(TermosUsoPrivacidadeActivity.class, null).toString());

        CharSequence daIntent = texto(PoliticaPrivacidadeActivity.class, "Texto da <b>intent</b>");
        assertEquals("Texto da intent", daIntent.toString());
        // Bold markup becomes a StyleSpan, so the text is rendered as HTML, not shown raw.
        assertTrue(((Spanned) daIntent).getSpans(0, daIntent.length(), StyleSpan.class).length > 0);
        assertSame(termo, ObterTermoAtualJson.getInstance());

        assertEquals("Dados protegidos", texto(PoliticaPrivacidadeActivity.class, null).toString());
        // Using the cached term clears it, so the next open finds nothing and shows an empty text.
        assertNull(ObterTermoAtualJson.getInstance());
        assertEquals("", texto(PoliticaPrivacidadeActivity.class, null).toString());
    }
}
