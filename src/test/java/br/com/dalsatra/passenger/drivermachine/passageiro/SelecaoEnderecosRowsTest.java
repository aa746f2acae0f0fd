/*
 * Robolectric tests of the address rows of SelecaoEnderecosActivity: adding and removing stops
 * with their limit, dragging a row, checks made by Avançar, reopening from the categories screen
 * and filling a row from the map. Each test opens the screen through abrir, which clears and
 * rewrites the saved setup, builds the activity and idles briefly. Rows are then reached by
 * adapter position and read by text and hint; dialogs are read through ShadowDialog and started
 * screens through the shadow's next started intent. posicaoDoAparelho sets the device's GPS
 * position and is static and package-visible.
 */
package br.com.dalsatra.passenger.drivermachine.passageiro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.dalsatra.passenger.drivermachine.Espera;
import br.com.dalsatra.passenger.drivermachine.R;
import br.com.dalsatra.passenger.drivermachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.dalsatra.passenger.drivermachine.obj.telas.EnderecoObj;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The address rows of SelecaoEnderecosActivity: stops, drag, map pick, Avançar and the categories screen. */
@RunWith(RobolectricTestRunner.class)
public class SelecaoEnderecosRowsTest {
    /**
     * Provides the backend the screens talk to; the map test needs it to name the chosen point.
     */
    @Rule
    public Espera.Backend backend = new Espera.Backend();
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Every address sits at one fixed point, so only the text tells them apart.
     */
    private static EnderecoObj end(String rua) {
        EnderecoObj e = new EnderecoObj();
        e.setEndereco(rua);
        e.setLat(-23.5);
        e.setLng(-46.6);
        return e;
    }

    private SelecaoEnderecosActivity abrir(EnderecoObj origem, EnderecoObj... paradas) {
        // Deleting first keeps one test case's stops from piling onto the next, as in the loop of
        // avancarValidaOrigemParadasEDestino.
        NovaSolicitacaoSetupObj.apagar(ctx, NovaSolicitacaoSetupObj.class);
        NovaSolicitacaoSetupObj setup = NovaSolicitacaoSetupObj.carregar(ctx);
        setup.setEnderecoOrigem(origem);
        for (EnderecoObj p : paradas) setup.getListaParadas().add(p);
        setup.salvar(ctx);
        SelecaoEnderecosActivity a = Robolectric.buildActivity(SelecaoEnderecosActivity.class).setup().get();
        // 100 ms of looper time lets the posted row binding run before the rows are read.
        esperar(100);
        return a;
    }

