/*
 * Shows the passenger the current ride: a status title and description, the driver's estimated
 * arrival in minutes, driver and vehicle data with photo and rating, an unread-messages panel, and
 * call and details buttons. onViewCreated binds the views, loads the stored SolicitacaoSetupObj
 * and the bitmap cache, then calls atualizarDados. atualizarDados chooses the status texts and
 * minutes and passes them to configurarStatus, fills the driver fields and photo, and refreshes
 * the message panel. Every later step reads the views, ctx and solicitacaoSetupObj that
 * onViewCreated sets, so it must run first.
 */
package br.com.dalsatra.passenger.drivermachine.passageiro;

import static br.com.dalsatra.passenger.drivermachine.util.Util.ehVazio;
import static br.com.dalsatra.passenger.drivermachine.util.Util.getStringSubstituida;
import static br.com.dalsatra.passenger.drivermachine.util.Util.md5;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import br.com.dalsatra.passenger.drivermachine.R;
import br.com.dalsatra.passenger.drivermachine.obj.DefaultObj;
import br.com.dalsatra.passenger.drivermachine.obj.enumerator.RegistroCorridaEnum;
import br.com.dalsatra.passenger.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.dalsatra.passenger.drivermachine.obj.json.DetalhesCorridaClienteObj;
import br.com.dalsatra.passenger.drivermachine.obj.json.LigarViaIntegracaoObj;
import br.com.dalsatra.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.dalsatra.passenger.drivermachine.passageiro.ui.detalhesCorrida.DetalhesCorridaActivity;
import br.com.dalsatra.passenger.drivermachine.servico.LigarViaIntegracaoService;
import br.com.dalsatra.passenger.drivermachine.servico.core.ICallback;
import br.com.dalsatra.passenger.drivermachine.util.BitmapDrawableCache;
import br.com.dalsatra.passenger.drivermachine.util.ManagerUtil;
import br.com.dalsatra.passenger.drivermachine.util.ModalBottomSheet;
import br.com.dalsatra.passenger.drivermachine.util.Util;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.Serializable;

public class DadosCorridaBottomSheetFragment extends Fragment {

    private TextView txtPlaca;
    private TextView txtModeloCor;
    private TextView txtTempo;
    private TextView txtAvaliacao, txtNomeCondutor;
    private TextView txtMensagensButton, txtDigiteSuaMensagem;
    private TextView txtMsgTitulo, txtMsgDescricao;

    private ConstraintLayout clTempo, clAvaliacaoMotorista, clVerDetalhes;
    private ConstraintLayout clMensagens, clComponentesMensagens;

    private View viewMensagensBtn;

    private ImageView imgFotoMotorista;

    /**
     * Captured in onViewCreated and used by every listener and async callback; the integration
     * callback checks it for null before using it.
     */
    private Context ctx;

    /**
     * Holds driver photos keyed by the md5 of their URL, so a photo already downloaded is not
     * fetched again.
     */
    private BitmapDrawableCache drawableCache;
    /**
     * Loaded once in onViewCreated; atualizarDados and the click listeners all read this same
     * instance.
     */
    private SolicitacaoSetupObj solicitacaoSetupObj;

    /**
     * Created on the first call tap that uses integration calling, then reused so its isRunning
     * state carries across taps.
     */
    private LigarViaIntegracaoService ligarViaIntegracaoService;
    private ImageButton btnLigar;
    /**
     * Kept so the integration error callback can close the "connecting" sheet before showing the
     * error.
     */
    private BottomSheetDialog dialogLigacaoIntegracao;


