/*
 * RecyclerView adapter over a list of address rows, each pairing an address object with its typed
 * text. Binding sets each row's hint, text, favourite icon and action button from its position, so
 * the roles follow the positions: 0 is the origin, the last row is the destination, and the rows
 * between are numbered stops. The holders pass focus, text changes and clicks to the screen's
 * callbacks as the holder's current adapter position. A touch down on the drag handle hands the
 * holder to the drag listener. Moves and removals change the shared list in place and notify the
 * view.
 */
package br.com.dalsatra.passenger.drivermachine.passageiro.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.dalsatra.passenger.drivermachine.OnStartDragListener;
import br.com.dalsatra.passenger.drivermachine.R;
import br.com.dalsatra.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.dalsatra.passenger.drivermachine.util.EnderecoUtil;
import br.com.dalsatra.passenger.drivermachine.util.IBasicCallback;
import br.com.dalsatra.passenger.drivermachine.util.IDoubleCallback;
import br.com.dalsatra.passenger.drivermachine.util.ISimpleCallback;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The address rows: origin first, then the stops, the last row being the destination. Each row
 * reports focus, typing and clicks by its position; its drag handle starts a drag.
 */
public class EnderecoInputAdapter extends RecyclerView.Adapter<EnderecoInputAdapter.EnderecoHolder> {
    /**
     * Length of the disappear animation, in milliseconds.
     */
    private static final int DURACAO_ANIMACAO = 200;

    private final Context context;
    /**
     * Shared with the caller rather than copied: the getter returns this same list, and swaps and
     * removals here change it. The setter replaces the reference without notifying, so the caller
     * has to refresh the view.
     */
    private ArrayList<EnderecoInputView> enderecosList;
    private final IDoubleCallback<Integer, Boolean> onFocusChangeCallback;
    private final IDoubleCallback<View, Integer> afterTextChangedCallback;
    private final ISimpleCallback<Integer> onBtnFavoritoClickCallback;
    private final ISimpleCallback<Integer> onBtnAcaoClickCallback;
    private final IBasicCallback onItemArrastadoCallback;
    private final OnStartDragListener onStartDragListener;

    public EnderecoInputAdapter(Context context, ArrayList<EnderecoInputView> enderecosList,
                                IDoubleCallback<Integer, Boolean> onFocusChangeCallback,
                                IDoubleCallback<View, Integer> afterTextChangedCallback,
                                ISimpleCallback<Integer> onBtnFavoritoClickCallback,
                                ISimpleCallback<Integer> onBtnAcaoClickCallback,
                                IBasicCallback onItemArrastadoCallback,
                                OnStartDragListener onStartDragListener) {
        this.context = context;
        this.enderecosList = enderecosList;
        this.onFocusChangeCallback = onFocusChangeCallback;
        this.afterTextChangedCallback = afterTextChangedCallback;
        this.onBtnFavoritoClickCallback = onBtnFavoritoClickCallback;
        this.onBtnAcaoClickCallback = onBtnAcaoClickCallback;
        this.onItemArrastadoCallback = onItemArrastadoCallback;
        this.onStartDragListener = onStartDragListener;
    }

    public ArrayList<EnderecoInputView> getEnderecosList() {
        return enderecosList;
    }

    public void setEnderecosList(ArrayList<EnderecoInputView> enderecosList) {
        this.enderecosList = enderecosList;
    }

