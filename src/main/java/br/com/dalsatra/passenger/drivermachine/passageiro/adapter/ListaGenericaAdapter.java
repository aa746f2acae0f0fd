/*
 * RecyclerView adapter over generic rows. Binding shows or hides the leading icon, the trailing
 * button, the text block and the second line according to which fields of the row are null or
 * empty. It tints both icons with the row's color and restores the default text color when the row
 * sets none. Each bound row keeps a reference to the trailing button that currently shows it,
 * which lets setTailingDrawable change the icon without a rebind. onBindViewHolder hands that
 * reference over when a holder is reused.
 */
package br.com.dalsatra.passenger.drivermachine.passageiro.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.dalsatra.passenger.drivermachine.R;

import java.util.ArrayList;
import java.util.List;

/** A list of rows with an icon, one or two lines of text and an optional trailing button. */
public class ListaGenericaAdapter extends RecyclerView.Adapter<ListaGenericaAdapter.ItemHolder> {
    private final LayoutInflater inflater;
    private List<ItemGenericoView> itensList;

    public ListaGenericaAdapter(Context ctx, List<ItemGenericoView> itensList) {
        this.inflater = LayoutInflater.from(ctx);
        // Goes through the setter, so a null list becomes an empty one.
        setItensList(itensList);
    }

    public List<ItemGenericoView> getItensList() {
        return itensList;
    }

    public void setItensList(List<ItemGenericoView> itensList) {
        // Null becomes a new empty list, so getItemCount and contemItem never see null. No change
        // is notified here.
        this.itensList = itensList == null ? new ArrayList<>() : itensList;
    }

    /** Whether a row shows these two texts. */
    public boolean contemItem(CharSequence text1, CharSequence text2) {
        for (ItemGenericoView item : itensList) {
            // TextUtils.equals compares content and treats two nulls as equal, so a blank spacer
            // row matches (null, null).
            if (TextUtils.equals(item.text1, text1) && TextUtils.equals(item.text2, text2)) return true;
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return itensList.size();
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemHolder(inflater.inflate(R.layout.item_lista_generica, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        ItemGenericoView item = itensList.get(position);
        // The holder's previous row no longer owns its trailing button
        if (holder.item != null && holder.item.btnTailing == holder.btnTailing) holder.item.btnTailing = null;
        holder.item = item;
        item.btnTailing = holder.btnTailing;
        // One color tints both icons. A null color clears any tint left over from the holder's
        // previous row.
        ColorStateList cor = item.color == null ? null : ColorStateList.valueOf(item.color);
        configurarIcone(holder.imgLeading, item.leadingDrawableRes, cor);
        configurarIcone(holder.btnTailing, item.tailingDrawableRes, cor);
        holder.btnTailing.setOnClickListener(item.onTailingClick);
        // Only text1 decides whether the text block shows, so a row with only text2 shows no text
        // at all.
        holder.layTextos.setVisibility(item.text1 == null ? View.GONE : View.VISIBLE);
        holder.txt1.setText(item.text1);
        holder.txt2.setText(item.text2);
        holder.txt2.setVisibility(TextUtils.isEmpty(item.text2) ? View.GONE : View.VISIBLE);
        // corTexto is the layout's original color, captured when the holder was created, so a
        // reused holder does not keep another row's custom color.
        holder.txt1.setTextColor(item.textColor == null ? holder.corTexto : ColorStateList.valueOf(item.textColor));
        holder.itemView.setOnClickListener(item.onItemClick);
        // Set after the listener because setOnClickListener makes the view clickable even for a
        // null listener. This line turns clickability back off when there is no onItemClick.
        holder.itemView.setClickable(item.onItemClick != null);
    }

    private static void configurarIcone(ImageView img, Integer res, ColorStateList cor) {
        img.setVisibility(res == null ? View.GONE : View.VISIBLE);
        if (res != null) img.setImageResource(res);
        // The tint is set even when the view is hidden, so a reused view does not carry the
        // previous row's tint.
        img.setImageTintList(cor);
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        final ImageView imgLeading, btnTailing;
        final View layTextos;
        final TextView txt1, txt2;
        final ColorStateList corTexto;
        ItemGenericoView item;

        ItemHolder(View v) {
            super(v);
            imgLeading = v.findViewById(R.id.imgLeading);
            btnTailing = v.findViewById(R.id.btnTailing);
            layTextos = v.findViewById(R.id.layTextos);
            txt1 = v.findViewById(R.id.txtPrimeiraLinha);
            txt2 = v.findViewById(R.id.txtSegundaLinha);
            corTexto = txt1.getTextColors();
        }
    }

    /** One row; all null makes a blank spacer. */
    public static class ItemGenericoView {
        private final CharSequence text1, text2;
        private final Integer leadingDrawableRes, color, textColor;
        /**
         * Not final, because setTailingDrawable replaces it and the next bind has to show the new
         * value.
         */
        private Integer tailingDrawableRes;
        private final View.OnClickListener onItemClick, onTailingClick;
        /** The trailing button while this row is shown, so a new icon shows at once. */
        private ImageView btnTailing;

        public ItemGenericoView(CharSequence text1, CharSequence text2, Integer leadingDrawableRes, Integer tailingDrawableRes, Integer color, Integer textColor, View.OnClickListener onItemClick, View.OnClickListener onTailingClick) {
            this.text1 = text1;
            this.text2 = text2;
            this.leadingDrawableRes = leadingDrawableRes;
            this.tailingDrawableRes = tailingDrawableRes;
            this.color = color;
            this.textColor = textColor;
            this.onItemClick = onItemClick;
            this.onTailingClick = onTailingClick;
        }

        public void setTailingDrawable(int tailingDrawableRes) {
            this.tailingDrawableRes = tailingDrawableRes;
            // Only a row that has been bound holds a button here; for any other row, the new icon
            // shows at its next bind.
            if (btnTailing != null) btnTailing.setImageResource(tailingDrawableRes);
        }
    }
}