    /**
     * Takes no arguments; all ride data comes from the stored setup object loaded in
     * onViewCreated.
     */
    public static DadosCorridaBottomSheetFragment newInstance() {
        return new DadosCorridaBottomSheetFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_detalhes_corrida, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        clTempo = view.findViewById(R.id.clTempo);
        clAvaliacaoMotorista = view.findViewById(R.id.clAvaliacaoMotorista);
        clVerDetalhes = view.findViewById(R.id.clVerDetalhes);
        clMensagens = view.findViewById(R.id.clMensagens);
        clComponentesMensagens = view.findViewById(R.id.clComponentesMensagens);

        imgFotoMotorista = view.findViewById(R.id.imgFotoMotorista);
        txtAvaliacao = view.findViewById(R.id.txtAvaliacao);
        txtPlaca = view.findViewById(R.id.txtPlaca);
        txtModeloCor = view.findViewById(R.id.txtModeloCor);
        txtNomeCondutor = view.findViewById(R.id.txtNomeCondutor);
        txtMensagensButton = view.findViewById(R.id.txtMensagensButton);
        txtDigiteSuaMensagem = view.findViewById(R.id.txtDigiteSuaMensagem);
        txtMsgTitulo = view.findViewById(R.id.txtMsgTitulo);
        txtMsgDescricao = view.findViewById(R.id.txtMsgDescricao);
        txtTempo = view.findViewById(R.id.txtTempo);
        btnLigar = view.findViewById(R.id.btnLigar);

        viewMensagensBtn = view.findViewById(R.id.viewMensagensBtn);

        // Context, setup and cache are set after the views are bound because atualizarDados writes
        // to those views.
        ctx = getContext();
        solicitacaoSetupObj = SolicitacaoSetupObj.carregar(ctx);
        drawableCache = BitmapDrawableCache.getInstance(ctx);
        atualizarDados();
    }

