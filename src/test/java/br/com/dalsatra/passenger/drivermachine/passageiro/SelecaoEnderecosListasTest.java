/*
 * Robolectric tests of the lists SelecaoEnderecosActivity shows while addresses are chosen: the
 * first list when a row gets focus, the favourites panel, autocomplete, starring a recent, recents
 * after a confirmed ride and the origin filled from a point. Each test stores an origin and stops
 * in NovaSolicitacaoSetupObj, sometimes seeds ClienteHistoricoObj, then builds the screen through
 * abrir. Lists are read through textos and ler, which idle the main looper and lay the window out
 * so RecyclerView children exist. Asynchronous replies come from the rule's backend, and
 * Espera.ate polls until they show.
 */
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
import br.com.dalsatra.passenger.drivermachine.util.RefreshDataUtil;
import br.com.util.google.PlacesAutocompleteRequest;

import com.google.gson.JsonParser;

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
    /**
     * Gives each test a backend whose live data and received requests the tests read and change
     * through backend.stub.
     */
    @Rule
    public Espera.Backend backend = new Espera.Backend();
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Set by abrir; every helper reads views from it, so abrir must run before them.
     */
    private SelecaoEnderecosActivity tela;

    @Before
    public void logado() {
        // Stores a logged-in client whose id is "1"; favoritoLigadoEDesligado keys the backend's
        // favourites under that same id.
        ClienteSetupObj.carregar(ctx).carregarFromLoginObj(ctx, ServicoCore.GSON.fromJson("{response:{cliente_id:'1'}}", LoginObj.class), "a@b.c", "x", null);
        // The brand's config (destination required): loaded here, so no reply lands mid-test
        boolean[] ok = {false};
        // The one-element array lets the lambda set a flag the wait can read; Espera.ate returns
        // once the callback has passed true.
        RefreshDataUtil.refreshConfigData(ctx, false, (msg, r) -> ok[0] = r);
        Espera.ate(() -> ok[0]);
    }

    /**
     * Builds an address from text and a point; a null text leaves only the coordinates, as
     * origemPreenchidaPelaPosicao needs.
     */
    private static EnderecoObj end(String rua, double lat, double lng) {
        EnderecoObj e = new EnderecoObj();
        e.setEndereco(rua);
        e.setLat(lat);
        e.setLng(lng);
        return e;
    }

    /**
     * The setup is saved before the activity is built because the screen reads origin and stops
     * when it is created; the stops are appended to whatever the loaded setup already holds.
     */
    private void abrir(EnderecoObj origem, EnderecoObj... paradas) {
        NovaSolicitacaoSetupObj s = NovaSolicitacaoSetupObj.carregar(ctx);
        s.setEnderecoOrigem(origem);
        s.getListaParadas().addAll(Arrays.asList(paradas));
        s.salvar(ctx);
        tela = Robolectric.buildActivity(SelecaoEnderecosActivity.class).setup().get();
        // Idles and lays out once, so the rows are bound before any helper looks one up.
        textos(R.id.recyclerEnderecos);
    }

    private List<String> textos(int lista) {
        // Runs tasks already due on the main thread, such as posted adapter updates, before the
        // list is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ler(lista);
    }

    /** Lays the screen out and reads a list's first lines ("" for a spacer). */
    private List<String> ler(int lista) {
        View d = tela.getWindow().getDecorView();
        // A layout pass at an exact 1080x2400 size makes the RecyclerViews create child views;
        // without it getChildCount would be 0.
        d.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        d.layout(0, 0, 1080, 2400);
        RecyclerView rv = tela.findViewById(lista);
        List<String> r = new ArrayList<>();
        // Only children that were laid out are read, so the result is what fits on screen rather
        // than the whole adapter.
        for (int i = 0; i < rv.getChildCount(); i++) {
            // Address rows hold their text in edtEndereco, every other list in txtPrimeiraLinha; a
            // spacer row yields "".
            TextView t = rv.getChildAt(i).findViewById(lista == R.id.recyclerEnderecos ? R.id.edtEndereco : R.id.txtPrimeiraLinha);
            r.add(t.getText().toString());
        }
        return r;
    }

    private View item(int lista, String texto) {
        // If texto is not in the list, indexOf gives -1 and getChildAt returns null, so the
        // caller's click throws.
        int i = textos(lista).indexOf(texto);
        return ((RecyclerView) tela.findViewById(lista)).getChildAt(i);
    }

    private EditText campo(int linha) {
        textos(R.id.recyclerEnderecos);
        // Looked up by adapter position: 0 is the origin row, 1 the first stop or destination.
        return ((RecyclerView) tela.findViewById(R.id.recyclerEnderecos)).findViewHolderForAdapterPosition(linha).itemView.findViewById(R.id.edtEndereco);
    }

    private void favoritos() {
        ClienteHistoricoObj h = ClienteHistoricoObj.getInstance(ctx);
        // Three favourites; the third has the origin's text and point, the second shares a point
        // with one of the recents below.
        h.setFavoritos(ServicoCore.GSON.fromJson("[{apelido:Academia,lat:-23.58,lng:-46.64},{apelido:Trabalho,lat:-23.5676,lng:-46.6478},"
                + "{apelido:Casa,endereco:'Rua Oscar Freire, 900',lat:-23.564,lng:-46.67}]", ListaEnderecosObj.EnderecoJson[].class));
        h.salvar(ctx);
        // A null first argument records these only as recents.
        ClienteHistoricoObj.registrarEnderecos(ctx, null, Arrays.asList(end("Shopping", -23.6105, -46.6665), end("Av. Paulista, 900", -23.5676, -46.6478), end("Rua Augusta", -23.558, -46.6611)));
        abrir(end("Rua Oscar Freire, 900", -23.564, -46.67));
        // Focusing the destination row brings up its first list, which primeiraListaDoDestino and
        // telaDeFavoritos then read.
        campo(1).requestFocus();
    }

    @Test
    public void primeiraListaDoDestino() {
        favoritos();
        // Casa is where the ride starts; the recent at Trabalho's point is left out, the third not looked at
        assertEquals(Arrays.asList("", "Academia", "Trabalho", "Meus favoritos", "", "Rua Augusta", "Escolher no mapa"),
                textos(R.id.recyclerOpcoesIniciais));
        // The modal title follows the focused row.
        assertEquals("Selecionar destino", ((TextView) tela.findViewById(R.id.layModalTitle)).getText().toString());
        // The origin's: the nearest favourites
        EditText origem = campo(0);
        origem.requestFocus();
        origem.setText("Ru");
        // With the origin focused the favourite at the origin's point comes back, one favourite
        // drops out and no recent row is listed.
        assertEquals(Arrays.asList("", "Casa", "Trabalho", "Meus favoritos", "", "Escolher no mapa"), textos(R.id.recyclerOpcoesIniciais));
    }

    @Test
    public void telaDeFavoritos() {
        favoritos();
        // Opens the favourites panel from its entry in the first list.
        item(R.id.recyclerOpcoesIniciais, "Meus favoritos").performClick();
        // The panel lists all three favourites in stored order.
        assertEquals(Arrays.asList("Academia", "Trabalho", "Casa"), textos(R.id.recyclerFavoritos));
        item(R.id.recyclerFavoritos, "Academia").performClick();
        // Picking a favourite fills the focused destination row with its name.
        assertEquals("Academia", textos(R.id.recyclerEnderecos).get(1));
        tela.findViewById(R.id.btnAvancar).performClick();
        // Avançar stores the favourite's latitude as the first stop's.
        assertEquals(-23.58, NovaSolicitacaoSetupObj.carregar(ctx).getListaParadas().get(0).getLat(), 1e-9);
        // One second of looper time lets the panel's hiding finish before its visibility is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, tela.findViewById(R.id.fragmentContainerFavoritos).getVisibility());
        campo(1).setText("");
        item(R.id.recyclerOpcoesIniciais, "Meus favoritos").performClick();
        tela.onBackPressed();
        // Back with the panel open is consumed by the panel, so the activity keeps running.
        assertFalse(tela.isFinishing());
    }

    @Test
    public void buscaSemResultadoEEscolhaDeLugar() {
        abrir(end("Rua Oscar Freire, 900", -23.564, -46.67));
        EditText destino = campo(1);
        destino.requestFocus();
        // A query the backend matches to nothing makes the screen show txtErro with the text
        // asserted below.
        destino.setText("Xyzw");
        // The query goes out only after the autocomplete delay has passed on the looper.
        esperarDigitacao();
        TextView erro = tela.findViewById(R.id.txtErro);
        Espera.ate(() -> erro.getVisibility() == View.VISIBLE);
        assertEquals("Não foi possível obter os endereços. Verifique sua conexão com a internet.", erro.getText().toString());
        destino.setText("avenida paulista");
        esperarDigitacao();
        // Waits for more than two rows, so the results are in rather than just the fixed map
        // entry.
        Espera.ate(() -> textos(R.id.recyclerAutocomplete).size() > 2);
        assertEquals(Arrays.asList("MASP", "Avenida Paulista, 900", "Escolher no mapa"), textos(R.id.recyclerAutocomplete));
        item(R.id.recyclerAutocomplete, "MASP").performClick();
        // The choice is resolved asynchronously; waits until the row shows the place's name.
        Espera.ate(() -> "MASP".equals(textos(R.id.recyclerEnderecos).get(1)));
        tela.findViewById(R.id.btnAvancar).performClick();
        // The stored longitude comes from the chosen place, not from anything typed.
        assertEquals(-46.6559, NovaSolicitacaoSetupObj.carregar(ctx).getListaParadas().get(0).getLng(), 1e-9);
    }

    /** Types in a row and picks a place from the autocomplete. */
    private void escolher(int linha, String busca, String lugar) {
        EditText campo = campo(linha);
        campo.requestFocus();
        campo.setText(busca);
        esperarDigitacao();
        // Each poll goes through textos, so the looper runs between checks while the reply is
        // awaited.
        Espera.ate(() -> textos(R.id.recyclerAutocomplete).contains(lugar));
        item(R.id.recyclerAutocomplete, lugar).performClick();
        // Done only once row linha shows lugar, so the next step sees the choice applied.
        Espera.ate(() -> lugar.equals(textos(R.id.recyclerEnderecos).get(linha)));
    }

    @Test
    public void paradaAdicionadaMantemOsEnderecosEscolhidos() {
        abrir(end("Rua Oscar Freire, 900", -23.564, -46.67));
        escolher(1, "avenida paulista", "MASP");
        // Lays the list out again so the row 1 child exists before its button is looked up.
        campo(1);
        ((RecyclerView) tela.findViewById(R.id.recyclerEnderecos)).getChildAt(1).findViewById(R.id.btnAcao).performClick();
        // Leaves time for the row insertion to settle before row 2 is used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        escolher(2, "rua augusta", "Rua Augusta, 1500");
        tela.findViewById(R.id.btnAvancar).performClick();
        NovaSolicitacaoSetupObj s = NovaSolicitacaoSetupObj.carregar(ctx);
        // The saved first stop carries the place's street text, not the name the row showed.
        assertEquals("Rua Oscar Freire, 900|Avenida Paulista, 1578|Rua Augusta, 1500", s.getEnderecoOrigem().getEndereco() + "|"
                + s.getListaParadas().get(0).getEndereco() + "|" + s.getListaParadas().get(1).getEndereco());
    }

    private void esperarDigitacao() {
        // Idles exactly PlacesAutocompleteRequest.AUTOCOMPLETE_REQUEST_DELAY, enough for the
        // debounced request to be sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PlacesAutocompleteRequest.AUTOCOMPLETE_REQUEST_DELAY));
    }

    private int icone(ImageView img) {
        // Icons are compared by the resource id their drawable was created from.
        return shadowOf(img.getDrawable()).getCreatedFromResId();
    }

    /** Opens the destination's first list anew and gives the recent's star. */
    private ImageView estrela() {
        EditText destino = campo(1);
        // Clearing focus before requesting it makes the screen rebuild the destination's first
        // list, so the star's state is read anew.
        destino.clearFocus();
        destino.requestFocus();
        return item(R.id.recyclerOpcoesIniciais, "Rua Augusta, 1500").findViewById(R.id.btnTailing);
    }

    @Test
    public void favoritoLigadoEDesligado() {
        // Two favourites kept by the stand-in (starred on another device), not yet on this one
        backend.stub.dados().getAsJsonObject("favoritos").add("1", JsonParser.parseString(
                "[{apelido:Casa,lat:-23.564,lng:-46.67},{apelido:Trabalho,lat:-23.5676,lng:-46.6478}]"));
        // Records one recent; the origin below lies at a different point, so this recent is
        // listed.
        ClienteHistoricoObj.registrarEnderecos(ctx, null, Arrays.asList(end("Rua Augusta, 1500", -23.558, -46.6611)));
        abrir(end("MASP", -23.5614, -46.6559));
        ImageView estrela = estrela();
        // A recent that is not a favourite starts with the plain star.
        assertEquals(R.drawable.ic_favoritos, icone(estrela));
        estrela.performClick();
        // The icon flips only once the backend's reply to the star click is handled.
        Espera.ate(() -> icone(estrela) == R.drawable.ic_favoritado);
        ImageView estrela2 = estrela();
        // The reply brought the passenger's favourites kept by the backend as well
        assertEquals(Arrays.asList("", "Casa", "Trabalho", "Meus favoritos", "", "Rua Augusta, 1500", "Escolher no mapa"), textos(R.id.recyclerOpcoesIniciais));
        // The star stays on in the freshly built list.
        assertEquals(R.drawable.ic_favoritado, icone(estrela2));
        estrela2.performClick();
        // Clicking again removes the favourite, again after the backend replies.
        Espera.ate(() -> icone(estrela2) == R.drawable.ic_favoritos);
        // Only the two favourites seeded on the backend remain, there and on the device.
        assertEquals(2, backend.stub.dados().getAsJsonObject("favoritos").getAsJsonArray("1").size());
        assertEquals(2, ClienteHistoricoObj.getInstance(ctx).getFavoritos().length);
        // With the server stopped the next star click fails and the screen shows an error dialog.
        backend.stub.stop();
        estrela().performClick();
        Espera.ate(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Não foi possível favoritar este endereço.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtModalMensagem)).getText().toString());
    }

    @Test
    public void enderecosConfirmadosVoltamComoRecentes() {
        abrir(end("Rua Oscar Freire, 900", -23.564, -46.67), end("Rua Augusta, 1500", -23.558, -46.6611));
        // Avançar starts the categories screen; it is built here from the intent that was started.
        tela.findViewById(R.id.btnAvancar).performClick();
        Robolectric.buildActivity(EstimativasCategoriasActivity.class, shadowOf(tela).getNextStartedActivity()).setup();
        // Deleting the saved setup makes the reopened screen start with empty rows.
        NovaSolicitacaoSetupObj.apagar(ctx, NovaSolicitacaoSetupObj.class);
        abrir(new EnderecoObj());
        campo(0).requestFocus();
        assertTrue(textos(R.id.recyclerOpcoesIniciais).contains("Rua Oscar Freire, 900"));
        campo(1).requestFocus();
        // Both confirmed addresses come back in the first lists: the origin's when the origin row
        // is focused, the destination's when row 1 is.
        assertTrue(textos(R.id.recyclerOpcoesIniciais).contains("Rua Augusta, 1500"));
    }

    @Test
    public void origemPreenchidaPelaPosicao() {
        // BackendStub handles each request inside a block synchronized on itself, so holding its
        // monitor stalls the reverse lookup while the placeholder is read.
        synchronized (backend.stub) {
            abrir(end(null, -23.5581, -46.6612));
            // ler reads without idling, so the row still shows the loading text.
            assertEquals("Carregando...", ler(R.id.recyclerEnderecos).get(0));
        }
        // Once the monitor is released the lookup answers and the row shows the street text.
        Espera.ate(() -> "Rua Augusta, 1500".equals(textos(R.id.recyclerEnderecos).get(0)));
        // Once recorded, the point's address comes from history without asking
        EnderecoObj casa = end("Rua Augusta, 1500", -23.5581, -46.6612);
        casa.setApelido("Casa da Vó");
        ClienteHistoricoObj.registrarEnderecos(ctx, casa, null);
        // Counts the reverse lookups so far; an unchanged count after reopening shows no new
        // request was sent.
        int pedidos = backend.stub.recebidos("api/places/reverse").size();
        abrir(end(null, -23.5581, -46.6612));
        // The recorded apelido, not the street text, fills the row.
        assertEquals("Casa da Vó", textos(R.id.recyclerEnderecos).get(0));
        assertEquals(pedidos, backend.stub.recebidos("api/places/reverse").size());
    }
}
