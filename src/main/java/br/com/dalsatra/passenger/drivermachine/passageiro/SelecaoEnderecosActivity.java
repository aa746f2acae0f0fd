/*
 * Lets the passenger fill in the trip's origin, stops and final destination in a list of address
 * inputs that can be reordered by drag. It then saves the trip setup and either opens the category
 * estimates screen or, when reopened from it, just closes. The rows shown by EnderecoInputAdapter
 * mirror NovaSolicitacaoSetupObj: row 0 is the origin, and row i (i ≥ 1) is entry i-1 of the stops
 * list, whose last entry is the destination. Focus and text callbacks from the adapter track the
 * focused row and switch between an initial suggestions list and a debounced autocomplete list. A
 * picked suggestion is resolved asynchronously into an EnderecoObj and written back through
 * configurarEnderecoObj.
 */
package br.com.dalsatra.passenger.drivermachine.passageiro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import br.com.dalsatra.passenger.drivermachine.BaseFragmentActivity;
import br.com.dalsatra.passenger.drivermachine.OnStartDragListener;
import br.com.dalsatra.passenger.drivermachine.R;
import br.com.dalsatra.passenger.drivermachine.SimpleItemTouchHelperCallback;
import br.com.dalsatra.passenger.drivermachine.mapa.ICallbackAddress;
import br.com.dalsatra.passenger.drivermachine.obj.json.ListaEnderecosObj;
import br.com.dalsatra.passenger.drivermachine.obj.rota.json.LatLongObj;
import br.com.dalsatra.passenger.drivermachine.obj.shared.ClienteHistoricoObj;
import br.com.dalsatra.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.dalsatra.passenger.drivermachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.dalsatra.passenger.drivermachine.obj.telas.DadosEnderecoObj;
import br.com.dalsatra.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.dalsatra.passenger.drivermachine.passageiro.adapter.EnderecoInputAdapter;
import br.com.dalsatra.passenger.drivermachine.passageiro.adapter.ListaGenericaAdapter;
import br.com.dalsatra.passenger.drivermachine.passageiro.ui.ScrollTravavelLayoutManager;
import br.com.dalsatra.passenger.drivermachine.util.CrashUtil;
import br.com.dalsatra.passenger.drivermachine.util.EnderecoUtil;
import br.com.dalsatra.passenger.drivermachine.util.IBasicCallback;
import br.com.dalsatra.passenger.drivermachine.util.IDoubleCallback;
import br.com.dalsatra.passenger.drivermachine.util.ISimpleCallback;
import br.com.dalsatra.passenger.drivermachine.util.LocationGooglePlayRetriever;
import br.com.dalsatra.passenger.drivermachine.util.ManagerUtil;
import br.com.dalsatra.passenger.drivermachine.util.ModalBottomSheet;
import br.com.dalsatra.passenger.drivermachine.util.Util;
import br.com.util.google.PlaceAutocompleteAdapter;
import br.com.util.google.PlacesAutocompleteRequest;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/**
 * Screen that owns the trip being edited and keeps two parallel structures in step:
 * enderecoInputAdapter's row list and novaSetupObj's origin plus stops list. Every edit path here
 * (add, remove, drag, select) updates both, so that the row count stays one more than the number
 * of stops.
 */
public class SelecaoEnderecosActivity extends BaseFragmentActivity {

    /**
     * Client settings loaded once in onCreate. They are read for whether a destination is required
     * and for which geocoding mode to pass to LocationGooglePlayRetriever for typed and GPS
     * lookups.
     */
    private ClienteSetupObj clienteSetupObj;
    /**
     * Trip under construction. Origin and stops are changed in place by the callbacks below, but
     * the object is persisted with salvar only after validarEnderecosEAvancar accepts every
     * address.
     */
    private NovaSolicitacaoSetupObj novaSetupObj;

    /**
     * Registered in onCreate. The picked address is not read from the result Intent; the callback
     * clones it from the shared EnderecoObj.getInstanceSearch() instance.
     */
    private ActivityResultLauncher<Intent> localizacaoAtualResultLauncher;

    /**
     * Limit on the stops list, destination included. onBtnAcaoClickCallback compares with ==, so
     * with origin, three stops and a destination the list holds 4 entries and another add is
     * refused.
     */
    public static int QUANTIDADE_MAXIMA_DESTINOS = 4;

    /**
     * Key of a boolean extra read in onCreate. When the extra is true, advancing or choosing "não
     * informar destino" calls finish instead of starting EstimativasCategoriasActivity.
     */
    public static String INTENT_REABERTA_FROM_TELA_CATEGORIAS;
    /**
     * Copy of that extra, defaulting to false when it is absent.
     */
    private boolean reabertaFromTelaCategorias;

    /**
     * Typed text shorter than this (0 to 3 characters) shows the initial suggestions; 4 or more
     * schedules an autocomplete request.
     */
    private static final int QTD_MIN_CARACTERES_AUTOCOMPLETE = 4;
    /**
     * Caps both the favourites block and the recent-addresses block of the initial suggestions
     * list at two entries each.
     */
    private static final int QTD_MAX_SUGESTOES_TIPO = 2;
    /**
     * Milliseconds used for the favourites overlay fades and for the click lock held after a
     * dragged row is released.
     */
    private static final int DURACAO_ANIMACAO = 200;

    /**
     * Error line shown when an autocomplete request returns nothing; hidden whenever either list
     * is rebuilt or cleared.
     */
    private TextView txtErro;

    /**
     * Points to the setup's own origin object. updateEnderecoOrigem fills it in place, so the
     * setup sees the filled data without another write.
     */
    private EnderecoObj enderecoOrigem;
    /**
     * Text of the last autocomplete call. A repeat with the same text reuses listaAutocomplete,
     * and a response whose text no longer matches is dropped.
     */
    private String ultimoEnderecoAutocomplete;
    /**
     * Pending debounced autocomplete. Each keystroke replaces it, and limparListaAutocomplete
     * cancels it.
     */
    private Runnable exibirAutocompleteRunnable;

    /**
     * Adapter position of the focused address row, or -1 after that row loses focus. Every
     * selection writes into this slot, so it must point at a valid row when a suggestion is
     * picked.
     */
    private int indexInputComFoco;
    /**
     * animandoLista blocks favourite and action clicks while rows animate. alteracaoAutomatica is
     * raised before code changes a row, so the focus or text event the adapter fires next is not
     * treated as user input; the callback that sees it resets it.
     */
    private boolean animandoLista, alteracaoAutomatica;

    /**
     * Source labels sent with the suggestion-click analytics events, one per list the click came
     * from.
     */
    private static final String FONTE_AUTOCOMPLETE = "autocomplete";
    private static final String FONTE_FAVORITOS = "favoritos";
    private static final String FONTE_HISTORICO = "historico";
    private static final String FONTE_TELA_FAVORITOS = "tela_favoritos";
    /**
     * Analytics labels for the field kind: row 0 reports origem, and any other row reports
     * destino.
     */
    private static final String TIPO_ORIGEM = "origem";
    private static final String TIPO_DESTINO = "destino";

    /**
     * recyclerEnderecos holds the editable rows. The other two show either the initial suggestions
     * or the autocomplete results, and the code clears one before filling the other.
     */
    private RecyclerView recyclerOpcoesIniciais, recyclerAutocomplete, recyclerEnderecos;
    /**
     * Both are created lazily on first use. Null and empty are both treated as "not showing" by
     * the clear methods.
     */
    private ListaGenericaAdapter opcoesIniciaisAdapter, autocompleteAdapter;
    private EnderecoInputAdapter enderecoInputAdapter;
    /**
     * Spinner shown while a Places request is in flight.
     */
    private ConstraintLayout clProgressBar;
    private TextView txtModalTitle;
    private Button btnAvancar;
    /**
     * Favourites overlay, created on first open and reused after that.
     */
    private EnderecosFavoritosFragment enderecosFavoritosFragment;
    private FragmentContainerView fragmentContainerFavoritos;

    /**
     * Last predictions returned by PlacesAutocompleteRequest. preencherAutocomplete reads them,
     * including when the typed text repeats and no new request is made.
     */
    private ArrayList<PlaceAutocompleteAdapter.PlaceAutocomplete> listaAutocomplete;
    /**
     * Coordinates already placed in the current suggestion list. Recent addresses at an identical
     * LatLng are skipped so that the same place does not appear twice.
     */
    private ArrayList<LatLng> listLatLngSugestoes;

