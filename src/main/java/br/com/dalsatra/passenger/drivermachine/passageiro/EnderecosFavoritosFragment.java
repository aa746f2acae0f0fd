/*
 * Lists the passenger's favourite addresses as stored in ClienteHistoricoObj. onCreateView creates
 * the adapter and fills it through atualizarLista. Later calls to atualizarLista reload the
 * favourites from the store and replace the rows. Taps go to the two callbacks from setCallbacks,
 * which must be set before the user can press back or pick a row.
 */
package br.com.dalsatra.passenger.drivermachine.passageiro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import br.com.dalsatra.passenger.drivermachine.R;
import br.com.dalsatra.passenger.drivermachine.obj.json.ListaEnderecosObj;
import br.com.dalsatra.passenger.drivermachine.obj.shared.ClienteHistoricoObj;
import br.com.dalsatra.passenger.drivermachine.obj.telas.DadosEnderecoObj;
import br.com.dalsatra.passenger.drivermachine.passageiro.adapter.ListaGenericaAdapter;
import br.com.dalsatra.passenger.drivermachine.util.IBasicCallback;
import br.com.dalsatra.passenger.drivermachine.util.ISimpleCallback;

import java.util.ArrayList;
import java.util.List;

/** Every favourite of the passenger; picking one hands it to the screen. */
public class EnderecosFavoritosFragment extends Fragment {
    private IBasicCallback onVoltar;
    private ISimpleCallback<DadosEnderecoObj> onEnderecoSelecionado;
    private ListaGenericaAdapter adapter;

    public static EnderecosFavoritosFragment newInstance() {
        return new EnderecosFavoritosFragment();
    }

    public void setCallbacks(IBasicCallback onVoltar, ISimpleCallback<DadosEnderecoObj> onEnderecoSelecionado) {
        this.onVoltar = onVoltar;
        this.onEnderecoSelecionado = onEnderecoSelecionado;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_enderecos_favoritos, container, false);
        // onVoltar is read when the tap happens, so setCallbacks may run after this line as long
        // as it runs before the first tap.
        view.findViewById(R.id.btnVoltarFavoritos).setOnClickListener(v -> onVoltar.callback());
        adapter = new ListaGenericaAdapter(requireContext(), null);
        ((RecyclerView) view.findViewById(R.id.recyclerFavoritos)).setAdapter(adapter);
        atualizarLista();
        return view;
    }

    /** Reloads the favourites kept on the device (the view, once made, fills itself). */
    public void atualizarLista() {
        // Before onCreateView there is no adapter to fill; the view fills itself when it is
        // created.
        if (adapter == null) return;
        List<ListaGenericaAdapter.ItemGenericoView> itens = new ArrayList<>();
        int cor = ContextCompat.getColor(requireContext(), R.color.cinza_medio_escuro);
        // getFavoritos returns an empty array when none are stored, so the list then shows no
        // rows.
        for (ListaEnderecosObj.EnderecoJson favorito : ClienteHistoricoObj.getInstance(requireContext()).getFavoritos()) {
            DadosEnderecoObj dadosEnderecoObj = new DadosEnderecoObj();
            dadosEnderecoObj.preencherFromEnderecoJson(favorito);
            // Each row's click captures its own dadosEnderecoObj, so picking a row hands that
            // exact favourite to onEnderecoSelecionado.
            itens.add(new ListaGenericaAdapter.ItemGenericoView(dadosEnderecoObj.getPrimeiraLinha(), dadosEnderecoObj.getSegundaLinha(),
                    R.drawable.ic_favoritado, null, cor, null, v -> onEnderecoSelecionado.callback(dadosEnderecoObj), null));
        }
        // The rows are replaced as a whole rather than merged, and the notify below redraws the
        // entire list.
        adapter.setItensList(itens);
        adapter.notifyDataSetChanged();
    }
}
