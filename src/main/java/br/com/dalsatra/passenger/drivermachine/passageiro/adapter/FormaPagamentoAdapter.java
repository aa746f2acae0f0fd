/*
 * RecyclerView adapter over a fixed list of payment options. Each bind fills the title, shows the
 * discount line only when the option has one, and checks the radio button of the row at the stored
 * selected position. It also attaches the option's own click listener and loads the option's icon
 * with Glide. The adapter never changes the selection itself: the setter only stores the position,
 * so whoever calls it has to notify the adapter before the radio buttons change.
 */
package br.com.dalsatra.passenger.drivermachine.passageiro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.dalsatra.passenger.drivermachine.R;

import com.bumptech.glide.Glide;

import java.util.List;

/** Rows of the payment screen: icon, title, discount and the selected mark. */
public class FormaPagamentoAdapter extends RecyclerView.Adapter<FormaPagamentoAdapter.Holder> {
    private final Context context;
    private final List<FormaPagamentoView> itens;
    /**
     * Index into itens. A value outside 0..size-1, such as -1, leaves every row unchecked.
     */
    private int posItemSelecionado;

    public FormaPagamentoAdapter(Context context, List<FormaPagamentoView> itens, int posItemSelecionado) {
        this.context = context;
        this.itens = itens;
        this.posItemSelecionado = posItemSelecionado;
    }

    public int getPosItemSelecionado() {
        return posItemSelecionado;
    }

    public void setPosItemSelecionado(int posItemSelecionado) {
        this.posItemSelecionado = posItemSelecionado;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_forma_pagamento, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        FormaPagamentoView item = itens.get(position);
        holder.txtTitulo.setText(item.title);
        holder.txtDesconto.setVisibility(item.desconto == null ? View.GONE : View.VISIBLE);
        if (item.desconto != null) {
            // The integer fills the placeholder of the descontoPercentual string resource; for
            // example, 10 is passed as the format argument 10.
            holder.txtDesconto.setText(context.getString(R.string.descontoPercentual, item.desconto));
        }
        holder.rbSelecionado.setChecked(position == posItemSelecionado);
        // Clicks go to the option's own listener; the adapter does not update posItemSelecionado
        // on a click.
        holder.itemView.setOnClickListener(item.onClickListener);
        // Without an icon, or when loading fails, the placeholder stays.
        Glide.with(context).load(item.iconUrl)
                .placeholder(R.drawable.bg_fundo_arredondado_5dp_cinza)
                .error(R.drawable.bg_fundo_arredondado_5dp_cinza)
                .into(holder.imgIcone);
    }

    @Override
    public int getItemCount() {
        return itens.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView imgIcone;
        final TextView txtTitulo, txtDesconto;
        final RadioButton rbSelecionado;

        Holder(View v) {
            super(v);
            imgIcone = v.findViewById(R.id.imgIconePagamento);
            txtTitulo = v.findViewById(R.id.txtTituloPagamento);
            txtDesconto = v.findViewById(R.id.txtDescontoPagamento);
            rbSelecionado = v.findViewById(R.id.rbPagamentoSelecionado);
        }
    }

    /**
     * Immutable description of one option; a null desconto hides the discount line.
     */
    public static class FormaPagamentoView {
        private final String title;
        private final String iconUrl;
        private final Integer desconto;
        private final View.OnClickListener onClickListener;

        public FormaPagamentoView(String title, String iconUrl, Integer desconto, View.OnClickListener onClickListener) {
            this.title = title;
            this.iconUrl = iconUrl;
            this.desconto = desconto;
            this.onClickListener = onClickListener;
        }

        public View.OnClickListener getOnClickListener() {
            return onClickListener;
        }
    }
}
