/*
 * Resolves one position to an address and lets the passenger confirm it. The position comes from
 * the address passed in the Intent, or else from the location retriever's last GPS data. With
 * neither, the screen shows an unavailable message and stops without geocoding. Otherwise the
 * asynchronous geocoding callback stores the result in enderecoEncontrado and enables confirm only
 * when a short display name came back. The confirm click copies that address into the shared
 * search instance and returns RESULT_OK.
 */
package br.com.dalsatra.passenger.drivermachine.passageiro;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import br.com.dalsatra.passenger.drivermachine.BaseFragmentActivity;
import br.com.dalsatra.passenger.drivermachine.R;
import br.com.dalsatra.passenger.drivermachine.gps.GPSDataObj;
import br.com.dalsatra.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.dalsatra.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.dalsatra.passenger.drivermachine.util.LocationGooglePlayRetriever;
import br.com.dalsatra.passenger.drivermachine.util.Util;

import com.google.android.gms.maps.model.LatLng;

/**
 * STAND-IN for the map picker (no map can be had here): shows the address found by reverse
 * geocoding at the given address's position (extra Intent.EXTRA_INTENT), or else at the device's.
 * Confirming puts it into EnderecoObj.getInstanceSearch() and returns RESULT_OK.
 */
public class LocalizacaoAtualActivity extends BaseFragmentActivity {
    private TextView txtEndereco;
    private Button btnConfirmar;
    /**
     * Null until a lookup finds a named address, and reset to null when a lookup finds nothing, at
     * the same time as the confirm button is disabled.
     */
    private EnderecoObj enderecoEncontrado;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_localizacao_atual);
        ((TextView) findViewById(R.id.layModalTitle)).setText(R.string.escolher_no_mapa);
        findViewById(R.id.layVoltarModalBtn).setOnClickListener(v -> onBackPressed());
        txtEndereco = findViewById(R.id.txtEndereco);
        btnConfirmar = findViewById(R.id.btnConfirmar);
        btnConfirmar.setOnClickListener(v -> {
            EnderecoObj.getInstanceSearch().copyDataFrom(enderecoEncontrado);
            setResult(RESULT_OK);
            finish();
        });

        LocationGooglePlayRetriever retriever = LocationGooglePlayRetriever.getInstance(this);
        // The extra is read as a Serializable and cast. An address with no LatLng falls through to
        // the GPS position, just like a missing extra.
        EnderecoObj informado = (EnderecoObj) getIntent().getSerializableExtra(Intent.EXTRA_INTENT);
        LatLng posicao = informado != null ? informado.getLatLng() : null;
        if (posicao == null) {
            GPSDataObj gps = retriever.getGPSData();
            if (gps != null) posicao = gps.getLatLng();
        }
        if (posicao == null) {
            txtEndereco.setText(R.string.localizacaoIndisponivel);
            return;
        }
        txtEndereco.setText(R.string.loading);
        // Type 1 when the shared search instance is an origin, 2 for any other type; the retriever
        // receives the number as is.
        int tipo = EnderecoObj.TIPO_ORIGEM.equals(EnderecoObj.getInstanceSearch().getTipoEndereco()) ? 1 : 2;
        retriever.getEndereco(this, posicao.latitude, posicao.longitude, ClienteSetupObj.carregar(this).getUsar_geocode_nativo_gps(), tipo, enderecoObj -> {
            // A result counts only when it has a non-empty short name. For example, a non-null
            // address with an empty short name still shows the not-found text and disables
            // confirm.
            boolean achou = enderecoObj != null && !Util.ehVazio(enderecoObj.getDisplayNameResumido());
            enderecoEncontrado = achou ? enderecoObj : null;
            txtEndereco.setText(achou ? enderecoObj.getDisplayNameResumido() : getString(R.string.enderecoNaoEncontrado));
            btnConfirmar.setEnabled(achou);
        });
    }
}