    /**
     * Built once in atualizarView. onStartDragListener uses it, because long-press dragging is
     * turned off.
     */
    private ItemTouchHelper touchHelper;

    /**
     * The six callbacks are handed to EnderecoInputAdapter when it is constructed, so they must be
     * assigned before the first atualizarView call.
     */
    private IDoubleCallback<Integer, Boolean> onFocusChangeCallback;
    private IDoubleCallback<View, Integer> afterTextChangedCallback;
    private ISimpleCallback<Integer> onBtnFavoritoClickCallback;
    private ISimpleCallback<Integer> onBtnAcaoClickCallback;
    private IBasicCallback onItemArrastadoCallback;
    private OnStartDragListener onStartDragListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates the layout that provides every view looked up below.
        setContentView(R.layout.activity_selecao_enderecos);
        ManagerUtil.setStatusBarTransparente(this, false);
        // ADJUST_RESIZE shrinks the window when the keyboard opens, so the suggestion lists below
        // the inputs stay reachable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // A missing extra yields false, which means normal forward navigation.
        reabertaFromTelaCategorias = getIntent().getBooleanExtra(INTENT_REABERTA_FROM_TELA_CATEGORIAS, false);
        clienteSetupObj = ClienteSetupObj.carregar(this);
        novaSetupObj = NovaSolicitacaoSetupObj.carregar(this);