    private static void esperar(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static RecyclerView linhas(Activity a) {
        return a.findViewById(R.id.recyclerEnderecos);
    }

    private static View linha(Activity a, int i) {
        // findViewHolderForAdapterPosition returns null for a row not laid out, so asking for one
        // off screen throws here.
        return linhas(a).findViewHolderForAdapterPosition(i).itemView;
    }

    private static String texto(Activity a, int i) {
        return ((EditText) linha(a, i).findViewById(R.id.edtEndereco)).getText().toString();
    }

    private static String hint(Activity a, int i) {
        return ((EditText) linha(a, i).findViewById(R.id.edtEndereco)).getHint().toString();
    }

    /**
     * Clicks a row's action button, which adds a row on the last row and removes a stop elsewhere,
     * then waits 500 ms for the item animation.
     */
    private static void acao(Activity a, int i) {
        linha(a, i).findViewById(R.id.btnAcao).performClick();
        esperar(500);
    }

    /**
     * Reads the latest dialog as "title|message", so one assertion checks both.
     */
    private static String modal() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtModalTitulo)).getText() + "|"
                + ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtModalMensagem)).getText();
    }

    private static void toque(View v, int acao, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are both now; idling 50 ms afterwards lets the drag handling
        // react before the next event.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, acao, x, y, 0));
        esperar(50);
    }

    @Test
    public void paradaAdicionadaLimiteEParadaRemovida() {
        SelecaoEnderecosActivity a = abrir(end("Rua O"), end("Rua A"), end("Rua B"), end("Rua C"));
        // Origin plus three addresses gives four rows: origin, two stops and the destination.
        assertEquals(4, linhas(a).getAdapter().getItemCount());
        acao(a, 3);
        // The old destination is now a stop and an empty destination follows
        assertEquals(5, linhas(a).getAdapter().getItemCount());
        // Stops are numbered from 1 after the origin, so row 3 becomes "Parada 3".
        assertEquals("Parada 3|Rua C", hint(a, 3) + "|" + texto(a, 3));
        assertEquals("Destino|", hint(a, 4) + "|" + texto(a, 4));
        acao(a, 4);
        assertEquals(5, linhas(a).getAdapter().getItemCount());
        // With five rows a further add is refused: the count stays at 5 and the dialog shows the
        // limit of 4 destinations.
        assertEquals(ctx.getString(R.string.aviso) + "|" + ctx.getString(R.string.limiteDestinosAtingido, 4), modal());
        acao(a, 1);
        assertEquals(4, linhas(a).getAdapter().getItemCount());
        // Removing row 1 moves the remaining stops up and renumbers their hints.
        assertEquals("Parada 1|Rua B", hint(a, 1) + "|" + texto(a, 1));
        assertEquals("Parada 2|Rua C", hint(a, 2) + "|" + texto(a, 2));
        assertEquals("Destino|", hint(a, 3) + "|" + texto(a, 3));
        // The row taking the removed row's place ends fully opaque after the animation.
        assertEquals(1f, linha(a, 1).getAlpha(), 0f);
    }

    @Test
    public void arrastarDestinoParaOrigemTrocaPapeis() {
        SelecaoEnderecosActivity a = abrir(end("Rua O"), end("Rua D"));
        RecyclerView rv = linhas(a);
        View alca = linha(a, 1).findViewById(R.id.imgArrastar);
        // The drag handle's centre in the RecyclerView's coordinates: the row's offset plus the
        // handle's offset plus half its size.
        float x = linha(a, 1).getLeft() + alca.getLeft() + alca.getWidth() / 2f;
        float y = linha(a, 1).getTop() + alca.getTop() + alca.getHeight() / 2f;
        toque(rv, MotionEvent.ACTION_DOWN, x, y);
        // A small move first and then one 60 px above the start, released there, carries row 1
        // upward over the origin row.
        toque(rv, MotionEvent.ACTION_MOVE, x, y - 10);
        toque(rv, MotionEvent.ACTION_MOVE, x, y - 60);
        toque(rv, MotionEvent.ACTION_UP, x, y - 60);
        esperar(1000);
        // The texts swap while the hints stay with the positions.
        assertEquals("Rua D|Rua O", texto(a, 0) + "|" + texto(a, 1));
        assertEquals("Endereço de partida|Destino", hint(a, 0) + "|" + hint(a, 1));
        a.findViewById(R.id.btnAvancar).performClick();
        assertEquals(EstimativasCategoriasActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        NovaSolicitacaoSetupObj salvo = NovaSolicitacaoSetupObj.carregar(ctx);
        // The saved type follows the new position: the dragged row is stored as origin, the old
        // origin as the destination.
        assertEquals("Rua D " + EnderecoObj.TIPO_ORIGEM, salvo.getEnderecoOrigem().getEndereco() + " " + salvo.getEnderecoOrigem().getTipoEndereco());
        EnderecoObj destino = salvo.getListaParadas().get(0);
        assertEquals("Rua O " + EnderecoObj.TIPO_DESTINO, destino.getEndereco() + " " + destino.getTipoEndereco());
    }

    @Test
    public void avancarValidaOrigemParadasEDestino() {
        String msg = ctx.getString(R.string.utilizeOpcoesCompletarEndereco);
        // Four cases: empty origin, empty first of two stops, empty destination and all filled.
        EnderecoObj[][] casos = {{new EnderecoObj(), end("Rua D")}, {end("Rua O"), new EnderecoObj(), end("Rua D")},
                {end("Rua O"), end("Rua A"), new EnderecoObj()}, {end("Rua O"), end("Rua A"), end("Rua D")}};
        String[] esperado = {ctx.getString(R.string.enderecoPartidaIncompleto), ctx.getString(R.string.enderecoParadaIncompleto, 1),
                ctx.getString(R.string.enderecoDestinoIncompleto), null};
        for (int i = 0; i < casos.length; i++) {
            // Index 0 is the origin and the rest are the stops.
            EnderecoObj[] paradas = java.util.Arrays.copyOfRange(casos[i], 1, casos[i].length);
            SelecaoEnderecosActivity a = abrir(casos[i][0], paradas);
            a.findViewById(R.id.btnAvancar).performClick();
            Intent proxima = shadowOf(a).getNextStartedActivity();
            if (esperado[i] != null) {
                assertEquals(esperado[i] + "|" + msg, modal());
                // A refused Avançar starts no screen.
                assertNull(proxima);
            } else {
                assertEquals(EstimativasCategoriasActivity.class.getName(), proxima.getComponent().getClassName());
            }
        }
    }

    @Test
    public void reabertaDaTelaCategoriasAvancarApenasFecha() {
        abrir(end("Rua O"), end("Rua D"));
        EstimativasCategoriasActivity cat = Robolectric.buildActivity(EstimativasCategoriasActivity.class).setup().get();
        // The categories screen lists the route from the saved setup, origin first and each
        // destination after an arrow.
        assertEquals("Rua O\n→ Rua D", ((TextView) cat.findViewById(R.id.txtRota)).getText().toString());
        cat.findViewById(R.id.btnPagamento).performClick();
        assertEquals(PagamentosCategoriasActivity.class.getName(), shadowOf(cat).getNextStartedActivity().getComponent().getClassName());
        cat.findViewById(R.id.btnAlterarEnderecos).performClick();
        Intent reabrir = shadowOf(cat).getNextStartedActivity();
        assertEquals(SelecaoEnderecosActivity.class.getName(), reabrir.getComponent().getClassName());
        // The reopened screen is built from the intent the categories screen started.
        SelecaoEnderecosActivity a = Robolectric.buildActivity(SelecaoEnderecosActivity.class, reabrir).setup().get();
        a.findViewById(R.id.btnAvancar).performClick();
        // Opened this way, Avançar only finishes the screen and starts nothing.
        assertTrue(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** The device's last known position (GPS). */
    static void posicaoDoAparelho(Context ctx, double lat, double lng) {
        LocationManager lm = ctx.getSystemService(LocationManager.class);
        Location gps = new Location(LocationManager.GPS_PROVIDER);
        gps.setLatitude(lat);
        gps.setLongitude(lng);
        // Timestamped now and stored as the GPS provider's last known location with that provider
        // enabled.
        gps.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);
    }

    @Test
    public void escolherNoMapaPreencheALinha() {
        // Set before the screen opens so the map screen can start from this position.
        posicaoDoAparelho(ctx, -23.5615, -46.6560);
        SelecaoEnderecosActivity a = abrir(end("Rua O"), new EnderecoObj());
        linha(a, 1).findViewById(R.id.edtEndereco).requestFocus();
        esperar(100);
        RecyclerView opcoes = a.findViewById(R.id.recyclerOpcoesIniciais);
        View mapa = null;
        // Finds the map entry by its first line; mapa stays null, and the click throws, if no row
        // matches.
        for (int i = 0; i < opcoes.getChildCount(); i++) {
            TextView t = opcoes.getChildAt(i).findViewById(R.id.txtPrimeiraLinha);
            if (ctx.getString(R.string.escolher_no_mapa).contentEquals(t.getText())) mapa = opcoes.getChildAt(i);
        }
        mapa.performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(LocalizacaoAtualActivity.class.getName(), intent.getComponent().getClassName());
        LocalizacaoAtualActivity loc = Robolectric.buildActivity(LocalizacaoAtualActivity.class, intent).setup().get();
        View confirmar = loc.findViewById(R.id.btnConfirmar);
        // Confirm turns on once the map screen has named the point, which takes a backend reply.
        Espera.ate(confirmar::isEnabled);
        assertEquals("MASP", ((TextView) loc.findViewById(R.id.txtEndereco)).getText().toString());
        confirmar.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(loc).getResultCode());
        // The two activities were built separately, so the map screen's result is handed to the
        // first one here.
        shadowOf(a).receiveResult(intent, Activity.RESULT_OK, null);
        esperar(100);
        // Row 1 is filled with the chosen place after the result is handled.
        assertEquals("MASP", texto(a, 1));
        a.findViewById(R.id.btnAvancar).performClick();
        assertEquals(EstimativasCategoriasActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
