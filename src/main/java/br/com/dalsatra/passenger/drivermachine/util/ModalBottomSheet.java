/*
 * Builds a bottom-sheet notice from the modal_bottom_sheet layout and shows it right away,
 * returning the dialog so the caller can dismiss it. The shorter show overloads all funnel into
 * the full one, filling in no icon, inherited alignment, a single OK button, cancelable true or no
 * dismiss listener as needed. Text views and buttons are hidden when their text is blank, and each
 * button closes the sheet before running its callback.
 */
package br.com.dalsatra.passenger.drivermachine.util;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import br.com.dalsatra.passenger.drivermachine.R;

/** Aviso em bottom sheet: ícone opcional, título, mensagem e até dois botões. */
public class ModalBottomSheet {

    /** Aviso com botão OK. */
    public static BottomSheetDialog show(Context ctx, String titulo, String mensagem) {
        // One OK button that only closes the sheet, cancelable by back press or an outside tap.
        return show(ctx, titulo, mensagem, true, null);
    }

    public static BottomSheetDialog show(Context ctx, String titulo, String mensagem, boolean cancelavel, DialogInterface.OnDismissListener onDismiss) {
        // Second button text is null, so only the OK button shows; its null callback means a tap
        // just closes the sheet.
        return show(ctx, titulo, mensagem, null, 0, 0, null, null, ctx.getString(R.string.ok), null, cancelavel, onDismiss);
    }

    public static BottomSheetDialog show(Context ctx, String titulo, String mensagem, int alinhamentoTitulo, int alinhamentoMensagem,
                                         String textoBotao1, IBasicCallback callback1, String textoBotao2, IBasicCallback callback2) {
        // No icon; the sheet is cancelable and has no dismiss listener.
        return show(ctx, titulo, mensagem, null, alinhamentoTitulo, alinhamentoMensagem, textoBotao1, callback1, textoBotao2, callback2, true, null);
    }

    /**
     * icone: drawable acima do título (null: nenhum). Alinhamentos: View.TEXT_ALIGNMENT_* (0 herda).
     * Botão sem texto fica oculto; um toque fecha o modal e depois chama o seu callback.
     */
    public static BottomSheetDialog show(Context ctx, String titulo, String mensagem, Integer icone, int alinhamentoTitulo, int alinhamentoMensagem,
                                         String textoBotao1, IBasicCallback callback1, String textoBotao2, IBasicCallback callback2,
                                         boolean cancelavel, DialogInterface.OnDismissListener onDismiss) {
        BottomSheetDialog dialog = new BottomSheetDialog(ctx);
        // Inflated with no parent; the dialog supplies the container when setContentView is
        // called.
        View view = LayoutInflater.from(ctx).inflate(R.layout.modal_bottom_sheet, null);
        // Without an icon the image view keeps the visibility the layout gives it.
        if (icone != null) {
            ImageView img = view.findViewById(R.id.imgModalIcone);
            img.setImageResource(icone);
            img.setVisibility(View.VISIBLE);
        }
        configurarTexto(view.findViewById(R.id.txtModalTitulo), titulo, alinhamentoTitulo);
        configurarTexto(view.findViewById(R.id.txtModalMensagem), mensagem, alinhamentoMensagem);
        // The dialog is passed in so the click handler can close it.
        configurarBotao(dialog, view.findViewById(R.id.btnModal1), textoBotao1, callback1);
        configurarBotao(dialog, view.findViewById(R.id.btnModal2), textoBotao2, callback2);
        dialog.setContentView(view);
        dialog.setCancelable(cancelavel);
        // A null listener is skipped, leaving the dialog's listener unset.
        if (onDismiss != null) dialog.setOnDismissListener(onDismiss);
        dialog.show();
        return dialog;
    }

    private static void configurarTexto(TextView txt, String texto, int alinhamento) {
        // Util.ehVazio trims, so whitespace-only text hides the view just like null or "".
        txt.setVisibility(Util.ehVazio(texto) ? View.GONE : View.VISIBLE);
        txt.setText(texto);
        txt.setTextAlignment(alinhamento);
    }

    private static void configurarBotao(BottomSheetDialog dialog, Button btn, String texto, IBasicCallback callback) {
        if (Util.ehVazio(texto)) {
            btn.setVisibility(View.GONE);
            return;
        }
        btn.setText(texto);
        btn.setOnClickListener(v -> {
            // Dismiss is requested before the callback runs, so a callback that opens another
            // modal does not stack it over this one.
            dialog.dismiss();
            if (callback != null) callback.callback();
        });
    }
}