        txtModalTitle = findViewById(R.id.layModalTitle);
        txtModalTitle.setText(R.string.selecionarEndereco);
        // getDimension already returns pixels, so the size is applied with COMPLEX_UNIT_PX to
        // avoid scaling it twice.
        txtModalTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.categorias_title_size));
        txtErro = findViewById(R.id.txtErro);
        ImageButton layVoltarModalBtn = findViewById(R.id.layVoltarModalBtn);
        // The header back button goes through onBackPressed, so it also closes the favourites
        // overlay first when the overlay is open.
        layVoltarModalBtn.setOnClickListener(v -> onBackPressed());
        btnAvancar = findViewById(R.id.btnAvancar);
        // The button is hidden while a suggestion list is shown and reappears when the lists are
        // cleared with liberarAvancar.
        btnAvancar.setOnClickListener(view -> validarEnderecosEAvancar());

        clProgressBar = findViewById(R.id.clProgressBar);
        ConstraintLayout rootView = findViewById(R.id.clRoot);
        fragmentContainerFavoritos = findViewById(R.id.fragmentContainerFavoritos);

        recyclerEnderecos = findViewById(R.id.recyclerEnderecos);
        recyclerEnderecos.setNestedScrollingEnabled(false);
        // The address rows get this custom layout manager with both setScrollAtivo flags off, and
        // nested scrolling is disabled on all three lists.
        ScrollTravavelLayoutManager layoutManager = new ScrollTravavelLayoutManager(this);
        layoutManager.setScrollAtivoY(false);
        layoutManager.setScrollAtivoX(false);
        recyclerEnderecos.setLayoutManager(layoutManager);
        recyclerOpcoesIniciais = findViewById(R.id.recyclerOpcoesIniciais);
        recyclerOpcoesIniciais.setNestedScrollingEnabled(false);
        recyclerAutocomplete = findViewById(R.id.recyclerAutocomplete);
        recyclerAutocomplete.setNestedScrollingEnabled(false);

        // Pushes the header below the status bar. Its top margin becomes the status bar height
        // plus dimen_4dp; for example, a 72 px inset and a 12 px dimension give 84 px. The
        // favourites overlay is padded by the inset alone.
        ViewCompat.setOnApplyWindowInsetsListener(rootView, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                int distanciaDoTopo = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
                RelativeLayout layHeader = findViewById(R.id.layHeader);
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) layHeader.getLayoutParams();
                params.topMargin = distanciaDoTopo + (int) getResources().getDimension(R.dimen.dimen_4dp);
                fragmentContainerFavoritos.setPadding(0, distanciaDoTopo, 0, 0);
                // Returning CONSUMED stops the insets from being passed on to child views, so they
                // are applied only here.
                return WindowInsetsCompat.CONSUMED;
            }
        });

        // Focus gained on a valid row records it, retitles the screen and, unless a code change
        // caused the event, shows suggestions when that row has no resolved address. Four or more
        // characters trigger autocomplete, and anything shorter shows the initial list. A row that
        // already holds an address shows no list.
        onFocusChangeCallback = (inputEnderecoPosition, hasFocus) -> {
            if (inputEnderecoPosition >= 0 && inputEnderecoPosition < enderecoInputAdapter.getEnderecosList().size()) {
                if (hasFocus) {
                    indexInputComFoco = inputEnderecoPosition;
                    String texto = getString(R.string.selecionar) +" %s";
                    // Chooses the title suffix by position. With three rows, row 0 gives partida,
                    // row 1 parada and row 2 destino.
                    String sufixo = inputEnderecoPosition == 0 ? getString(R.string.enderecopartidaCAP) : inputEnderecoPosition == enderecoInputAdapter.getEnderecosList().size()-1 ? getString(R.string.destino) : getString(R.string.parada);
                    texto = String.format(texto, sufixo.toLowerCase());
                    txtModalTitle.setText(texto);
                    if (!alteracaoAutomatica) {
                        String enderecoStr = enderecoInputAdapter.getEnderecosList().get(inputEnderecoPosition).getEnderecoStr();
                        if (EnderecoUtil.ehVazio(enderecoInputAdapter.getEnderecosList().get(inputEnderecoPosition).getEnderecoObj())) {
                            if (!Util.ehVazio(enderecoStr) && enderecoStr.length() >= QTD_MIN_CARACTERES_AUTOCOMPLETE) {
                                exibirListaAutocomplete(enderecoStr, inputEnderecoPosition == 0);
                            } else {
                                exibirListaSugestoesIniciais(inputEnderecoPosition == 0);
                            }
                        }
                    } else {
                        // The code-triggered focus event is consumed here, so the next real focus
                        // event runs the suggestion logic again.
                        alteracaoAutomatica = false;
                    }
                } else {
                    // Verifica se o input que perdeu o foco é o mesmo que ganhou o foco anteriormente
                    if (indexInputComFoco == inputEnderecoPosition) {
                        // Passing true lets Avançar reappear once both lists are empty.
                        limparListaSugestoesIniciais(true);
                        limparListaAutocomplete(true);
                        indexInputComFoco = -1;
                        // Titulo modal
                        txtModalTitle.setText(R.string.selecionarEndereco);
                    }
                }
            }
        };

        // Stores typed text in the row model and, for user typing, schedules suggestions. The
        // event is ignored unless it comes from the focused row.
        afterTextChangedCallback = (view, inputEnderecoPosition) -> {
            // Verifica se o indexInputComFoco foi definido pelo onFocusChangeCallback
            if (!alteracaoAutomatica && indexInputComFoco == -1) indexInputComFoco = inputEnderecoPosition;
            if (inputEnderecoPosition >= 0 && inputEnderecoPosition < enderecoInputAdapter.getEnderecosList().size() && indexInputComFoco == inputEnderecoPosition) {
                EditText editText = (EditText) view;
                // Keeping the text in the row model lets a later rebind, such as after
                // notifyDataSetChanged, restore what was typed.
                enderecoInputAdapter.getEnderecosList().get(inputEnderecoPosition).setEnderecoStr(editText.getText().toString());
                // Text set by code, such as the display name of a just-picked address, closes both
                // lists instead of starting a search.
                if (alteracaoAutomatica) {
                    limparListaSugestoesIniciais(true);
                    limparListaAutocomplete(true);
                } else {
                    if (editText.getText().length() >= QTD_MIN_CARACTERES_AUTOCOMPLETE) {
                        // Debounce: each keystroke cancels the pending run and posts a new one
                        // after AUTOCOMPLETE_REQUEST_DELAY, so only a pause in typing sends a
                        // request. The runnable checks focus again because the user may have moved
                        // to another row in the meantime.
                        handler.removeCallbacks(exibirAutocompleteRunnable);
                        exibirAutocompleteRunnable = () -> {
                            if (indexInputComFoco == inputEnderecoPosition) exibirListaAutocomplete(editText.getText().toString(), inputEnderecoPosition == 0);
                        };
                        handler.postDelayed(exibirAutocompleteRunnable, PlacesAutocompleteRequest.AUTOCOMPLETE_REQUEST_DELAY);
                    } else {
                        // Short text shows the initial list again, which also cancels any pending
                        // autocomplete through limparListaAutocomplete.
                        exibirListaSugestoesIniciais(inputEnderecoPosition == 0);
                    }
                    // Editing the text invalidates any resolved address: the focused slot in both
                    // the rows and the setup gets an empty EnderecoObj, with the typed text left
                    // as is. Validation then fails until a suggestion is chosen.
                    recyclerEnderecos.post(() -> {
                        configurarEnderecoObj(new EnderecoObj(), false);
                    });
                }
                // Reset after a handled event so that only one event per code change is skipped.
                alteracaoAutomatica = false;
            }
        };

        // Toggles the favourite state of the row's resolved address. An address with no data
        // cannot be favourited and shows a notice instead.
        onBtnFavoritoClickCallback = inputEnderecoPosition -> {
            if (animandoLista || inputEnderecoPosition < 0 || inputEnderecoPosition >= enderecoInputAdapter.getEnderecosList().size()) return;
            EnderecoObj enderecoObj = enderecoInputAdapter.getEnderecosList().get(inputEnderecoPosition).getEnderecoObj();
            if (EnderecoUtil.isFavorito(this, enderecoObj)) {
                EnderecoUtil.excluirEnderecoFavorito(this, enderecoObj, sucesso -> {
                    if (sucesso) {
                        // The flag is raised before the full rebind so the focus and text events
                        // it triggers do not open suggestion lists.
                        alteracaoAutomatica = true;
                        enderecoInputAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                if (!EnderecoUtil.ehVazio(enderecoObj)) {
                    EnderecoUtil.favoritarEndereco(this, enderecoObj, sucesso -> {
                        if (sucesso) {
                            alteracaoAutomatica = true;
                            enderecoInputAdapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    ModalBottomSheet.show(this, getString(R.string.aviso), getString(R.string.naoFoiPossivelFavoritar));
                }
            }
        };

        // The action button on the last row adds a stop; on a row before the last it removes that
        // row's stop. Clicks are ignored while a row animation runs or when the position is out of
        // range.
        onBtnAcaoClickCallback = inputEnderecoPosition -> {
            if (animandoLista || inputEnderecoPosition < 0 || inputEnderecoPosition >= enderecoInputAdapter.getEnderecosList().size()) return;
            // The work is posted to handler, so it runs after the current click dispatch returns.
            handler.post(() -> {
                if (inputEnderecoPosition == enderecoInputAdapter.getEnderecosList().size() - 1) {
                    // É preciso adicionar uma parada
                    // Verifica a quantidade máxima de paradas
                    if (novaSetupObj.getListaParadas().size() == QUANTIDADE_MAXIMA_DESTINOS) {
                        String msg = getString(R.string.limiteDestinosAtingido, QUANTIDADE_MAXIMA_DESTINOS);
                        ModalBottomSheet.show(this, getString(R.string.aviso), msg);
                    } else {
                        // Transforma o último item em uma parada
                        enderecoInputAdapter.getEnderecosList().get(inputEnderecoPosition).getEnderecoObj().setTipoEnderecoParada();
                        alteracaoAutomatica = true;
                        enderecoInputAdapter.notifyItemChanged(inputEnderecoPosition);
                        // Cria o endereço do novo destino
                        EnderecoObj destinoObj = new EnderecoObj();
                        destinoObj.setTipoEnderecoDestino();
                        // Atualiza o setup obj
                        novaSetupObj.addParada(this, destinoObj);
                        // Cria e insere o view criado na lista
                        EnderecoInputAdapter.EnderecoInputView enderecoInputView = new EnderecoInputAdapter.EnderecoInputView(destinoObj,"");
                        enderecoInputAdapter.getEnderecosList().add(enderecoInputView);
                        enderecoInputAdapter.notifyItemInserted(inputEnderecoPosition+1);
                        // Row 0 is rebound as well when the list grows from two rows to three.
                        if (inputEnderecoPosition == 1) {
                            enderecoInputAdapter.notifyItemChanged(0);
                        }
                    }
                } else if (inputEnderecoPosition < enderecoInputAdapter.getEnderecosList().size() - 1) {
                    // É preciso excluir a parada
                    // Atualiza o setup obj
                    novaSetupObj.getListaParadas().remove(inputEnderecoPosition-1);
                    deleteItem(inputEnderecoPosition);
                    alteracaoAutomatica = true;
                }
            });
        };

        // Runs after a drag reorders the rows. Types are reassigned by position (first row origin,
        // last row destination, others stops), and each address is written back to its slot in the
        // setup. Dragging the destination of a three-row list to row 1 makes it a stop and the old
        // stop the destination.
        onItemArrastadoCallback = () -> {
            alteracaoAutomatica = true;
            ArrayList<EnderecoInputAdapter.EnderecoInputView> enderecoInputViewList = enderecoInputAdapter.getEnderecosList();
            for (int index = 0; index < enderecoInputViewList.size(); index ++) {
                if (index == 0) {
                    enderecoInputViewList.get(index).getEnderecoObj().setTipoEnderecoOrigem();
                    novaSetupObj.setEnderecoOrigem(enderecoInputViewList.get(index).getEnderecoObj());
                } else if (index == enderecoInputViewList.size() - 1) {
                    enderecoInputViewList.get(index).getEnderecoObj().setTipoEnderecoDestino();
                    // set(index-1) is valid because a drag only reorders rows, so the stops list
                    // keeps its size.
                    novaSetupObj.getListaParadas().set(index-1, enderecoInputViewList.get(index).getEnderecoObj());
                } else {
                    enderecoInputViewList.get(index).getEnderecoObj().setTipoEnderecoParada();
                    novaSetupObj.getListaParadas().set(index-1, enderecoInputViewList.get(index).getEnderecoObj());
                }
            }
        };

        // Drags start only from this callback, which the adapter triggers from its own handle. The
        // flag absorbs the focus changes that moving rows causes.
        onStartDragListener = viewHolder -> {
            alteracaoAutomatica = true;
            if (touchHelper != null) touchHelper.startDrag(viewHolder);
        };

        localizacaoAtualResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    // The shared search instance is cloned so that later map searches, which reuse
                    // it, cannot change the stored address.
                    EnderecoObj enderecoObj = EnderecoObj.getInstanceSearch().clone();
                    // Written into the focused slot. indexInputComFoco must still point at the row
                    // that opened the map.
                    configurarEnderecoObj(enderecoObj, true);
                    limparListaSugestoesIniciais(true);
                }
            }
        });

        // Builds the rows from the loaded setup and fills in the origin address if it is missing.
        atualizarView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate as well, so the first start builds the rows twice; this second pass
        // reuses the adapter through its setEnderecosList branch. Returning to the screen shows
        // any changes made to the setup elsewhere.
        atualizarView();
    }

    @Override
    public void onBackPressed() {
        // Back first closes the favourites overlay; only when it is hidden does it leave the
        // screen.
        if (fragmentContainerFavoritos.getVisibility() == View.VISIBLE) {
            ocultarFavoritosFragment();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Rebuilds the row list from the setup, with the origin first and then every stop, and creates
     * the adapter and drag helper on the first call only.
     */
    private void atualizarView() {
        ArrayList<EnderecoInputAdapter.EnderecoInputView> enderecoInputViewList = new ArrayList<>();
        // Origem
        EnderecoObj origemObj = novaSetupObj.getEnderecoOrigem();
        // Row 0 is added only when the setup has an origin.
        if (origemObj != null) {
            EnderecoInputAdapter.EnderecoInputView enderecoInputView = new EnderecoInputAdapter.EnderecoInputView(origemObj, origemObj.getDisplayNameResumido());
            enderecoInputViewList.add(enderecoInputView);
        }
        if (!Util.ehVazio(novaSetupObj.getListaParadas())) {
            for (EnderecoObj enderecoObj: novaSetupObj.getListaParadas()) {
                EnderecoInputAdapter.EnderecoInputView enderecoInputView = new EnderecoInputAdapter.EnderecoInputView(enderecoObj, enderecoObj.getDisplayNameResumido());
                enderecoInputViewList.add(enderecoInputView);
            }
        } else {
            EnderecoObj enderecoObj = new EnderecoObj();
            enderecoObj.setTipoEnderecoDestino();
            novaSetupObj.addParada(this, enderecoObj);
            EnderecoInputAdapter.EnderecoInputView enderecoInputView = new EnderecoInputAdapter.EnderecoInputView(enderecoObj, "");
            enderecoInputViewList.add(enderecoInputView);
        }
        if (enderecoInputAdapter == null) {
            enderecoInputAdapter = new EnderecoInputAdapter(this,
                    enderecoInputViewList,
                    onFocusChangeCallback,
                    afterTextChangedCallback,
                    onBtnFavoritoClickCallback,
                    onBtnAcaoClickCallback,
                    onItemArrastadoCallback,
                    onStartDragListener);
            // Create an ItemTouchHelper and attach it to the RecyclerView
            SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback(enderecoInputAdapter);
            // Swipe and long-press drag are both off, so rows move only when onStartDragListener
            // starts a drag.
            callback.setAllowSwipe(false);
            callback.setAllowLongPressDrag(false);
            callback.setOnTouchCallback(touchAction -> {
                // When a row is let go, other row actions are blocked for DURACAO_ANIMACAO (200 ms).
                // Then the rows are redrawn so the numbering shown matches the new order.
                if (touchAction == MotionEvent.ACTION_UP) {
                    // While this flag is set, favourite and action clicks return early, so the
                    // release animation cannot overlap a row change.
                    animandoLista = true;
                    // Atrasa a ação por conta da animação
                    handler.postDelayed(() -> {
                        // Atualiza o adapter para renumerar os endereços
                        enderecoInputAdapter.notifyDataSetChanged();
                        animandoLista = false;
                    }, DURACAO_ANIMACAO);
                }
            });
            // Attached once; later calls keep this helper and only swap the list.
            touchHelper = new ItemTouchHelper(callback);
            touchHelper.attachToRecyclerView(recyclerEnderecos);
        } else {
            enderecoInputAdapter.setEnderecosList(enderecoInputViewList);
            enderecoInputAdapter.notifyDataSetChanged();
        }
        // Runs on every call, after which updateEnderecoOrigem resolves row 0's text, so it needs
        // row 0 to exist.
        recyclerEnderecos.setAdapter(enderecoInputAdapter);
        // Origem
        updateEnderecoOrigem();
    }

    /**
     * Changes a row's text and address together. The flag is raised because the rebind that
     * follows fires a text event for the new text, and that event must not start a search.
     */
    private void configurarEnderecoInput(EnderecoInputAdapter.EnderecoInputView enderecoInputView, EnderecoObj enderecoObj, String txt) {
        alteracaoAutomatica = true;
        enderecoInputView.setEnderecoStr(txt);
        enderecoInputView.setEnderecoObj(enderecoObj);
    }

    /**
     * Stores an address in the setup slot matching the focused row. With one stop and a
     * destination (stops size 2), focus 2 gives a destination, focus 1 a stop, and focus 3 is out
     * of range, so it is logged and nothing changes. atualizarInput also shows the address's short
     * name in the row; otherwise only the row's object is replaced.
     */
    private void configurarEnderecoObj(EnderecoObj enderecoObj, boolean atualizarInput) {
        if (indexInputComFoco == 0) {
            // Setando o tipo de endereço na Origem
            enderecoObj.setTipoEnderecoOrigem();
            novaSetupObj.setEnderecoOrigem(enderecoObj);
        } else if (indexInputComFoco > 0 && indexInputComFoco-1 < novaSetupObj.getListaParadas().size()) {
            // Setando o tipo de endereço na Parada/Destino
            // Se for o último setamos como destino
            if (indexInputComFoco == novaSetupObj.getListaParadas().size()) {
                enderecoObj.setTipoEnderecoDestino();
            } else enderecoObj.setTipoEnderecoParada();
            // Setando o endereço selecionado
            novaSetupObj.getListaParadas().set(indexInputComFoco-1, enderecoObj);
        } else {
            // Also covers focus -1, for example when a result arrives after the row has lost
            // focus.
            CrashUtil.logException(new Exception("Input com foco fora dos limites da lista de paradas: " +  indexInputComFoco + "/" + novaSetupObj.getListaParadas().size()));
            return;
        }
        // Atualiza o view do endereço input manipulado
        if (atualizarInput) {
            // The same focus index is valid here because the checks above keep it between 0 and
            // the stops count.
            EnderecoInputAdapter.EnderecoInputView enderecoInputView = enderecoInputAdapter.getEnderecosList().get(indexInputComFoco);
            configurarEnderecoInput(enderecoInputView, enderecoObj, enderecoObj.getDisplayNameResumido());
            enderecoInputAdapter.notifyItemChanged(indexInputComFoco);
        } else {
            // Atualiza apenas o endereco obj
            enderecoInputAdapter.getEnderecosList().get(indexInputComFoco).setEnderecoObj(enderecoObj);
        }
    }

    /**
     * Builds the "não informar destino" option. It clears the focused row, resets the stops to a
     * single empty destination and moves on without running validarEnderecosEAvancar.
     */
    private ListaGenericaAdapter.ItemGenericoView gerarEnderecoViewNaoInformar() {
        return new ListaGenericaAdapter.ItemGenericoView(getString(R.string.naoInformarDestino), null, R.drawable.ic_block_fill, null, ContextCompat.getColor(this, R.color.cinza_medio_escuro), null, v -> {
            configurarEnderecoInput(enderecoInputAdapter.getEnderecosList().get(indexInputComFoco), new EnderecoObj(), "");
            novaSetupObj.limparParadas(this);
            EnderecoObj enderecoObj = new EnderecoObj();
            enderecoObj.setTipoEnderecoDestino();
            novaSetupObj.addParada(this, enderecoObj);
            // Se a tela foi reaberta a partir da tela de categorias então apenas finalizamos a tela
            if (reabertaFromTelaCategorias) {
                finish();
            } else {
                startActivity(new Intent(this, EstimativasCategoriasActivity.class));
            }
        },null);
    }

    /**
     * Builds the "escolher no mapa" option, which opens LocalizacaoAtualActivity with the focused
     * row's address. The result comes back through localizacaoAtualResultLauncher.
     */
    private ListaGenericaAdapter.ItemGenericoView gerarEnderecoViewVerNoMapa() {
        return new ListaGenericaAdapter.ItemGenericoView(getString(R.string.escolher_no_mapa), null, R.drawable.ic_push_pin, null, ContextCompat.getColor(this, R.color.cinza_medio_escuro), null, v -> {
            // Firebase Analytics
            Util.logFAEvent(mFirebaseAnalytics,
                    getString(R.string.fa_localizacao),
                    getString(R.string.fa_reposicionamento, indexInputComFoco == 0 ? TIPO_ORIGEM : TIPO_DESTINO),
                    null,
                    null);
            // Configurando a intent
            Intent intent = new Intent(this, LocalizacaoAtualActivity.class);
            // Origem ou Destino/Paradas
            EnderecoObj enderecoObj = enderecoInputAdapter.getEnderecosList().get(indexInputComFoco).getEnderecoObj();
            // A row with no address gets a new one: row 0 becomes origin, an in-range row becomes
            // destination, and any other row becomes a stop.
            if (enderecoObj == null) {
                enderecoObj = new EnderecoObj();
                if (indexInputComFoco == 0) {
                    enderecoObj.setTipoEnderecoOrigem();
                } else if (indexInputComFoco > 0 && indexInputComFoco-1 < novaSetupObj.getListaParadas().size()) {
                    enderecoObj.setTipoEnderecoDestino();
                } else {
                    enderecoObj.setTipoEnderecoParada();
                }
            }
            // The shared search instance takes the address type before launch, because the result
            // callback reads the chosen address back from that same instance.
            EnderecoObj.getInstanceSearch().setTipoEndereco(enderecoObj.getTipoEndereco());
            intent.putExtra(Intent.EXTRA_INTENT, enderecoObj);
            localizacaoAtualResultLauncher.launch(intent);
        },null);
    }

    private void configurarBtnAvancar(boolean show) {
        // Posted to handler, so calls run in the order made and the last one decides visibility.
        handler.post(() -> btnAvancar.setVisibility(show ? View.VISIBLE : View.GONE));
    }

    /**
     * Linear scan using LatLng.equals, so only identical coordinates count as duplicates.
     */
    private boolean sugestaoContemLatLng(LatLng latLng) {
        if (!Util.ehVazio(listLatLngSugestoes)) {
            for (LatLng latLng1: listLatLngSugestoes) {
                if (latLng1.equals(latLng)) return true;
            }
        }
        return false;
    }

    /**
     * Fills the initial list in this order: spacer, up to two favourites, the "Meus favoritos"
     * entry, spacer, up to two recents, the optional "não informar destino" option, then "escolher
     * no mapa". Autocomplete and the Avançar button are hidden while it shows.
     */
    private void exibirListaSugestoesIniciais(boolean isOrigem) {
        if (opcoesIniciaisAdapter == null) {
            opcoesIniciaisAdapter = new ListaGenericaAdapter(this, null);
            recyclerOpcoesIniciais.setAdapter(opcoesIniciaisAdapter);
        }
        limparListaSugestoesIniciais(false);
        limparListaAutocomplete(false);
        configurarBtnAvancar(false);
        txtErro.setVisibility(View.GONE);
        // Reset so duplicate detection covers only this list.
        listLatLngSugestoes = new ArrayList<>();
        // Adicionando espaço vazio no início da lista
        opcoesIniciaisAdapter.getItensList().add(new ListaGenericaAdapter.ItemGenericoView(null, null, null, null, null, null, null,null));
        // Sugestões Favoritos
        int qtdItens = QTD_MAX_SUGESTOES_TIPO;
        ListaEnderecosObj.EnderecoJson[] favoritos;
        if (isOrigem) {
            // Both branches use the origin's coordinates. The origin field asks for nearby
            // favourites with no distance limit, and the other fields ask for desired addresses
            // with 0 as the last argument. getEnderecoOrigem must not be null here.
            LatLng currentLatLng = novaSetupObj.getEnderecoOrigem().getLatLng();
            favoritos = EnderecoUtil.getMeusEnderecosProximos(this, currentLatLng, Double.MAX_VALUE);
        } else {
            LatLng currentLatLng = novaSetupObj.getEnderecoOrigem().getLatLng();
            favoritos = EnderecoUtil.getMeusEnderecosDesejados(this, currentLatLng, 0);
        }
        if (!Util.ehVazio(favoritos)) {
            // Caps the loop at the number available; one favourite gives one iteration.
            if (favoritos.length < qtdItens) qtdItens = favoritos.length;
            for (int i = 0; i < qtdItens; i++) {
                ListaEnderecosObj.EnderecoJson enderecoFavorito = favoritos[i];
                DadosEnderecoObj dadosEnderecoObj = new DadosEnderecoObj();
                dadosEnderecoObj.setFavorito(true);
                dadosEnderecoObj.preencherFromEnderecoJson(enderecoFavorito);
                // Adiciona LatLng
                listLatLngSugestoes.add(new LatLng(enderecoFavorito.getLat(), enderecoFavorito.getLng()));
                // Configurando o listener onItemClick
                ListaGenericaAdapter.ItemGenericoView itemGenericoView = new ListaGenericaAdapter.ItemGenericoView(dadosEnderecoObj.getPrimeiraLinha(), dadosEnderecoObj.getSegundaLinha(), R.drawable.ic_favoritos, null, ContextCompat.getColor(this, R.color.cinza_medio_escuro), null, v -> {
                    Util.logFAEvent(mFirebaseAnalytics,
                            getString(R.string.fa_localizacao),
                            getString(R.string.fa_buscar_endereco_click, indexInputComFoco == 0 ? TIPO_ORIGEM : TIPO_DESTINO),
                            FONTE_FAVORITOS,
                            null);
                    onSugestaoSelecionada(dadosEnderecoObj);
                }, null);
                opcoesIniciaisAdapter.getItensList().add(itemGenericoView);
            }
        }
        // Adicionando item fixo Favoritos
        ListaGenericaAdapter.ItemGenericoView itemGenericoView = new ListaGenericaAdapter.ItemGenericoView(getString(R.string.meusFavoritos), null, R.drawable.ic_favoritos, R.drawable.ic_arrow_forward, ContextCompat.getColor(this, R.color.gray3), null, v -> exibirFavoritosFragment(), null);
        opcoesIniciaisAdapter.getItensList().add(itemGenericoView);
        // Sugestões endereços usados recentemente
        opcoesIniciaisAdapter.getItensList().add(new ListaGenericaAdapter.ItemGenericoView(null, null, null, null, null, null, null,null));
        // Skipped recents still use up the cap, because the loop bound is fixed before filtering.
        // With two recents where the first duplicates a favourite, only one recent is shown.
        qtdItens = QTD_MAX_SUGESTOES_TIPO;
        ClienteHistoricoObj historicoEnderecosObj = ClienteHistoricoObj.getInstance(this);
        ClienteHistoricoObj.HistoricoEndereco[] recentes;
        if (isOrigem) {
            recentes = historicoEnderecosObj.getHistoricoPartida();
        } else {
            recentes = historicoEnderecosObj.getHistoricoDesejado();
        }
        if (recentes!=null) {
            if (recentes.length < qtdItens) qtdItens = recentes.length;
            for (int i = 0; i < qtdItens; i++) {
                DadosEnderecoObj dadosEnderecoObj = new DadosEnderecoObj();
                dadosEnderecoObj.preencherFromHistoricoObj(recentes[i]);
                // Recents are skipped when their two text lines or their exact coordinates match
                // something already listed.
                if (opcoesIniciaisAdapter.contemItem(dadosEnderecoObj.getPrimeiraLinha(), dadosEnderecoObj.getSegundaLinha())) continue;
                if (sugestaoContemLatLng(new LatLng(recentes[i].getLat(), recentes[i].getLng()))) continue;
                dadosEnderecoObj.setRecente(true);
                dadosEnderecoObj.setFavorito(EnderecoUtil.isFavoritado(dadosEnderecoObj.getEnderecoCompleto(), this));
                // Adiciona LatLng
                listLatLngSugestoes.add(new LatLng(recentes[i].getLat(), recentes[i].getLng()));
                // Posição do item, usada ao alterar o ícone de favorito
                int idxItem = opcoesIniciaisAdapter.getItemCount();
                // Configurando os listeners onItemClick e onTailingClick
                ListaGenericaAdapter.ItemGenericoView itemGenericoViewRecentes = new ListaGenericaAdapter.ItemGenericoView(dadosEnderecoObj.getPrimeiraLinha(), dadosEnderecoObj.getSegundaLinha(), R.drawable.ic_recentes_24dp, !dadosEnderecoObj.isFavorito() ?  R.drawable.ic_favoritos : R.drawable.ic_favoritado, ContextCompat.getColor(this, R.color.cinza_medio_escuro), null, v -> {
                    Util.logFAEvent(mFirebaseAnalytics,
                            getString(R.string.fa_localizacao),
                            getString(R.string.fa_buscar_endereco_click, indexInputComFoco == 0 ? TIPO_ORIGEM : TIPO_DESTINO),
                            FONTE_HISTORICO,
                            null);
                    onSugestaoSelecionada(dadosEnderecoObj);
                }, v -> {
                    // Toggles the favourite state through onSugestaoFavoritada. When it succeeds,
                    // the icon is flipped and the address rows are rebound, since the same address
                    // may be shown there.
                    onSugestaoFavoritada(dadosEnderecoObj, sucesso -> {
                        if (sucesso) {
                            if (opcoesIniciaisAdapter == null) return;
                            // The list may have been cleared or rebuilt while the request was
                            // running; a position past its end is ignored.
                            if (opcoesIniciaisAdapter.getItemCount() <= idxItem) return;
                            // Atualiza o ícone de favorito do endereço
                            dadosEnderecoObj.setFavorito(!dadosEnderecoObj.isFavorito());
                            opcoesIniciaisAdapter.getItensList().get(idxItem).setTailingDrawable(dadosEnderecoObj.isFavorito() ? R.drawable.ic_favoritado : R.drawable.ic_favoritos);
                            // Atualiza os enderecoInputAdapter
                            alteracaoAutomatica = true;
                            enderecoInputAdapter.notifyDataSetChanged();
                        } else {
                            ModalBottomSheet.show(this, getString(R.string.aviso), getString(R.string.naoFoiPossivelFavoritar));
                        }
                    });
                });
                opcoesIniciaisAdapter.getItensList().add(itemGenericoViewRecentes);
            }
        }
        // Opção "Não informar destino"
        if (!clienteSetupObj.getExigir_endereco_desejado()) {
            if (indexInputComFoco == 1 && novaSetupObj.getListaParadas().size() == 1) opcoesIniciaisAdapter.getItensList().add(gerarEnderecoViewNaoInformar());
        }
        // Opção "Ver no mapa"
        opcoesIniciaisAdapter.getItensList().add(gerarEnderecoViewVerNoMapa());
        // Atualizando adapter
        opcoesIniciaisAdapter.notifyDataSetChanged();
    }

    /**
     * Empties the initial list. With liberarAvancar true, Avançar reappears only if the
     * autocomplete list is also empty.
     */
    private void limparListaSugestoesIniciais(boolean liberarAvancar) {
        if (opcoesIniciaisAdapter == null) return;
        opcoesIniciaisAdapter.setItensList(new ArrayList<>());
        opcoesIniciaisAdapter.notifyDataSetChanged();
        if (liberarAvancar) {
            if (autocompleteAdapter == null || autocompleteAdapter.getItemCount() == 0) configurarBtnAvancar(true);
        }
    }

    /**
     * Shows autocomplete for the typed text. A new Places request is made when the text changed
     * since the last call or no results are cached; otherwise the cached predictions are shown
     * again.
     */
    private void exibirListaAutocomplete(String enderecoStr, boolean isOrigem) {
        if (autocompleteAdapter == null) {
            autocompleteAdapter = new ListaGenericaAdapter(this, null);
            recyclerAutocomplete.setAdapter(autocompleteAdapter);
        }
        limparListaSugestoesIniciais(false);
        limparListaAutocomplete(false);
        // Raises the address rows by 10dp converted to pixels; at density 3 that is 30 px.
        // limparListaAutocomplete sets it back to 0.
        recyclerEnderecos.setElevation(10 * getResources().getDisplayMetrics().density);
        configurarBtnAvancar(false);
        // Captures the focus at request time; preencherAutocomplete discards results if the focus
        // has since moved.
        final int ultimoInputFocado = indexInputComFoco;
        // On the first call the last text is null and the cache is empty, so the empty-cache test
        // triggers the request.
        if ((ultimoEnderecoAutocomplete != null && !ultimoEnderecoAutocomplete.equals(enderecoStr)) || Util.ehVazio(listaAutocomplete)) {
            clProgressBar.setVisibility(View.VISIBLE);
            // Buscando sugestões de endereços para o texto digitado
            PlacesAutocompleteRequest.getInstance(this).getAutocomplete(this, enderecoStr, isOrigem ? 1 : 2, new PlacesAutocompleteRequest.ICallbackPlaces() {
                @Override
                public void callback(ArrayList<PlaceAutocompleteAdapter.PlaceAutocomplete> listaEnderecos) {
                    // The response is handled through handler. It is dropped if another call
                    // changed ultimoEnderecoAutocomplete after this request, so a slow reply for
                    // older text cannot replace newer results.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            clProgressBar.setVisibility(View.GONE);
                            // Verifica se o endereco digitado ainda é o ultimo
                            if (!enderecoStr.equals(ultimoEnderecoAutocomplete.toString())) return;
                            listaAutocomplete = listaEnderecos;
                            // Results are shown only while the initial list is empty. An empty
                            // response shows the error text instead of an empty list.
                            if (opcoesIniciaisAdapter==null||opcoesIniciaisAdapter.getItemCount()==0) {
                                if (Util.ehVazio(listaEnderecos)) {
                                    txtErro.setText(String.format("%s %s", getString(R.string.naoFoiPossivelObterEnderecos), getString(R.string.internetNOK)));
                                    txtErro.setVisibility(View.VISIBLE);
                                } else preencherAutocomplete(enderecoStr, ultimoInputFocado, isOrigem);
                            }
                        }
                    });
                }
            });
        } else if (!Util.ehVazio(listaAutocomplete)) {
            preencherAutocomplete(enderecoStr, ultimoInputFocado, isOrigem);
        }
        // Updated after the request is sent, so the response check above compares against the
        // latest text.
        ultimoEnderecoAutocomplete = enderecoStr;
    }

    /**
     * Builds the autocomplete list: at most one favourite and at most one recent whose first line
     * contains the typed text, ignoring case, followed by the Places predictions not already
     * listed, then the fixed options.
     */
    private void preencherAutocomplete(CharSequence enderecoStr, int ultimoInputFocado, boolean isOrigem) {
        // Verificando se este é o último input focado
        if (ultimoInputFocado != indexInputComFoco) return;
        configurarBtnAvancar(false);
        txtErro.setVisibility(View.GONE);
        clProgressBar.setVisibility(View.GONE);
        // Reiniciando lista LatLng
        listLatLngSugestoes = new ArrayList<>();
        // Sugestão Favoritos
        ListaEnderecosObj.EnderecoJson[] favoritos;
        if (isOrigem) {
            LatLng currentLatLng = novaSetupObj.getEnderecoOrigem().getLatLng();
            favoritos = EnderecoUtil.getMeusEnderecosProximos(this, currentLatLng, Double.MAX_VALUE);
        } else {
            LatLng currentLatLng = novaSetupObj.getEnderecoOrigem().getLatLng();
            favoritos = EnderecoUtil.getMeusEnderecosDesejados(this, currentLatLng, 0);
        }
        if (!Util.ehVazio(favoritos)) {
            for (ListaEnderecosObj.EnderecoJson enderecoFavorito: favoritos) {
                DadosEnderecoObj dadosEnderecoObj = new DadosEnderecoObj();
                dadosEnderecoObj.preencherFromEnderecoJson(enderecoFavorito);
                // Matching is a substring test on the first line only; "rua a" matches "Rua
                // Augusta", while text found only in the second line does not.
                if (dadosEnderecoObj.getPrimeiraLinha() != null && dadosEnderecoObj.getPrimeiraLinha().toLowerCase().contains(enderecoStr.toString().toLowerCase())) {
                    dadosEnderecoObj.setFavorito(true);
                    // Adiciona LatLng
                    listLatLngSugestoes.add(new LatLng(enderecoFavorito.getLat(), enderecoFavorito.getLng()));
                    // Configurando o listener onItemClick
                    ListaGenericaAdapter.ItemGenericoView itemGenericoView = new ListaGenericaAdapter.ItemGenericoView(dadosEnderecoObj.getPrimeiraLinha(), dadosEnderecoObj.getSegundaLinha(), R.drawable.ic_favoritos, null, ContextCompat.getColor(this, R.color.cinza_medio_escuro), null, v -> {
                        // Firebase Analytics
                        Util.logFAEvent(mFirebaseAnalytics,
                                getString(R.string.fa_localizacao),
                                getString(R.string.fa_buscar_endereco_click,
                                        indexInputComFoco == 0 ? TIPO_ORIGEM : TIPO_DESTINO),
                                FONTE_FAVORITOS,
                                null);
                        onSugestaoSelecionada(dadosEnderecoObj);
                    }, null);
                    autocompleteAdapter.getItensList().add(itemGenericoView);
                    // Stops after the first matching favourite, so at most one is listed.
                    break;
                }
            }
        }
        // Sugestões endereços usados recentemente
        ClienteHistoricoObj historicoEnderecosObj = ClienteHistoricoObj.getInstance(this);
        ClienteHistoricoObj.HistoricoEndereco[] recentes;
        if (isOrigem) {
            recentes = historicoEnderecosObj.getHistoricoPartida();
        } else {
            recentes = historicoEnderecosObj.getHistoricoDesejado();
        }
        if (recentes != null) {
            for (ClienteHistoricoObj.HistoricoEndereco endereco: recentes) {
                DadosEnderecoObj dadosEnderecoObj = new DadosEnderecoObj();
                dadosEnderecoObj.preencherFromHistoricoObj(endereco);
                // Recents already listed by text or coordinates are skipped before the match test.
                if (autocompleteAdapter.contemItem(dadosEnderecoObj.getPrimeiraLinha(), dadosEnderecoObj.getSegundaLinha())) continue;
                if (dadosEnderecoObj.getPrimeiraLinha() != null && dadosEnderecoObj.getPrimeiraLinha().toLowerCase().contains(enderecoStr.toString().toLowerCase())) {
                    if (sugestaoContemLatLng(new LatLng(endereco.getLat(), endereco.getLng()))) continue;
                    dadosEnderecoObj.setRecente(true);
                    dadosEnderecoObj.setFavorito(EnderecoUtil.isFavoritado(dadosEnderecoObj.getEnderecoCompleto(), this));
                    // Adiciona LatLng
                    listLatLngSugestoes.add(new LatLng(endereco.getLat(), endereco.getLng()));
                    // Posição do item, usada ao alterar o ícone de favorito
                    final int idxItem = autocompleteAdapter.getItemCount();
                    // Configurando os listeners onItemClick e onTailingClick
                    ListaGenericaAdapter.ItemGenericoView itemGenericoViewRecentes = new ListaGenericaAdapter.ItemGenericoView(dadosEnderecoObj.getPrimeiraLinha(), dadosEnderecoObj.getSegundaLinha(), R.drawable.ic_recentes_24dp, !dadosEnderecoObj.isFavorito() ? R.drawable.ic_favoritos : R.drawable.ic_favoritado, ContextCompat.getColor(this, R.color.cinza_medio_escuro), null, v -> {
                        // Firebase Analytics
                        Util.logFAEvent(mFirebaseAnalytics,
                                getString(R.string.fa_localizacao),
                                getString(R.string.fa_buscar_endereco_click,
                                        indexInputComFoco == 0 ? TIPO_ORIGEM : TIPO_DESTINO),
                                FONTE_HISTORICO,
                                null);
                        onSugestaoSelecionada(dadosEnderecoObj);
                    }, v -> {
                        onSugestaoFavoritada(dadosEnderecoObj, sucesso -> {
                            if (sucesso) {
                                if (autocompleteAdapter == null) return;
                                if (autocompleteAdapter.getItemCount() <= idxItem) return;
                                // Atualiza o ícone de favorito do endereço
                                dadosEnderecoObj.setFavorito(!dadosEnderecoObj.isFavorito());
                                autocompleteAdapter.getItensList().get(idxItem).setTailingDrawable(dadosEnderecoObj.isFavorito() ? R.drawable.ic_favoritado : R.drawable.ic_favoritos);
                                // Atualiza os enderecoInputAdapter
                                enderecoInputAdapter.notifyDataSetChanged();
                            } else {
                                ModalBottomSheet.show(this, getString(R.string.aviso), getString(R.string.naoFoiPossivelFavoritar));
                            }
                        });
                    });
                    autocompleteAdapter.getItensList().add(itemGenericoViewRecentes);
                    // Stops after the first accepted recent, so at most one is listed.
                    break;
                }
            }
        }
        // Sugestões endereços do geocode
        for (PlaceAutocompleteAdapter.PlaceAutocomplete placeAutocomplete: listaAutocomplete) {
            if (autocompleteAdapter.contemItem(placeAutocomplete.getMainText(), placeAutocomplete.secondary_text)) continue;
            // Configurando o listener onItemClick
            ListaGenericaAdapter.ItemGenericoView itemGenericoView = new ListaGenericaAdapter.ItemGenericoView(placeAutocomplete.getMainText(), placeAutocomplete.secondary_text, R.drawable.ic_partida_borda, null, ContextCompat.getColor(this, R.color.gray3), null, v -> {
                // Firebase Analytics
                Util.logFAEvent(mFirebaseAnalytics,
                        getString(R.string.fa_localizacao),
                        getString(R.string.fa_buscar_endereco_click,
                                indexInputComFoco == 0 ? TIPO_ORIGEM : TIPO_DESTINO),
                        FONTE_AUTOCOMPLETE,
                        null);
                // Whether the field is the origin is read at click time, which decides the lookup
                // mode used by onAutocompleteSelecionado.
                onAutocompleteSelecionado(placeAutocomplete, indexInputComFoco == 0);
            }, null);
            autocompleteAdapter.getItensList().add(itemGenericoView);
        }
        // Opção "Não informar destino"
        if (!clienteSetupObj.getExigir_endereco_desejado()) {
            // Same rule as the initial list: offered only for the single destination when the
            // client does not require one.
            if (indexInputComFoco == 1 && novaSetupObj.getListaParadas().size() == 1) autocompleteAdapter.getItensList().add(gerarEnderecoViewNaoInformar());
        }
        // Opção "Ver no mapa"
        autocompleteAdapter.getItensList().add(gerarEnderecoViewVerNoMapa());
        autocompleteAdapter.notifyDataSetChanged();
    }

    /**
     * Empties autocomplete and undoes its side effects: it resets the rows' elevation, cancels any
     * pending debounced request, and hides the error and spinner. With liberarAvancar, Avançar
     * returns only if the initial list is also empty.
     */
    private void limparListaAutocomplete(boolean liberarAvancar) {
        if (autocompleteAdapter == null) return;
        autocompleteAdapter.setItensList(new ArrayList<>());
        autocompleteAdapter.notifyDataSetChanged();
        recyclerEnderecos.setElevation(0);
        handler.removeCallbacks(exibirAutocompleteRunnable);
        if (liberarAvancar) {
            if (opcoesIniciaisAdapter==null||opcoesIniciaisAdapter.getItemCount()==0) configurarBtnAvancar(true);
        }
        txtErro.setVisibility(View.GONE);
        clProgressBar.setVisibility(View.GONE);
    }

    // ************************* Ações de Dados do Endereço *************************

    private void onSugestaoSelecionada(DadosEnderecoObj dadosEnderecoObj) {
        // Obtendo EnderecoObj pelos dados do endereço
        EnderecoUtil.obterEnderecoPelosDados(this,dadosEnderecoObj, indexInputComFoco == 0, new ISimpleCallback<EnderecoObj>() {
            @Override
            public void callback(EnderecoObj enderecoObj) {
                // Resolves the picked suggestion into an EnderecoObj, using origin mode when row 0
                // has focus. A null result is only logged, leaving the lists open; otherwise the
                // address goes into the focused slot and the initial list closes.
                if (enderecoObj == null) {
                    CrashUtil.logException(new Exception("Erro ao obter endereço: " + dadosEnderecoObj.getEnderecoCompleto().getEndereco()));
                } else {
                    configurarEnderecoObj(enderecoObj, true);
                    limparListaSugestoesIniciais(true);
                }
            }
        });
    }

    /**
     * Resolves the suggestion and then removes it from favourites if it is already one, or adds it
     * if it has data. The callback gets false when resolution fails or the address has no data,
     * and otherwise whatever the add or remove reports.
     */
    private void onSugestaoFavoritada(DadosEnderecoObj dadosEnderecoObj, ISimpleCallback<Boolean> callback) {
        // Obtendo EnderecoObj pelos dados do endereço
        EnderecoUtil.obterEnderecoPelosDados(this,dadosEnderecoObj, indexInputComFoco == 0, new ISimpleCallback<EnderecoObj>() {
            @Override
            public void callback(EnderecoObj enderecoObj) {
                if (enderecoObj == null) {
                    CrashUtil.logException(new Exception("Erro ao obter endereço: " + dadosEnderecoObj.getEnderecoCompleto().getEndereco()));
                    callback.callback(false);
                } else {
                    // Verifica se o enderecoObj já é favorito
                    if (EnderecoUtil.isFavorito(SelecaoEnderecosActivity.this, enderecoObj)) {
                        EnderecoUtil.excluirEnderecoFavorito(SelecaoEnderecosActivity.this, enderecoObj, callback);
                    } else {
                        // Favoritar
                        if (!EnderecoUtil.ehVazio(enderecoObj)) {
                            EnderecoUtil.favoritarEndereco(SelecaoEnderecosActivity.this, enderecoObj, callback);
                        } else {
                            callback.callback(false);
                        }
                    }
                }
            }
        });
    }

    /**
     * Geocodes the prediction's description and keeps its apelido on the result. A clone is stored
     * so the retriever's object is not shared.
     */
    private void onAutocompleteSelecionado(PlaceAutocompleteAdapter.PlaceAutocomplete placeAutocomplete, boolean isOrigem) {
        // Obtendo a localização do endereço pela descrição
        LocationGooglePlayRetriever locationGooglePlayRetriever = LocationGooglePlayRetriever.getInstance(this);
        final String endereco = placeAutocomplete.description;
        final String apelido = placeAutocomplete.getApelido();
        locationGooglePlayRetriever.getEndereco(this,endereco, clienteSetupObj.getUsar_geocode_nativo_autocomplete(), isOrigem ? 1 : 2, new ICallbackAddress() {
            @Override
            public void callback(EnderecoObj enderecoObj) {
                // A null result is ignored, so the autocomplete list stays open for another
                // choice.
                if (enderecoObj != null) {
                    enderecoObj.setApelido(apelido);
                    configurarEnderecoObj(enderecoObj.clone(), true);
                    limparListaAutocomplete(true);
                }
            }
        });
    }

    // ************************* Localização Atual *************************

    private void updateEnderecoOrigem() {
        // Fills in the origin's text when it has a position but no street, city or neighbourhood.
        // A history entry at the same coordinates is tried first, and reverse geocoding is the
        // fallback. Each fill calls this method again so that, once any of those fields is set,
        // the else branch shows the name in row 0.
        this.enderecoOrigem = novaSetupObj.getEnderecoOrigem();
        if (!Util.invalidPosition(enderecoOrigem) && Util.ehVazio(enderecoOrigem.getEndereco()) && Util.ehVazio(enderecoOrigem.getCidade()) && Util.ehVazio(enderecoOrigem.getBairro())) {
            // Verifica se existe uma entrada em histórico para esta localização
            ClienteHistoricoObj clienteHistoricoObj = ClienteHistoricoObj.getInstance(this);
            ClienteHistoricoObj.HistoricoEndereco historicoEndereco = clienteHistoricoObj.getEnderecoFromLatLngObj(new LatLongObj(enderecoOrigem.getLat(), enderecoOrigem.getLng()));
            if (historicoEndereco != null) {
                // Copies the stored history data into the setup's origin object in place.
                enderecoOrigem.copyDataFrom(this, historicoEndereco);
                updateEnderecoOrigem();
            } else {
                // Buscando o endereço pela localização
                LocationGooglePlayRetriever locationGooglePlayRetriever = LocationGooglePlayRetriever.getInstance(this);
                // Asynchronous. The loading text below is set right after the call so row 0 shows
                // progress until the callback copies the data and calls this method again.
                locationGooglePlayRetriever.getEndereco(SelecaoEnderecosActivity.this, enderecoOrigem.getLat(), enderecoOrigem.getLng(), clienteSetupObj.getUsar_geocode_nativo_gps(), 1, new ICallbackAddress() {
                    @Override
                    public void callback(EnderecoObj enderecoObj) {
                        enderecoOrigem.copyDataFrom(enderecoObj);
                        updateEnderecoOrigem();
                    }
                });
                // Alterando o enderecoStr aqui para indicar ao usuário que estamos pesquisando o endereço
                configurarEnderecoInput(
                        enderecoInputAdapter.getEnderecosList().get(0),
                        enderecoOrigem,
                        getString(R.string.loading));
                enderecoInputAdapter.notifyItemChanged(0);
            }
        } else {
            // Also handles an origin with an invalid position, whose short display name is shown
            // as it is.
            configurarEnderecoInput(enderecoInputAdapter.getEnderecosList().get(0), enderecoOrigem, enderecoOrigem.getDisplayNameResumido());
            enderecoInputAdapter.notifyItemChanged(0);
        }
    }

    /**
     * Validates the origin and then each stop in order, stopping at the first gap. cont numbers
     * the stops from 1; with three entries where the second is empty, the message names stop 2,
     * and a gap in the last entry shows the destination message.
     */
    private void validarEnderecosEAvancar() {
        // Verifica o endereço de origem
        if (EnderecoUtil.ehVazio(novaSetupObj.getEnderecoOrigem()) || Util.ehVazio(novaSetupObj.getEnderecoOrigem().getDisplayNameResumido())) {
            // Enderecopartida incompleto
            ModalBottomSheet.show(this, getString(R.string.enderecoPartidaIncompleto), getString(R.string.utilizeOpcoesCompletarEndereco));
        } else {
            // Verificando as paradas
            int cont = 1;
            for (EnderecoObj enderecoParada: novaSetupObj.getListaParadas()) {
                if (EnderecoUtil.ehVazio(enderecoParada) || Util.ehVazio(enderecoParada.getDisplayNameResumido())) {
                    String text;
                    if (cont == novaSetupObj.getListaParadas().size()) text = getString(R.string.enderecoDestinoIncompleto);
                    else text = getString(R.string.enderecoParadaIncompleto, cont);
                    ModalBottomSheet.show(this, text, getString(R.string.utilizeOpcoesCompletarEndereco));
                    return;
                }
                cont++;
            }
            // Saved only after every address passes, so an incomplete trip is never persisted from
            // here.
            novaSetupObj.salvar(this);
            // Se a tela foi reaberta a partir da tela de categorias então apenas finalizamos a tela
            if (reabertaFromTelaCategorias) {
                finish();
            } else {
                startActivity(new Intent(this, EstimativasCategoriasActivity.class));
            }
        }
    }

    // ************************* Favoritos Fragment *************************

    private void exibirFavoritosFragment() {
        // The fragment is created and added once; reopening it only refreshes its list. Choosing
        // an address in it fills the focused row and closes the overlay.
        if (enderecosFavoritosFragment == null) {
            enderecosFavoritosFragment = EnderecosFavoritosFragment.newInstance();
            enderecosFavoritosFragment.setCallbacks(
                    () -> ocultarFavoritosFragment(),
                    (dadosEnderecoObj -> {
                        // Firebase Analytics
                        Util.logFAEvent(mFirebaseAnalytics,
                                getString(R.string.fa_localizacao),
                                getString(R.string.fa_buscar_endereco_click,
                                        indexInputComFoco == 0 ? TIPO_ORIGEM : TIPO_DESTINO),
                                FONTE_TELA_FAVORITOS,
                                null);
                        onSugestaoSelecionada(dadosEnderecoObj);
                        ocultarFavoritosFragment();
                    })
            );
            // Added into the overlay container, which stays in the layout and is only shown or
            // hidden after this.
            getSupportFragmentManager().beginTransaction()
                    .setReorderingAllowed(true)
                    .add(R.id.fragmentContainerFavoritos, enderecosFavoritosFragment)
                    .commit();
        } else {
            enderecosFavoritosFragment.atualizarLista();
        }
        // Exibir view
        fragmentContainerFavoritos.setVisibility(View.VISIBLE);
        // Animar Fade In
        fragmentContainerFavoritos.clearAnimation();
        // Fades the overlay in over DURACAO_ANIMACAO, after any running animation has been
        // cleared.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_fade_in);
        animation.setDuration(DURACAO_ANIMACAO);
        fragmentContainerFavoritos.startAnimation(animation);
    }

    /**
     * Fades the overlay out and sets it to GONE only when the animation ends, so during the fade
     * it still counts as visible for onBackPressed.
     */
    private void ocultarFavoritosFragment() {
        if (fragmentContainerFavoritos.getVisibility() == View.VISIBLE) {
            // Animar Fade Out e ocultar view
            fragmentContainerFavoritos.clearAnimation();
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_fade_out);
            animation.setDuration(DURACAO_ANIMACAO);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {
                    fragmentContainerFavoritos.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
            fragmentContainerFavoritos.startAnimation(animation);
        }
    }

    // ************************* Ações de Items *************************

    private void deleteItem(final int position) {
        // Fades out the row at the given position and then removes it from the rows. Nothing
        // happens when that row has no bound holder.
        final EnderecoInputAdapter.EnderecoHolder holder = (EnderecoInputAdapter.EnderecoHolder) recyclerEnderecos.findViewHolderForAdapterPosition(position);
        if (holder == null) return;
        // Blocks favourite and action clicks until the fade ends.
        animandoLista = true;
        holder.animarDesaparecimento(new IBasicCallback() {
            @Override
            public void callback() {
                // The holder will be recycled, so its height and alpha are restored before its row
                // is removed.
                ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
                params.height = (int) getResources().getDimension(R.dimen.enderecos_input_item_size);
                holder.itemView.setLayoutParams(params);
                holder.itemView.setAlpha(1);
                animandoLista = false;
                // Verifica se a lista não está zerada
                if (enderecoInputAdapter.getItemCount() == 0) return;
                // Removes by the position captured when deleteItem was called; the setup stop was
                // already removed by the caller.
                enderecoInputAdapter.getEnderecosList().remove(position);
                enderecoInputAdapter.notifyDataSetChanged();
            }
        });
    }
}
