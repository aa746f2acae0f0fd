/*
 * Adapts ItemTouchHelper to an EnderecoInputAdapter: the helper asks this callback which gestures
 * are allowed and passes moves, swipes and the end of each gesture on to the adapter. The two
 * flags can be changed at any time and are read on each gesture. The touch callback is optional;
 * when it is set, it hears each gesture's start and end.
 */
package br.com.dalsatra.passenger.drivermachine;

import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import br.com.dalsatra.passenger.drivermachine.passageiro.adapter.EnderecoInputAdapter;
import br.com.dalsatra.passenger.drivermachine.util.ISimpleCallback;

/**
 * Dragging (up/down) reorders the adapter's rows; swiping removes a row. The touch callback gets
 * MotionEvent.ACTION_DOWN when a row is picked up and MotionEvent.ACTION_UP when it is let go.
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {
    private final EnderecoInputAdapter adapter;
    private boolean allowSwipe = true, allowLongPressDrag = true;
    private ISimpleCallback<Integer> onTouchCallback;

    public SimpleItemTouchHelperCallback(EnderecoInputAdapter adapter) {
        this.adapter = adapter;
    }

    public void setAllowSwipe(boolean allowSwipe) {
        this.allowSwipe = allowSwipe;
    }

    public void setAllowLongPressDrag(boolean allowLongPressDrag) {
        this.allowLongPressDrag = allowLongPressDrag;
    }

    public void setOnTouchCallback(ISimpleCallback<Integer> onTouchCallback) {
        this.onTouchCallback = onTouchCallback;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return allowLongPressDrag;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return allowSwipe;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Vertical drag is always allowed, so with allowLongPressDrag off a drag can still be
        // started through ItemTouchHelper.startDrag; the swipe flags are zero when swiping is off.
        int swipe = allowSwipe ? ItemTouchHelper.START | ItemTouchHelper.END : 0;
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, swipe);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder origem, @NonNull RecyclerView.ViewHolder destino) {
        adapter.onItemMove(origem.getBindingAdapterPosition(), destino.getBindingAdapterPosition());
        // Returning true tells the helper the move was applied, so it keeps the dragged view in
        // its new slot.
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        adapter.onItemDismiss(viewHolder.getBindingAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // Fires when a drag or a swipe starts; the idle call that comes when the gesture ends is
        // skipped, because clearView reports the end.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && onTouchCallback != null) onTouchCallback.callback(MotionEvent.ACTION_DOWN);
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Runs after a swipe as well as after a drag, once the helper has finished the gesture.
        adapter.onItemArrastado();
        if (onTouchCallback != null) onTouchCallback.callback(MotionEvent.ACTION_UP);
    }
}