    /**
     * Empty title or description hides its TextView instead of showing blank text. Each call also
     * sets the click listeners again, replacing the previous ones.
     */
    public void configurarStatus(String titulo, String descricao, int tempo) {
        if (!ehVazio(titulo)) {
            txtMsgTitulo.setVisibility(View.VISIBLE);
            txtMsgTitulo.setText(titulo);
        } else {
            txtMsgTitulo.setVisibility(View.GONE);
        }

        if (!ehVazio(descricao)) {
            txtMsgDescricao.setVisibility(View.VISIBLE);
            txtMsgDescricao.setText(descricao);
        } else {
            txtMsgDescricao.setVisibility(View.GONE);
        }

        // The minutes box is hidden when under one minute or once arrival at the pickup is
        // registered, and the texts are centred to fill the space; for example tempo 5 before
        // arrival shows "5" with start-aligned text.
        if (tempo < 1 || (solicitacaoSetupObj.getRegistroCorrida() != null && RegistroCorridaEnum.CHEGADA_AO_LOCAL.getData().equals(solicitacaoSetupObj.getRegistroCorrida().getRegistro()))) {
            clTempo.setVisibility(View.GONE);

            txtMsgTitulo.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            txtMsgDescricao.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        } else {
            clTempo.setVisibility(View.VISIBLE);
            txtTempo.setText(String.valueOf(tempo));

            txtMsgTitulo.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            txtMsgDescricao.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        }

        viewMensagensBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ctx, MensagensActivity.class);
                ctx.startActivity(intent);
            }
        });

        btnLigar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With integration calling on, the call is placed by the backend and the method
                // returns before reaching the phone dialer path.
                if (solicitacaoSetupObj.isLigacaoViaIntegracao()) {
                    if (ligarViaIntegracaoService == null)
                        ligarViaIntegracaoService = new LigarViaIntegracaoService(ctx, new ICallback() {
                            @Override
                            public void callback(String mensagem, Serializable serializable) {
                                if (ctx == null)
                                    return;

                                // A null result or one whose isSuccess is false counts as an
                                // error; on success nothing happens here and the "connecting"
                                // sheet stays open for the user to close.
                                boolean erro = serializable == null || !((DefaultObj) serializable).isSuccess();
                                if (erro) {
                                    if (dialogLigacaoIntegracao != null)
                                        dialogLigacaoIntegracao.dismiss();

                                    ModalBottomSheet.show(
                                            ctx,
                                            ctx.getString(R.string.aviso),
                                            ehVazio(mensagem) ? ctx.getString(R.string.erroAoLigarIntegracao) : mensagem
                                    );
                                }
                            }
                        });

                    // While a request is still running, further taps neither send again nor open a
                    // second sheet.
                    if (!ligarViaIntegracaoService.isRunning()) {
                        LigarViaIntegracaoObj obj = new LigarViaIntegracaoObj();
                        obj.setSolicitacaoId(solicitacaoSetupObj.getSolicitacaoID());

                        ligarViaIntegracaoService.enviar(obj);

                        String titulo = getStringSubstituida(ctx, R.string.voceReceberaLigacaoTaxista);
                        String descricao = getStringSubstituida(ctx, R.string.conectandoComTaxista);

                        // The sheet is shown right after the request is sent and stored so a
                        // failing callback can dismiss it.
                        dialogLigacaoIntegracao = ModalBottomSheet.show(ctx, titulo, descricao, null, 4, 0, null, null, ctx.getString(R.string.ok), null, true, null);
                    }
                    return;
                }

                // With no driver yet, no phone number, or one that fails validation, the tap does
                // nothing and shows no message.
                if (solicitacaoSetupObj.getTaxista() == null || solicitacaoSetupObj.getTaxista().getTelefone() == null)
                    return;

                String telefone = solicitacaoSetupObj.getTaxista().getTelefone();
                // The number is reduced with apenasAlfanumericos before validation, so formatting
                // characters in the stored phone do not affect the result.
                telefone = Util.apenasAlfanumericos(telefone);

                boolean telefoneValido = Util.validarTelefone(telefone);
                if (telefoneValido) {
                    telefone = "tel:" + Util.apenasAlfanumericos(telefone);

                    // ACTION_VIEW with a tel: URI opens the dialer with the number filled in
                    // rather than placing the call directly.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(telefone));
                    ctx.startActivity(intent);
                }
            }
        });
        clVerDetalhes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ride details open only once the request has been accepted; before that the tap
                // does nothing.
                if (StatusSolicitacaoEnum.isSolicitacaoAceita(ctx)) {
                    Intent intent = new Intent(ctx, DetalhesCorridaActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    public void atualizarDados() {
        // The estimate arrives in seconds as a string and is turned into whole minutes by integer
        // division: 179 gives 2, 59 gives 0. A missing response or empty value gives 0, which
        // hides the minutes box.
        String tempoChegada = DetalhesCorridaClienteObj.getStaticResponse() != null ? DetalhesCorridaClienteObj.getStaticResponse().getEstimativa_segundos_passageiro() : null;
        int tempo = ehVazio(tempoChegada) ? 0 : Integer.valueOf(tempoChegada) / 60;

        String titulo;
        String descricao = "";

        // Accepted with a ride registration: not yet arrived and at least one minute left shows
        // "driver arriving" for 1 to 3 minutes (150 s gives 2) or the status message for more (600
        // s gives 10). Otherwise, including 0 minutes without an arrival record, the arrived texts
        // are shown.
        if (StatusSolicitacaoEnum.isAceito(ctx) && solicitacaoSetupObj.getRegistroCorrida() != null) {

            boolean statusCarregadoENaoChegou = !RegistroCorridaEnum.CHEGADA_AO_LOCAL.getData().equals(solicitacaoSetupObj.getRegistroCorrida().getRegistro()) && tempo >= 1;
            if (statusCarregadoENaoChegou) {
                if (tempo <= 3) {
                    titulo = ManagerUtil.capitalize(getStringSubstituida(ctx, R.string.motoristaChegando));
                    descricao = getStringSubstituida(ctx, R.string.aguarde_local_embarque);
                } else {
                    titulo = solicitacaoSetupObj.getSolicitacao().getStatusSolicitacao().getMensagem_clienteCorreta();
                }
            } else {
                titulo = getStringSubstituida(ctx, R.string.titulo_status_chegou_local);
                descricao = getStringSubstituida(ctx, R.string.encontre_o_motorista);
            }
        } else {
            // Not accepted, or no registration yet: only the status message, with an empty
            // description that configurarStatus hides.
            titulo = solicitacaoSetupObj.getSolicitacao().getStatusSolicitacao().getMensagem_clienteCorreta();
        }

        configurarStatus(titulo, descricao, tempo);

        // Driver fields are written only when a driver is set; otherwise the views keep whatever
        // they showed before.
        if (solicitacaoSetupObj.getTaxista() != null) {
            txtNomeCondutor.setText(solicitacaoSetupObj.getTaxista().getNome());
            txtPlaca.setText(solicitacaoSetupObj.getTaxista().getVeiculo().getPlaca());

            String modeloCor = solicitacaoSetupObj.getTaxista().getVeiculo().getModelo();

            // The colour is appended only when present, then the whole text is upper-cased: model
            // "Onix" with colour "Prata" shows "ONIX - PRATA".
            if (solicitacaoSetupObj.getTaxista().getVeiculo().getNome_cor() != null) {
                modeloCor += " - " + solicitacaoSetupObj.getTaxista().getVeiculo().getNome_cor();
            }

            txtModeloCor.setText(modeloCor.toUpperCase());

            // With no photo URL the default user icon is shown instead of loading an image.
            boolean possuiImagem = !ehVazio(solicitacaoSetupObj.getTaxista().getFoto_rosto_url());
            if (possuiImagem) {
                preencherFoto();
            } else {
                imgFotoMotorista.setImageDrawable(AppCompatResources.getDrawable(ctx, R.drawable.ic_user_novo));
            }

            // INVISIBLE rather than GONE keeps the rating's space in the layout, so the
            // surrounding views do not shift.
            boolean possuiAvaliacao = solicitacaoSetupObj.getTaxista().getAvaliacao_media() != null;
            if (possuiAvaliacao) {
                clAvaliacaoMotorista.setVisibility(View.VISIBLE);
                txtAvaliacao.setText(Double.toString(solicitacaoSetupObj.getTaxista().getAvaliacao_media()));
            } else {
                clAvaliacaoMotorista.setVisibility(View.INVISIBLE);
            }
        }

        atualizarMensagens();
    }

    /**
     * With unread messages the panel gets the coloured background and shows the count; with none
     * it turns grey and shows the type-a-message prompt.
     */
    private void atualizarMensagens() {
        if (solicitacaoSetupObj.getNaoLidas() > 0) {
            clMensagens.setBackground(AppCompatResources.getDrawable(ctx, R.drawable.bg_fundo_arredondado_5dp_colored));
            clComponentesMensagens.setVisibility(View.VISIBLE);
            // Produces the label followed by the count in parentheses, for example "… (3)" for
            // three unread messages.
            txtMensagensButton.setText(String.format("%1$s (%2$d)", ctx.getString(R.string.novasMensagens), solicitacaoSetupObj.getNaoLidas()));
            txtDigiteSuaMensagem.setVisibility(View.GONE);
        } else {
            clMensagens.setBackground(AppCompatResources.getDrawable(ctx, R.drawable.bg_fundo_arredondado_5dp_cinza));
            clComponentesMensagens.setVisibility(View.GONE);
            txtDigiteSuaMensagem.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up the photo in the cache by the md5 of its URL first and only downloads with Glide on
     * a miss. The empty-URL check repeats the caller's so the method can be called on its own.
     */
    private void preencherFoto() {
        if (ehVazio(solicitacaoSetupObj.getTaxista().getFoto_rosto_url())) {
            imgFotoMotorista.setImageDrawable(AppCompatResources.getDrawable(ctx, R.drawable.ic_user_novo));
            return;
        }
        String fotoUrl = solicitacaoSetupObj.getTaxista().getFoto_rosto_url();
        String md5FotoUrl = md5(fotoUrl);
        BitmapDrawable drawable = drawableCache.getDrawable(md5FotoUrl);
        if (drawable != null) {
            imgFotoMotorista.setImageDrawable(drawable);
        } else {
            Uri fotoUrlUri = Uri.parse(fotoUrl);
            Glide.with(ctx).asDrawable().load(fotoUrlUri).into(new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    // The downloaded image is shown and saved under the same md5 key, so the next
                    // call finds it in the cache.
                    imgFotoMotorista.setImageDrawable(resource);
                    drawableCache.salvarDrawable(md5FotoUrl, resource);
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {

                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);

                    // A failed download falls back to the same default icon used when there is no
                    // URL, and nothing is cached.
                    imgFotoMotorista.setImageDrawable(AppCompatResources.getDrawable(ctx, R.drawable.ic_user_novo));
                }
            });
        }
    }
}
