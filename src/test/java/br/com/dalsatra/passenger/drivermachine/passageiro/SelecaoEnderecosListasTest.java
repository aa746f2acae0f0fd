package br.com.dalsatra.passenger.drivermachine.passageiro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.dalsatra.passenger.drivermachine.Espera;
import br.com.dalsatra.passenger.drivermachine.R;
import br.com.dalsatra.passenger.drivermachine.obj.json.ListaEnderecosObj;
import br.com.dalsatra.passenger.drivermachine.obj.json.LoginObj;
import br.com.dalsatra.passenger.drivermachine.obj.shared.ClienteHistoricoObj;
import br.com.dalsatra.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.dalsatra.passenger.drivermachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.dalsatra.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.dalsatra.passenger.drivermachine.servico.core.ServicoCore;
import br.com.util.google.PlacesAutocompleteRequest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SelecaoEnderecosListasTest {
    @Rule
    public Espera.Backend backend = new Espera.Backend();
    private final Context ctx = RuntimeEnvironment.getApplication();
    private SelecaoEnderecosActivity tela;

    @Before
    public void logado() {
        ClienteSetupObj.carregar(ctx).carregarFromLoginObj(ctx, ServicoCore.GSON.fromJson("{response:{cliente_id:'1'}}", LoginObj.class), "a@b.c", "x", null);
    }

    private static EnderecoObj end(String rua, double lat, double lng) {
        EnderecoObj e = new EnderecoObj();
        e.setEndereco(rua);
        e.setCidade("São Paulo");
        e.setLat(lat);
        e.setLng(lng);
        return e;
    }

    private void abrir(EnderecoObj origem, EnderecoObj... paradas) {
        NovaSolicitacaoSetupObj s = NovaSolicitacaoSetupObj.carregar(ctx);
        s.setEnderecoOrigem(origem);
        s.getListaParadas().addAll(Arrays.asList(paradas));
        s.salvar(ctx);
        tela = Robolectric.buildActivity(SelecaoEnderecosActivity.class).setup().get();
        textos(R.id.recyclerEnderecos);
    }

    /** Lays the screen out and reads a list's first lines ("" for a spacer). */
    private List<String> textos(int lista) {
        shadowOf(Looper.getMainLooper()).idle();
        View d = tela.getWindow().getDecorView();
        d.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        d.layout(0, 0, 1080, 2400);
        RecyclerView rv = tela.findViewById(lista);
        List<String> r = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(lista == R.id.recyclerEnderecos ? R.id.edtEndereco : R.id.txtPrimeiraLinha);
            r.add(t.getText().toString());
        }
        return r;
    }

    private View item(int lista, String texto) {
        int i = textos(lista).indexOf(texto);
        return ((RecyclerView) tela.findViewById(lista)).getChildAt(i);
    }

    private EditText campo(int linha) {
        return (EditText) item(R.id.recyclerEnderecos, textos(R.id.recyclerEnderecos).get(linha)).findViewById(R.id.edtEndereco);
    }

    private void favoritos() {
        ClienteHistoricoObj h = ClienteHistoricoObj.getInstance(ctx);
        h.setFavoritos(ServicoCore.GSON.fromJson("[{apelido:Casa,endereco:'Rua Oscar Freire, 900',lat:-23.564,lng:-46.67},"
                + "{apelido:Trabalho,lat:-23.5676,lng:-46.6478},{apelido:Academia,lat:-23.58,lng:-46.64}]", ListaEnderecosObj.EnderecoJson[].class));
        h.salvar(ctx);
        ClienteHistoricoObj.registrarEnderecos(ctx, null, Arrays.asList(end("Shopping", -23.6105, -46.6665), end("Av. Paulista, 900", -23.5676, -46.6478), end("Rua Augusta", -23.558, -46.6611)));
        abrir(end("Rua Oscar Freire, 900", -23.564, -46.67));
        campo(1).requestFocus();
    }

    @Test
    public void primeiraListaDoDestino() {
        favoritos();
        // Casa is where the ride starts; the recent at Trabalho's point is left out, the third not looked at
        assertEquals(Arrays.asList("", "Trabalho", "Academia", "Meus favoritos", "", "Rua Augusta", "Não informar destino", "Escolher no mapa"),
                textos(R.id.recyclerOpcoesIniciais));
        assertEquals("Selecionar destino", ((TextView) tela.findViewById(R.id.layModalTitle)).getText().toString());
    }

    @Test
    public void telaDeFavoritos() {
        favoritos();
        item(R.id.recyclerOpcoesIniciais, "Meus favoritos").performClick();
        assertEquals(Arrays.asList("Casa", "Trabalho", "Academia"), textos(R.id.recyclerFavoritos));
        item(R.id.recyclerFavoritos, "Academia").performClick();
        assertEquals("Academia", textos(R.id.recyclerEnderecos).get(1));
        assertEquals(-23.58, NovaSolicitacaoSetupObj.carregar(ctx).getListaParadas().get(0).getLat(), 1e-9);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, tela.findViewById(R.id.fragmentContainerFavoritos).getVisibility());
        campo(1).setText("");
        item(R.id.recyclerOpcoesIniciais, "Meus favoritos").performClick();
        tela.onBackPressed();
        assertFalse(tela.isFinishing());
    }
}
