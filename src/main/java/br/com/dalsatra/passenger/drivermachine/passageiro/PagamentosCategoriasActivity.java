/*
 * Shows the passenger's payment choice screen and edits the shared payment selection in
 * `pagamentoObj`. The list comes from the client setup's payment types. An applied coupon filters
 * those types, and each registered app card becomes its own item. Every click listener writes into
 * `pagamentoObj`, and `atualizarView` rebuilds the whole list on create and on each resume. The
 * same screen toggles an inline coupon form, redeemed through `ResgatarCupomService`, and a
 * voucher form for brand, series and number that only shows while the voucher type is selected.
 * Back closes the coupon form first, then the screen.
 */
package br.com.dalsatra.passenger.drivermachine.passageiro;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.dalsatra.passenger.drivermachine.BaseFragmentActivity;
import br.com.dalsatra.passenger.drivermachine.R;
import br.com.dalsatra.passenger.drivermachine.obj.json.ResgatarCupomObj;
import br.com.dalsatra.passenger.drivermachine.obj.json.TipoPagamentoObj;
import br.com.dalsatra.passenger.drivermachine.obj.shared.ClienteCartoesObj;
import br.com.dalsatra.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.dalsatra.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.dalsatra.passenger.drivermachine.obj.shared.FormaPagamentoSetupObj;
import br.com.dalsatra.passenger.drivermachine.passageiro.adapter.BandeiraAdapter;
import br.com.dalsatra.passenger.drivermachine.passageiro.adapter.FormaPagamentoAdapter;
import br.com.dalsatra.passenger.drivermachine.servico.ResgatarCupomService;
import br.com.dalsatra.passenger.drivermachine.servico.core.ICallback;
import br.com.dalsatra.passenger.drivermachine.util.BandeiraUtil;
import br.com.dalsatra.passenger.drivermachine.util.IBasicCallback;
import br.com.dalsatra.passenger.drivermachine.util.ModalBottomSheet;
import br.com.dalsatra.passenger.drivermachine.util.Util;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PagamentosCategoriasActivity extends BaseFragmentActivity {

    /**
     * Loaded in `onCreate`. `clienteObj` supplies the payment types and whether the series field
     * is shown, `configObj` supplies the token sent with a coupon, and `pagamentoObj` is the
     * selection every listener here mutates.
     */
    private ClienteSetupObj clienteObj;
    private FcmConfigObj configObj;
    private FormaPagamentoSetupObj pagamentoObj;

    private ConstraintLayout clAdicionarCartao, clAdicionarCupom, clCupom, clVoucher, clInserirCupom;

    private TextView txtCodigoCupom, txtModalTitle;
    private TextInputLayout txtFieldCupom;
    private TextInputEditText edtCupom;

    private Spinner dropdownVoucherBandeiras;
    private BandeiraAdapter adapterBandeiras;
    /**
     * Brand names loaded once on the first voucher display. Index i pairs with
     * `BandeiraUtil.getBandeiraId(i)` for storing and restoring the chosen brand.
     */
    private String[] bandeirasVoucher;

    // Série e número do voucher são salvos no SharedObj de forma de pagamento.
    private EditText edtSerieVoucher, edtNumeroVoucher;

    private View viewSpacing5;

    private ImageButton btnHeaderVoltar;

    /**
     * Replaced by a new adapter on every selection change rather than updated in place. Its
     * `getPosItemSelecionado` is what click listeners compare against to ignore a tap on the item
     * that is already selected.
     */
    private FormaPagamentoAdapter formaPagamentoAdapter;
    private RecyclerView recyclerPagamentos;
    /**
     * Keeps the no-payment-types notice so repeated `atualizarView` calls do not stack a second
     * sheet.
     */
    private DialogInterface avisoSemPagamentos;

    /**
     * Built lazily on the first redemption and reused for later attempts, so all results go to the
     * one callback.
     */
    private ResgatarCupomService resgatarCupomService;

    @Override
    public void onBackPressed() {
        // While the coupon form is open, back only closes the form, so the payment list stays on
        // screen. When no coupon is saved, the typed text is dropped first.
        if (clInserirCupom.getVisibility() == View.VISIBLE) {
            // Revertendo cupom para não perder o estado anterior.
            if (pagamentoObj.getCupom() == null || Util.ehVazio(pagamentoObj.getCupom().getCodigo())) {
                edtCupom.setText("");
            }

            configurarFormularioCupom(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the list each time the screen returns to the foreground, for example after the
        // add-card screen. On the first start this runs right after the build done in `onCreate`.
        atualizarView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forma_pagamento);

        btnHeaderVoltar = findViewById(R.id.layVoltarModalBtn);
        // Routed through `onBackPressed` so the header button also closes the coupon form before
        // closing the screen.
        btnHeaderVoltar.setOnClickListener(v -> onBackPressed());
        btnHeaderVoltar.setImageDrawable(ContextCompat.getDrawable(PagamentosCategoriasActivity.this, R.drawable.ic_modal_close_button));

        handler = new Handler();
        clienteObj = ClienteSetupObj.carregar(this);
        configObj = FcmConfigObj.carregar(this);
        pagamentoObj = FormaPagamentoSetupObj.carregar(this);

        txtModalTitle = findViewById(R.id.layModalTitle);
        txtModalTitle.setText(R.string.pagamento);

        txtCodigoCupom = findViewById(R.id.txtCodigoCupom);
        txtFieldCupom = findViewById(R.id.txtFieldCupom);
        edtCupom = findViewById(R.id.edtCupom);

        dropdownVoucherBandeiras = findViewById(R.id.spinnerBandeiras);

        clInserirCupom = findViewById(R.id.clInserirCupom);
        clCupom = findViewById(R.id.clCupom);
        clVoucher = findViewById(R.id.clVoucher);
        clAdicionarCartao = findViewById(R.id.clAdicionarCartao);
        clAdicionarCartao.setOnClickListener(v -> {
            // Ir para um modal grande para adicionar cartão.
            Intent intent = new Intent(PagamentosCategoriasActivity.this, CartaoActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
        });

        clAdicionarCupom = findViewById(R.id.clAdicionarCupom);
        clAdicionarCupom.setOnClickListener(v -> configurarFormularioCupom(true));

        // Deleting asks for confirmation in a bottom sheet. On yes the coupon is removed from the
        // selection and `finish` is posted, so it runs after the sheet callback has returned.
        findViewById(R.id.btnDeletarCupom).setOnClickListener(v -> ModalBottomSheet.show(this, getString(R.string.certezaExcluirCupom), null, 0, 0, getString(R.string.simExcluirCupom), new IBasicCallback() {
            @Override
            public void callback() {
                pagamentoObj.setCupom(null);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        }, getString(R.string.nao), null));

        findViewById(R.id.btnAdicionarCupom).setOnClickListener(v -> {
            // An empty code shows a field error and sends nothing. Otherwise the text is redeemed
            // as typed.
            if (edtCupom.getText() == null || Util.ehVazio(edtCupom.getText().toString())) {
                txtFieldCupom.setErrorEnabled(true);
                txtFieldCupom.setError(getString(R.string.campo_nao_pode_ser_vazio));
            } else {
                resgatarCupom(edtCupom.getText().toString());
            }
        });

        viewSpacing5 = findViewById(R.id.viewSpacing5);

        // Leaving the field hides the keyboard, and entering it clears any previous error so the
        // user starts fresh.
        edtCupom.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    Util.hideKeyboard(view);
                } else {
                    txtFieldCupom.setErrorEnabled(false);
                }
            }
        });

        edtSerieVoucher = findViewById(R.id.edtSerieVoucher);
        // The series field is hidden unless the client setup enables it, but its text is still
        // bound both ways.
        edtSerieVoucher.setVisibility(clienteObj.getExibeSerieVoucher() ? View.VISIBLE : View.GONE);
        // The saved text is set before the watcher is added, so loading does not write back into
        // `pagamentoObj`.
        edtSerieVoucher.setText(pagamentoObj.getSerie());
        edtSerieVoucher.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit stores the trimmed text. The `setText` calls in
                // `configurarFormularioVoucher` also pass through here.
                pagamentoObj.setSerie(edtSerieVoucher.getText().toString().trim());
            }
        });

        edtNumeroVoucher = findViewById(R.id.edtNumeroVoucher);
        edtNumeroVoucher.setText(pagamentoObj.getNumero());
        edtNumeroVoucher.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Same as the series field: each change stores the trimmed number.
                pagamentoObj.setNumero(edtNumeroVoucher.getText().toString().trim());
            }
        });

        atualizarView();
    }

    /**
     * Shows the coupon state, then builds one list item per allowed payment type, or per card for
     * the app-card type. It then restores the saved choice, or selects the first item when nothing
     * matches, and finally sets up the voucher form for the resulting type.
     */
    private void atualizarView() {
        configurarExibicaoCupom(pagamentoObj.getCupom() != null && !Util.ehVazio(pagamentoObj.getCupom().getCodigo()));

        final TipoPagamentoObj[] tiposPagamento = clienteObj.getTiposPagamento();

        // Without payment types there is nothing to pick: show a notice, close on dismiss, and
        // skip building the list. onCreate and onResume both get here, so the notice is shown once.
        if (Util.ehVazio(tiposPagamento)) {
            if (avisoSemPagamentos == null) avisoSemPagamentos = ModalBottomSheet.show(this, getString(R.string.aviso), getString(R.string.erroObterFormasPagamentos), false, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
            return;
        }

        recyclerPagamentos = findViewById(R.id.recyclerPagamentos);

        // `indice` always equals the count of items added so far, so each item's position is known
        // when its listener is made. Example: types A, app card with two cards, then B give
        // positions 0, 1, 2 and 3. A saved match on the second card selects 2.
        int indice = 0;
        final List<FormaPagamentoAdapter.FormaPagamentoView> listaPagamentos = new ArrayList<>();
        // Selection starts at none; when nothing matches the saved type the first item is chosen below.
        formaPagamentoAdapter = new FormaPagamentoAdapter(this, listaPagamentos, -1);

        // A forma de pagamento cartão do app gera um item para cada cartão cadastrado.
        for (final TipoPagamentoObj tipoPagamento : tiposPagamento) {
            // Somente formas de pagamento aceitas pelo cupom, se houver.
            if (pagamentoObj.getCupom() == null || pagamentoObj.getCupom().possuiTipoPagamento(tipoPagamento)) {

                if (tipoPagamento.isTipo(TipoPagamentoObj.CARTAO_APP)) {
                    // The add-card row appears only when the app-card type is allowed. It shows
                    // even with no cards, in which case this type contributes no list items.
                    clAdicionarCartao.setVisibility(View.VISIBLE);
                    findViewById(R.id.viewSpacing2).setVisibility(View.VISIBLE);

                    final ClienteCartoesObj.CartaoObj[] cartoes = ClienteCartoesObj.getInstance(this).getCartoes();
                    // Verifica se o tipo de pagamento selecionado é cartão do app.
                    final boolean isCardSelected = TipoPagamentoObj.CARTAO_APP.equals(pagamentoObj.getTipoPagamento().getTipo());

                    if (!Util.ehVazio(cartoes)) {
                        // Usuário possui cartões cadastrados.
                        for (final ClienteCartoesObj.CartaoObj cartaoObj : cartoes) {
                            if (isCardSelected) {
                                // Forma de pagamento cartão do aplicativo possui o cartão selecionado.
                                if (pagamentoObj.getCartao() != null && pagamentoObj.getCartao().equals(cartaoObj)) {
                                    indice = listaPagamentos.size();
                                    formaPagamentoAdapter.setPosItemSelecionado(indice);
                                }
                            }
                            // Title is the card operator, four middle dots, then the last digits.
                            final String visibleTitle = cartaoObj.getOperadora() + " \u00b7\u00b7\u00b7\u00b7 " + cartaoObj.getUltimos_digitos();
                            final String icon = cartaoObj.getUrlIcone();
                            final Integer desconto;
                            if (tipoPagamento.getMaiorDesconto() != null && tipoPagamento.getMaiorDesconto().getPercDesconto() != null) {
                                // The type's highest discount percentage is rounded to a whole
                                // number, e.g. 12.5 becomes 13. Without a discount the item gets
                                // null.
                                desconto = Math.round(tipoPagamento.getMaiorDesconto().getPercDesconto().floatValue());
                            } else {
                                desconto = null;
                            }
                            // Captured per item so its listener knows its own position.
                            final int currentItem = indice++;
                            final View.OnClickListener onClickListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Tapping a different card stores both the app-card type and
                                    // this card, then installs a fresh adapter with this position
                                    // marked.
                                    if (formaPagamentoAdapter.getPosItemSelecionado() != currentItem) {
                                        // Usuário escolheu outro cartão de credito.
                                        pagamentoObj.setTipoPagamento(tipoPagamento);
                                        pagamentoObj.setCartaoObj(cartaoObj);
                                        formaPagamentoAdapter = new FormaPagamentoAdapter(PagamentosCategoriasActivity.this, listaPagamentos, currentItem);
                                        recyclerPagamentos.setAdapter(formaPagamentoAdapter);
                                    }
                                }
                            };

                            // Every card item built from this type shares the same `tipoPagamento`
                            // and discount.
                            listaPagamentos.add(new FormaPagamentoAdapter.FormaPagamentoView(visibleTitle, icon, desconto, onClickListener));
                        }
                    }
                } else {
                    // Non-card types are matched by type code alone.
                    if (pagamentoObj.getTipoPagamento().getTipo().equals(tipoPagamento.getTipo())) {
                        // Forma de pagamento atualmente selecionada.
                        indice = listaPagamentos.size();
                        formaPagamentoAdapter.setPosItemSelecionado(indice);
                    }

                    final int currentItem = indice++;
                    // Outras formas de pagamento que não forem cartão do app.
                    final String visibleTitle = tipoPagamento.getNome();
                    final String icon = tipoPagamento.getUrlIcone();
                    final Integer desconto;
                    if (tipoPagamento.getMaiorDesconto() != null && tipoPagamento.getMaiorDesconto().getPercDesconto() != null) {
                        desconto = Math.round(tipoPagamento.getMaiorDesconto().getPercDesconto().floatValue());
                    } else {
                        desconto = null;
                    }
                    final View.OnClickListener onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A tap on a different type stores it and redraws the list. The
                            // voucher form is then re-evaluated, which clears voucher data when
                            // switching away from voucher.
                            if (formaPagamentoAdapter.getPosItemSelecionado() != currentItem) {
                                // Mudou forma de pagamento, atualiza visual.
                                pagamentoObj.setTipoPagamento(tipoPagamento);
                                formaPagamentoAdapter = new FormaPagamentoAdapter(PagamentosCategoriasActivity.this, listaPagamentos, currentItem);
                                recyclerPagamentos.setAdapter(formaPagamentoAdapter);

                                configurarFormularioVoucher();
                            }
                        }
                    };

                    listaPagamentos.add(new FormaPagamentoAdapter.FormaPagamentoView(visibleTitle, icon, desconto, onClickListener));
                }
            }
        }

        // Nothing saved matches: the first item is marked and stored, as a tap on it would.
        if (formaPagamentoAdapter.getPosItemSelecionado() == -1 && !listaPagamentos.isEmpty()) {
            // Runs the first item's own listener, since position -1 never equals 0. This stores
            // its type, and its card if it is one, and replaces `formaPagamentoAdapter`. The
            // `setAdapter` that follows therefore installs that replacement.
            listaPagamentos.get(0).getOnClickListener().onClick(recyclerPagamentos);
        }

        recyclerPagamentos.setAdapter(formaPagamentoAdapter);

        // Run after the selection is final so the voucher form matches the chosen type.
        configurarFormularioVoucher();
    }

    private void configurarFormularioVoucher() {
        // Voucher selected: show the brand spinner and restore the saved brand. Any other type:
        // wipe every voucher field, both in `pagamentoObj` and on screen.
        if (TipoPagamentoObj.VOUCHER.equals(pagamentoObj.getTipoPagamento().getTipo())) {
            // Forma de pagamento selecionado é voucher, exibe seleção de bandeiras.
            clVoucher.setVisibility(View.VISIBLE);

            if (bandeirasVoucher == null) {
                // Obter lista de bandeiras para o pagamento de voucher.
                bandeirasVoucher = BandeiraUtil.getStringArrayBandeiras();
            }

            if (adapterBandeiras == null) {
                adapterBandeiras = new BandeiraAdapter(this, Arrays.asList(bandeirasVoucher));
            }

            // Copies the spinner's current position into the adapter so the highlight survives
            // re-attaching it.
            adapterBandeiras.setSelectedItemPosition(dropdownVoucherBandeiras.getSelectedItemPosition());

            dropdownVoucherBandeiras.setAdapter(adapterBandeiras);
            dropdownVoucherBandeiras.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long rowId) {
                    // Stores the id mapped from the position and the displayed name, then redraws
                    // to move the highlight.
                    pagamentoObj.setBandeira_voucher_id(BandeiraUtil.getBandeiraId(position));
                    pagamentoObj.setBandeira_name((String) dropdownVoucherBandeiras.getSelectedItem());
                    adapterBandeiras.setSelectedItemPosition(position);
                    adapterBandeiras.notifyDataSetChanged();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // Restores the saved brand by scanning for its id. If several positions map to the
            // same id, the last one wins.
            if (!Util.ehVazio(pagamentoObj.getBandeira_voucher_id())) {
                for (int i = 0; i < bandeirasVoucher.length; i++) {
                    if (pagamentoObj.getBandeira_voucher_id().equals(BandeiraUtil.getBandeiraId(i))) {
                        adapterBandeiras.setSelectedItemPosition(i);
                        dropdownVoucherBandeiras.setSelection(i);
                    }
                }
            }
        } else {
            // Caso o último voucher foi trocado por outra forma de pagamento será resetado as informações.
            pagamentoObj.setBandeira_voucher_id(null);
            pagamentoObj.setBandeira_name(null);
            pagamentoObj.setSerie(null);
            pagamentoObj.setNumero(null);
            edtNumeroVoucher.setText(null);
            edtSerieVoucher.setText(null);
            dropdownVoucherBandeiras.setSelection(0);
            clVoucher.setVisibility(View.GONE);
        }
    }

    /**
     * Opening the form prefills the saved coupon code, or empty text, and clears stale error and
     * helper text. Closing only hides the form. Title and header icon follow the state in both
     * cases.
     */
    private void configurarFormularioCupom(final boolean configurar) {
        clInserirCupom.setVisibility(configurar ? View.VISIBLE : View.GONE);
        txtModalTitle.setText(configurar ? R.string.cupom : R.string.pagamento);

        if (configurar) {
            if (pagamentoObj.getCupom() != null) {
                edtCupom.setText(pagamentoObj.getCupom().getCodigo());
            } else {
                edtCupom.setText("");
            }

            txtFieldCupom.setErrorEnabled(false);
            txtFieldCupom.setHelperTextEnabled(false);
        }

        // A back arrow while the form is open and a close icon otherwise, matching what
        // `onBackPressed` does in each state.
        btnHeaderVoltar.setImageDrawable(ContextCompat.getDrawable(PagamentosCategoriasActivity.this, configurar ? R.drawable.ic_modal_back_button : R.drawable.ic_modal_close_button));
    }

    /**
     * Shows either the add-coupon row or the applied-coupon row, never both. The spacing view is
     * re-anchored below whichever row is visible.
     */
    private void configurarExibicaoCupom(final boolean cupomInserido) {
        clAdicionarCupom.setVisibility(cupomInserido ? View.GONE : View.VISIBLE);
        clCupom.setVisibility(cupomInserido ? View.VISIBLE : View.GONE);
        ((ConstraintLayout.LayoutParams) viewSpacing5.getLayoutParams()).topToBottom = cupomInserido ? R.id.clCupom : R.id.clAdicionarCupom;

        if (cupomInserido) {
            txtCodigoCupom.setText(pagamentoObj.getCupom().getCodigo());
            txtFieldCupom.setHelperTextEnabled(false);
            txtFieldCupom.setErrorEnabled(false);
        }
    }

    /**
     * Sends the code with the user token and shows a verifying helper text until the callback
     * clears it. The callback has four outcomes. An accepted coupon that covers the current type
     * is saved and the screen closes. A coupon that does not cover it shows an error listing the
     * types it does cover. A failure shows the server error or a default message. No response
     * shows a connection alert.
     */
    private void resgatarCupom(final String codigoCupom) {
        if (resgatarCupomService == null) {
            resgatarCupomService = new ResgatarCupomService(PagamentosCategoriasActivity.this, new ICallback() {
                @Override
                public void callback(String error, Serializable jsonObj) {
                    txtFieldCupom.setHelperTextEnabled(false);
                    if (jsonObj != null) {
                        ResgatarCupomObj obj = (ResgatarCupomObj) jsonObj;

                        if (obj.isSuccess() && obj.getResponse() != null) {
                            ResgatarCupomObj.ResgatarCupomJson json = obj.getResponse();

                            // The coupon is applied only if it covers the payment type already
                            // selected. Otherwise nothing is stored.
                            if (json.possuiTipoPagamento(pagamentoObj.getTipoPagamento())) {
                                // Forma de pagamento está abrangente no cupom inserido.
                                pagamentoObj.setCupom(json);
                                finish();
                            } else {
                                // Forma de pagamento não está abrangente no cupom inserido.
                                StringBuilder stringBuilder = new StringBuilder();

                                for (TipoPagamentoObj tipoPagamento : json.getTipos_pagamento()) {
                                    if (stringBuilder.length() > 0) {
                                        stringBuilder.append("\n");
                                    }

                                    // Builds one line per accepted type, e.g. "- A" then "- B",
                                    // joined by newlines with no trailing newline.
                                    stringBuilder.append("- ").append(tipoPagamento.getNome());
                                }

                                txtFieldCupom.setErrorEnabled(true);
                                txtFieldCupom.setError(String.format(getString(R.string.cupomLimitadoPagamento), stringBuilder));
                            }
                        } else {
                            // Falha ao resgatar o cupom.
                            txtFieldCupom.setErrorEnabled(true);
                            if (!Util.ehVazio(error)) {
                                txtFieldCupom.setError(error);
                            } else {
                                txtFieldCupom.setError(getString(R.string.erroResgatarCupom));
                            }
                        }
                    } else {
                        // Sem resposta do servidor, mostra um alerta de mensagem.
                        Util.showMessageAviso(PagamentosCategoriasActivity.this, R.string.internet_error_500);
                    }
                }
            });
        }

        ResgatarCupomObj obj = new ResgatarCupomObj();
        // The user id sent is the token from the loaded config.
        obj.setUser_id(configObj.getToken());
        obj.setCodigoCupom(codigoCupom);

        resgatarCupomService.enviar(obj);
        txtFieldCupom.setHelperTextEnabled(true);
        txtFieldCupom.setHelperText(getString(R.string.verificando) + "...");
    }
}
