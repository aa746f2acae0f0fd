/*
 * Spinner adapter over a list of brand names. It uses the platform's stock spinner layouts and, in
 * the open dropdown, checks the row at the stored selected position.
 */
package br.com.dalsatra.passenger.drivermachine.passageiro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Checkable;

import java.util.List;

/** Voucher brand dropdown; the selected brand is checked in the open list. */
public class BandeiraAdapter extends ArrayAdapter<String> {
    /**
     * Starts at 0, so the first row is checked until the setter is called. The setter sends no
     * refresh, so rows already shown keep their old mark.
     */
    private int selectedItemPosition;

    public BandeiraAdapter(Context context, List<String> bandeiras) {
        super(context, android.R.layout.simple_spinner_item, bandeiras);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    public void setSelectedItemPosition(int selectedItemPosition) {
        this.selectedItemPosition = selectedItemPosition;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = super.getDropDownView(position, convertView, parent);
        // Only a row view that implements Checkable gets the mark. The stock dropdown item is a
        // checked text view, so it qualifies.
        if (view instanceof Checkable) {
            ((Checkable) view).setChecked(position == selectedItemPosition);
        }
        return view;
    }
}
