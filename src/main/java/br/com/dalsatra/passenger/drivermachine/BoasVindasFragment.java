/*
 * Shows the first-run welcome layout as a dialog fragment and reports a tap on its start button to
 * whoever set the callback, passing null for both arguments.
 */
package br.com.dalsatra.passenger.drivermachine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import br.com.dalsatra.passenger.drivermachine.servico.core.ICallback;

/** Welcome screen of the first run; its button hands over to the e-mail step through the callback. */
public class BoasVindasFragment extends DialogFragment {

    private ICallback callback;

    public static BoasVindasFragment newInstance() {
        return new BoasVindasFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_boas_vindas, container, false);
        // setCallback must have been called before the button is tapped, because the click calls
        // the callback without a null check.
        view.findViewById(R.id.btnComecar).setOnClickListener(v -> callback.callback(null, null));
        return view;
    }

    public void setCallback(ICallback callback) {
        this.callback = callback;
    }
}
