/*
 * Wraps LinearLayoutManager so scrolling on each axis can be switched off at run time. Each setter
 * stores a flag, and the layout manager reads it whenever RecyclerView asks whether it may scroll.
 */
package br.com.dalsatra.passenger.drivermachine.passageiro.ui;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/** Vertical list whose scrolling can be switched off per axis. */
public class ScrollTravavelLayoutManager extends LinearLayoutManager {
    private boolean scrollAtivoX = true, scrollAtivoY = true;

    public ScrollTravavelLayoutManager(Context context) {
        super(context);
    }

    public void setScrollAtivoX(boolean scrollAtivoX) {
        this.scrollAtivoX = scrollAtivoX;
    }

    public void setScrollAtivoY(boolean scrollAtivoY) {
        this.scrollAtivoY = scrollAtivoY;
    }

    @Override
    public boolean canScrollHorizontally() {
        // The flag can only narrow what LinearLayoutManager allows, so a vertical list still
        // reports false here even when scrollAtivoX is true.
        return scrollAtivoX && super.canScrollHorizontally();
    }

    @Override
    public boolean canScrollVertically() {
        return scrollAtivoY && super.canScrollVertically();
    }
}
