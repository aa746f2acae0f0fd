/*
 * Tests the payment-method screen against a backend stub. Before each test the app's own config
 * refresh runs and is waited on, so ClienteSetupObj holds the payment types; tests that edit the
 * stub's "configuracoes" record call carregarConfig again to reload it. lista lays out the
 * RecyclerView so its rows exist, linhas renders every row as one text line for whole-list
 * comparison, and resgatar drives the coupon form. Choices persist in FormaPagamentoSetupObj and
 * cards in ClienteCartoesObj, so reopening the screen shows what an earlier instance stored.
 */
package br.com.dalsatra.passenger.drivermachine.passageiro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.dalsatra.passenger.drivermachine.Espera;
import br.com.dalsatra.passenger.drivermachine.R;
import br.com.dalsatra.passenger.drivermachine.obj.shared.ClienteCartoesObj;
import br.com.dalsatra.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.dalsatra.passenger.drivermachine.obj.shared.FormaPagamentoSetupObj;
import br.com.dalsatra.passenger.drivermachine.util.RefreshDataUtil;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PagamentosCategoriasActivityTest {
    @Rule
    public Espera.Backend backend = new Espera.Backend();
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** The app's own load of the client config (seed "configuracoes") into ClienteSetupObj. */
    @Before
    public void carregarConfig() {
        // ok[0] marks that the callback ran and ok[1] keeps its result; an array lets the lambda
        // write them.
        boolean[] ok = {false, false};
        RefreshDataUtil.refreshConfigData(ctx, false, (msg, r) -> { ok[0] = true; ok[1] = r; });
        Espera.ate(() -> ok[0]);
        assertTrue(ok[1]);
    }

    private JsonObject config() {
        return backend.stub.buscar("configuracoes", "app_key", "chave-bandeira-azul");
    }

    private PagamentosCategoriasActivity abrir() {
        return Robolectric.buildActivity(PagamentosCategoriasActivity.class).setup().get();
    }

    private static RecyclerView lista(PagamentosCategoriasActivity a) {
        RecyclerView rv = a.findViewById(R.id.recyclerPagamentos);
        // Without a measure and layout pass the RecyclerView binds no rows and
        // findViewHolderForAdapterPosition returns null; 1000 by 2000 pixels leaves room for the
        // rows these tests use.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        return rv;
    }

    /** One line per row: "* " when selected, title, discount. */
    private static String linhas(PagamentosCategoriasActivity a) {
        RecyclerView rv = lista(a);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            // Assumes every adapter position has a bound holder, which holds only while all rows
            // fit in the layout above.
            View v = rv.findViewHolderForAdapterPosition(i).itemView;
            TextView desc = v.findViewById(R.id.txtDescontoPagamento);
            // A selected card row renders as "* Master ···· 2222 -10%"; a hidden discount adds
            // nothing after the title.
            sb.append(((RadioButton) v.findViewById(R.id.rbPagamentoSelecionado)).isChecked() ? "* " : "")
                    .append(((TextView) v.findViewById(R.id.txtTituloPagamento)).getText())
                    .append(desc.getVisibility() == View.VISIBLE ? " " + desc.getText() : "").append('\n');
        }
        return sb.toString();
    }

    private static Drawable icone(PagamentosCategoriasActivity a, int pos) {
        return ((ImageView) lista(a).findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.imgIconePagamento)).getDrawable();
    }

    private static void clicarLinha(PagamentosCategoriasActivity a, int pos) {
        lista(a).findViewHolderForAdapterPosition(pos).itemView.performClick();
    }

    private void adicionarCartao(String operadora, String digitos) {
        ClienteCartoesObj.getInstance(ctx).adicionarCartao(ctx, new ClienteCartoesObj.CartaoObj(operadora, digitos));
    }

    /** Types the code in the coupon form, confirms and waits for the reply. */
    private static TextInputLayout resgatar(PagamentosCategoriasActivity a, String codigo) {
        a.findViewById(R.id.clAdicionarCupom).performClick();
        ((EditText) a.findViewById(R.id.edtCupom)).setText(codigo);
        a.findViewById(R.id.btnAdicionarCupom).performClick();
        TextInputLayout campo = a.findViewById(R.id.txtFieldCupom);
        // Helper text being turned off is taken as the sign that the reply was handled.
        Espera.ate(() -> !campo.isHelperTextEnabled());
        return campo;
    }

    @Test
    public void listaDaConfigComCartoesEDescontos() {
        JsonObject dinheiro = config().getAsJsonArray("tipos_pagamento").get(0).getAsJsonObject();
        // Two discounts, 4 and 12.5, are expected to show as -13%, that is 12.5 rounded to a whole
        // percent.
        dinheiro.add("descontos", JsonParser.parseString("[{percDesconto: 4}, {percDesconto: 12.5}]"));
        dinheiro.addProperty("urlIcone", "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC");
        // Reload so the edited stub record reaches ClienteSetupObj before the screen opens.
        carregarConfig();
        adicionarCartao("Visa", "1111");
        adicionarCartao("Master", "2222");
        FormaPagamentoSetupObj pag = FormaPagamentoSetupObj.carregar(ctx);
        // Storing type index 1 with the Master card is expected to mark the Master row, not the
        // Visa row of the same type.
        pag.setTipoPagamento(ClienteSetupObj.carregar(ctx).getTiposPagamento()[1]);
        pag.setCartaoObj(new ClienteCartoesObj.CartaoObj("Master", "2222"));

        PagamentosCategoriasActivity a = abrir();
        // Cards are expected between Dinheiro and Voucher, each carrying the card type's -10%
        // discount.
        assertEquals("Dinheiro -13%\nVisa ···· 1111 -10%\n* Master ···· 2222 -10%\nVoucher -15%\n", linhas(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.clAdicionarCartao).getVisibility());
        // The type's icon is loaded; the cards have none, so they keep the placeholder.
        Espera.ate(() -> icone(a, 0) instanceof BitmapDrawable);
        assertTrue(icone(a, 1) instanceof GradientDrawable);
    }

    @Test
    public void escolhaGuardadaParaAProximaVez() {
        adicionarCartao("Visa", "1111");
        // The stub record is unedited here, so Dinheiro shows no discount; reopening shows the
        // Visa row marked.
        clicarLinha(abrir(), 1);
        assertEquals("Dinheiro\n* Visa ···· 1111 -10%\nVoucher -15%\n", linhas(abrir()));
    }

    @Test
    public void voucherGuardadoRestauradoELimpoAoTrocar() {
        PagamentosCategoriasActivity a = abrir();
        // With no cards, row 1 is Voucher, which reveals the voucher fields.
        clicarLinha(a, 1);
        assertEquals(View.VISIBLE, a.findViewById(R.id.clVoucher).getVisibility());
        ((Spinner) a.findViewById(R.id.spinnerBandeiras)).setSelection(2);
        ((EditText) a.findViewById(R.id.edtSerieVoucher)).setText("A1 ");
        ((EditText) a.findViewById(R.id.edtNumeroVoucher)).setText("123");

        a = abrir();
        assertEquals(2, ((Spinner) a.findViewById(R.id.spinnerBandeiras)).getSelectedItemPosition());
        // Trailing spaces are expected to be trimmed when the series is stored, so "A1 " comes
        // back as "A1".
        assertEquals("A1", ((EditText) a.findViewById(R.id.edtSerieVoucher)).getText().toString());
        assertEquals("123", ((EditText) a.findViewById(R.id.edtNumeroVoucher)).getText().toString());

        // (The brand is cleared too, but Robolectric's spinner re-selects the first brand at once,
        // where Android waits for a layout that the hidden spinner never gets.)
        clicarLinha(a, 0);
        FormaPagamentoSetupObj pag = FormaPagamentoSetupObj.carregar(ctx);
        // Switching away from Voucher is expected to clear series and number, leaving both empty.
        assertEquals("", pag.getSerie() + pag.getNumero());
        assertEquals(View.GONE, a.findViewById(R.id.clVoucher).getVisibility());
    }

    @Test
    public void cupomQueCobreOTipoEhSalvoMostradoEExcluido() {
        // A fresh install: the first row, marked, is the type stored, and the coupon covers it
        PagamentosCategoriasActivity a = abrir();
        // The coupon is accepted and the screen closes; on reopening the code shows in upper case
        // and only the type it covers is listed.
        resgatar(a, "bemvindo10");
        assertTrue(a.isFinishing());

        a = abrir();
        assertEquals("BEMVINDO10", ((TextView) a.findViewById(R.id.txtCodigoCupom)).getText().toString());
        assertEquals("* Dinheiro\n", linhas(a));
        a.findViewById(R.id.btnDeletarCupom).performClick();
        // btnModal1 confirms removal in the dialog; idling lets the confirmation run before
        // checking the stored coupon.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnModal1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(FormaPagamentoSetupObj.carregar(ctx).getCupom());
        assertTrue(a.isFinishing());
    }

    @Test
    public void cupomRecusado() {
        PagamentosCategoriasActivity a = abrir();
        TextInputLayout campo = a.findViewById(R.id.txtFieldCupom);
        a.findViewById(R.id.clAdicionarCupom).performClick();
        // An empty code fails the field check and sends no request.
        a.findViewById(R.id.btnAdicionarCupom).performClick();
        assertEquals(a.getString(R.string.campo_nao_pode_ser_vazio), campo.getError().toString());
        assertTrue(backend.stub.recebidos("api/cupom/resgatar").isEmpty());

        assertEquals("Cupom inválido ou expirado.", resgatar(a, "NAOEXISTE").getError().toString());
        // VOUCHER15 is limited to another type, so the error names it as "- Voucher" and nothing
        // is stored.
        assertEquals(String.format(a.getString(R.string.cupomLimitadoPagamento), "- Voucher"), resgatar(a, "VOUCHER15").getError().toString());
        assertNull(FormaPagamentoSetupObj.carregar(ctx).getCupom());

        // Back closes the coupon form first and leaves the screen open.
        a.onBackPressed();
        assertEquals(View.GONE, a.findViewById(R.id.clInserirCupom).getVisibility());
        assertFalse(a.isFinishing());
    }

    @Test
    public void cupomSemRespostaAvisaErro500() {
        PagamentosCategoriasActivity a = abrir();
        // With the stub stopped no reply arrives, and a dialog with the 500 error text is
        // expected.
        backend.stub.stop();
        resgatar(a, "BEMVINDO10");
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.internet_error_500), ((TextView) d.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void semTiposPagamentoAvisaEFechaAoDispensar() {
        // An empty type list is expected to show the error dialog; dismissing it closes the
        // screen.
        config().add("tipos_pagamento", new JsonArray());
        carregarConfig();
        PagamentosCategoriasActivity a = abrir();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.erroObterFormasPagamentos), ((TextView) d.findViewById(R.id.txtModalMensagem)).getText().toString());
        d.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void cartaoAdicionadoApareceAoVoltar() {
        ActivityController<PagamentosCategoriasActivity> pca = Robolectric.buildActivity(PagamentosCategoriasActivity.class).setup();
        pca.get().findViewById(R.id.clAdicionarCartao).performClick();
        CartaoActivity cartao = Robolectric.buildActivity(CartaoActivity.class, shadowOf(pca.get()).getNextStartedActivity()).setup().get();
        ((EditText) cartao.findViewById(R.id.edtOperadoraCartao)).setText("Visa");
        ((EditText) cartao.findViewById(R.id.edtNumeroCartao)).setText("4111 1111 1111 1234");
        cartao.findViewById(R.id.btnSalvarCartao).performClick();
        assertTrue(cartao.isFinishing());

        // Pausing and resuming reloads the cards, so the new card appears with its last four
        // digits, 1234.
        pca.pause().resume();
        assertEquals("* Dinheiro\nVisa ···· 1234 -10%\nVoucher -15%\n", linhas(pca.get()));
    }
}