    @NonNull
    @Override
    public EnderecoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new EnderecoHolder(LayoutInflater.from(context).inflate(R.layout.item_endereco_input, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull EnderecoHolder holder, int position) {
        EnderecoInputView item = enderecosList.get(position);
        // With one row, position 0 is both first and last. The hint and the hidden action button
        // follow the origin rule, while the image set later is the add icon.
        boolean ultimo = position == enderecosList.size() - 1;
        // Hint by role; stops are numbered from 1
        holder.edtEndereco.setHint(position == 0 ? context.getString(R.string.enderecopartidaCAP)
                : ultimo ? context.getString(R.string.destino) : context.getString(R.string.parada) + " " + position);
        // Always set, so the screen's text callback sees every rebind
        holder.edtEndereco.setText(item.getEnderecoStr());
        // Favourite state is checked against the stored favourites on every bind, so rebinding a
        // row after a toggle updates its icon.
        holder.btnFavorito.setImageResource(EnderecoUtil.isFavorito(context, item.getEnderecoObj()) ? R.drawable.ic_favoritado : R.drawable.ic_favoritos);
        // The origin has no action: the last row adds a stop, a stop removes itself
        holder.btnAcao.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
        // Example with three rows: row 1 gets the hint "parada 1" and a delete icon, and row 2 is
        // the destination with an add icon.
        holder.btnAcao.setImageResource(ultimo ? android.R.drawable.ic_input_add : android.R.drawable.ic_delete);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return enderecosList == null ? 0 : enderecosList.size();
    }

    /** A row dragged over another: they swap places. */
    public void onItemMove(int de, int para) {
        // Only the two given rows trade places. notifyItemMoved does not rebind them, so both keep
        // the hints and icons of their old positions until they are bound again.
        Collections.swap(enderecosList, de, para);
        notifyItemMoved(de, para);
    }

    public void onItemDismiss(int position) {
        // Removes the row from the shared list. The rows after it are not rebound, so their stop
        // numbers stay as they were until they are bound again.
        enderecosList.remove(position);
        notifyItemRemoved(position);
    }

    /** A drag ended. */
    public void onItemArrastado() {
        // No positions are passed; the new order is already in the shared list.
        onItemArrastadoCallback.callback();
    }

    /**
     * Pairs an address object with the text shown in its field. The two are set separately, so the
     * text can differ from the address.
     */
    public static class EnderecoInputView {
        private EnderecoObj enderecoObj;
        private String enderecoStr;

        public EnderecoInputView(EnderecoObj enderecoObj, String enderecoStr) {
            this.enderecoObj = enderecoObj;
            this.enderecoStr = enderecoStr;
        }

        public EnderecoObj getEnderecoObj() {
            return enderecoObj;
        }

        public void setEnderecoObj(EnderecoObj enderecoObj) {
            this.enderecoObj = enderecoObj;
        }

        public String getEnderecoStr() {
            return enderecoStr;
        }

        public void setEnderecoStr(String enderecoStr) {
            this.enderecoStr = enderecoStr;
        }
    }

    /**
     * Inner rather than static, so its listeners can reach the adapter's callbacks.
     */
    public class EnderecoHolder extends RecyclerView.ViewHolder {
        final EditText edtEndereco;
        final ImageButton btnFavorito, btnAcao;

        @SuppressLint("ClickableViewAccessibility")
        EnderecoHolder(View itemView) {
            super(itemView);
            edtEndereco = itemView.findViewById(R.id.edtEndereco);
            btnFavorito = itemView.findViewById(R.id.btnFavorito);
            btnAcao = itemView.findViewById(R.id.btnAcao);
            // The position is read when the event happens. getBindingAdapterPosition can return
            // RecyclerView.NO_POSITION (-1) while the row is being removed or the adapter is
            // changing, and the callbacks receive that value as is.
            edtEndereco.setOnFocusChangeListener((v, hasFocus) -> onFocusChangeCallback.callback(getBindingAdapterPosition(), hasFocus));
            edtEndereco.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable s) {
                    // Passes the field itself, so the callback can read its current text along
                    // with the row position.
                    afterTextChangedCallback.callback(edtEndereco, getBindingAdapterPosition());
                }
            });
            btnFavorito.setOnClickListener(v -> onBtnFavoritoClickCallback.callback(getBindingAdapterPosition()));
            btnAcao.setOnClickListener(v -> onBtnAcaoClickCallback.callback(getBindingAdapterPosition()));
            itemView.findViewById(R.id.imgArrastar).setOnTouchListener((v, event) -> {
                // Only the press starts the drag. Returning false leaves the touch unconsumed.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) onStartDragListener.onStartDrag(this);
                return false;
            });
        }

        /** Fades the row out while closing its height, then calls back. */
        public void animarDesaparecimento(IBasicCallback callback) {
            // The height is read once, before the animation starts. For example, at fraction 0.5 a
            // 120 px row has height 60 and alpha 0.5. The row ends at height 0 and alpha 0, and
            // nothing here restores them.
            final int altura = itemView.getHeight();
            ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f);
            animator.setDuration(DURACAO_ANIMACAO);
            animator.addUpdateListener(animation -> {
                float fracao = (float) animation.getAnimatedValue();
                itemView.setAlpha(fracao);
                ViewGroup.LayoutParams params = itemView.getLayoutParams();
                params.height = (int) (altura * fracao);
                itemView.setLayoutParams(params);
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // onAnimationEnd also fires after a cancel, so the callback runs in that case
                    // too.
                    callback.callback();
                }
            });
            animator.start();
        }
    }
}
