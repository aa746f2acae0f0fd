/*
 * Drives the passenger sign-in screen through three stages held in the same container: a one-time
 * welcome fragment, an e-mail fragment, and a password fragment. The flags isTelaEmail and
 * isTelaSenha record which stage is showing, so the back button can step back one stage at a time.
 * Sign-in with the Facebook SDK goes through a callback manager created in onCreate, fed by
 * onActivityResult, and completed by chamarServicoLogin against the backend. Outside production, a
 * panel lets the user switch the backend environment and app key, after which the activity
 * restarts itself.
 */
package br.com.dalsatra.passenger.drivermachine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;

import br.com.dalsatra.passenger.drivermachine.obj.json.EnvironmentResponseObj;
import br.com.dalsatra.passenger.drivermachine.obj.json.LoginObj;
import br.com.dalsatra.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.dalsatra.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.dalsatra.passenger.drivermachine.passageiro.CadastroActivity;
import br.com.dalsatra.passenger.drivermachine.passageiro.EsqueceuSenhaActivity;
import br.com.dalsatra.passenger.drivermachine.passageiro.MainPassageiroActivity;
import br.com.dalsatra.passenger.drivermachine.servico.LoginPassageiroService;
import br.com.dalsatra.passenger.drivermachine.servico.core.ICallback;
import br.com.dalsatra.passenger.drivermachine.servico.core.ICallback2;
import br.com.dalsatra.passenger.drivermachine.util.CrashUtil;
import br.com.dalsatra.passenger.drivermachine.util.EnvironmentUtil;
import br.com.dalsatra.passenger.drivermachine.util.ManagerUtil;
import br.com.dalsatra.passenger.drivermachine.util.RefreshDataUtil;
import br.com.dalsatra.passenger.drivermachine.util.Util;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Switches between fragments on the main thread and keeps only one live reference per stage; each
 * reference is set to null once its fragment is dismissed.
 */
public class LoginActivity extends BaseFragmentActivity {

    private ImageButton btnVoltar;

    private View incHeader;
    private TextView txtHeader;
    private TextView txtVersaoApp;

    /**
     * Client setup loaded once in onCreate and reused for the first-run flag, the Facebook error
     * flag, and storing the login result.
     */
    private ClienteSetupObj cliObj;

    private FragmentContainerView containerBoasVindas;

    private BoasVindasFragment boasVindasFragment;
    private LoginEmailFragment loginEmailFragment;
    private LoginSenhaFragment loginSenhaFragment;

    /**
     * At most one of these flags is true at a time; each exibirFragment method sets both before
     * doing anything else.
     */
    private boolean isTelaSenha = false;
    private boolean isTelaEmail = false;
    private ConstraintLayout clAmbiente;

    /**
     * Stays null until loadEnvironmentsList answers with success; the environment button checks it
     * before opening the picker.
     */
    private EnvironmentResponseObj.EnvironmentResponseJson[] ambientes = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        btnVoltar = findViewById(R.id.layVoltarModalBtn);
        txtHeader = findViewById(R.id.layModalTitle);
        txtVersaoApp = findViewById(R.id.txtVersaoApp);
        containerBoasVindas = findViewById(R.id.fragmentBoasVindas);
        incHeader = findViewById(R.id.incHeader);
        clAmbiente = findViewById(R.id.clAmbiente);

        // Loaded before any listener below can run, because onResume and the Facebook callbacks
        // read it.
        cliObj = ClienteSetupObj.carregar(this);

        txtHeader.setText(getString(R.string.app_name));

        btnVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The SDK only reports a login result after onActivityResult passes it to this manager, so
        // it must exist before any login is started.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // A result without an access token is dropped silently, with no message or
                        // dialog.
                        if (loginResult != null && loginResult.getAccessToken() != null) {
                            chamarLoginViaFacebook(loginResult.getAccessToken().getToken());
                        }
                    }

                    @Override
                    public void onCancel() {
                        // Cancellation offers the set-password dialog only when the stored setup
                        // flags a previous Facebook login error; otherwise nothing happens.
                        if(cliObj.getError_facebook_login()) {
                            showDefinirSenhaDialog();
                        }
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        // Every SDK error is logged, then the user is offered another way in by
                        // defining a password.
                        CrashUtil.logException(exception);
                        showDefinirSenhaDialog();
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Password goes back to e-mail, e-mail goes back to welcome, and from welcome (both flags
        // false) the activity closes.
        if(isTelaSenha){
            loginSenhaFragment.dismiss();
            loginSenhaFragment = null;

            exibirFragmentLoginEmail();
        }else if(isTelaEmail){
            loginEmailFragment.dismiss();
            loginEmailFragment = null;

            exibirFragmentBoasVindas();
        }else{
            finish();
        }
    }

    @Override
    public void onResume(){
        super.onResume();

        // The flag is cleared and saved before the welcome screen is shown, so the welcome screen
        // appears on the first resume only. Every later resume, including a return from
        // registration, rebuilds the e-mail stage.
        if (cliObj.getPrimeiraVez()) {
            cliObj.setPrimeiraVez(false);
            cliObj.salvar(this);

            exibirFragmentBoasVindas();
        } else {
            exibirFragmentLoginEmail();
        }
    }

    /**
     * Clears both flags so back now closes the activity. It hides the header and the environment
     * panel because the welcome fragment uses its own container.
     */
    private void exibirFragmentBoasVindas() {
        isTelaSenha = false;
        isTelaEmail = false;

        boasVindasFragment = BoasVindasFragment.newInstance();

        containerBoasVindas.setVisibility(View.VISIBLE);
        incHeader.setVisibility(View.GONE);
        clAmbiente.setVisibility(View.GONE);

        // Closing the welcome screen hides its container and moves straight on to the e-mail
        // stage.
        boasVindasFragment.setCallback(new ICallback() {
            @Override
            public void callback(String msgErro, Serializable resposta) {
                // Callback para fechar a tela de boas vindas
                boasVindasFragment.dismiss();
                boasVindasFragment = null;

                containerBoasVindas.setVisibility(View.GONE);

                exibirFragmentLoginEmail();
            }
        });

        // Uses add into the welcome container rather than replace, so the fields container is left
        // untouched.
        getSupportFragmentManager().beginTransaction()
                .setReorderingAllowed(true)
                .add(R.id.fragmentBoasVindas, boasVindasFragment)
                .commit();
    }

    /**
     * The flags are set before atualizarVersaoAmbiente runs because that method shows the version
     * panel only while isTelaEmail or isTelaSenha is true.
     */
    private void exibirFragmentLoginEmail() {
        isTelaSenha = false;
        isTelaEmail = true;

        incHeader.setVisibility(View.VISIBLE);
        txtHeader.setText(R.string.app_name);

        loginEmailFragment = LoginEmailFragment.newInstance();

        atualizarVersaoAmbiente();

        // Three callbacks, in order: go back to welcome, confirm the e-mail, or continue with
        // Facebook.
        loginEmailFragment.setCallbacks(() -> {
            // Callback para retornar para tela de boas vindas
            loginEmailFragment.dismiss();
            loginEmailFragment = null;

            exibirFragmentBoasVindas();
        }, (possuiConta, emailDigitado) -> {
            // Callback ao confirmar o e-mail digitado
            loginEmailFragment.dismiss();
            loginEmailFragment = null;

            // A known account goes to the password stage. An unknown one opens registration with
            // the typed e-mail prefilled, and when the user comes back, onResume rebuilds the
            // e-mail stage.
            if (possuiConta) {
                exibirFragmentLoginSenha(emailDigitado);
            }else {
                Intent it = new Intent(this, CadastroActivity.class);
                it.putExtra("INTENT_AUTO_PREENCHER_EMAIL", emailDigitado);
                startActivity(it);
            }
        }, email -> {
            // Callback ao clicar no botão de continuar com o Facebook
            this.email = email;
            // The e-mail is stored in the field on the line above before login starts, because
            // chamarServicoLogin reads it only when the backend answers.
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
        });

        getSupportFragmentManager().beginTransaction()
                .setReorderingAllowed(true)
                .replace(R.id.containerCampos, loginEmailFragment)
                .commit();
    }

    /**
     * The typed e-mail reaches the password fragment through its arguments under the key
     * EMAIL_ENVIADO, replacing whatever fragment held containerCampos.
     */
    private void exibirFragmentLoginSenha(String emailEnviado) {
        isTelaSenha = true;
        isTelaEmail = false;

        incHeader.setVisibility(View.VISIBLE);
        txtHeader.setText(R.string.acesseSuaConta);

        loginSenhaFragment = LoginSenhaFragment.newInstance();

        Bundle bundle = new Bundle();
        bundle.putString("EMAIL_ENVIADO", emailEnviado);

        loginSenhaFragment.setArguments(bundle);

        atualizarVersaoAmbiente();

        getSupportFragmentManager().beginTransaction()
                .setReorderingAllowed(true)
                .replace(R.id.containerCampos, loginSenhaFragment)
                .commit();
    }

    /**
     * Written only by the Facebook button callback; on a password-stage login it keeps whatever
     * value it last held.
     */
    private String email;

    /**
     * Runs on every e-mail or password stage display. It shows the version and, when switching is
     * allowed, a button labelled with the environment name and bandeira.
     */
    private void atualizarVersaoAmbiente() {
        if(!EnvironmentUtil.isProd(Util.getPropertiesURL(this)) && (isTelaEmail || isTelaSenha)) {
            clAmbiente.setVisibility(View.VISIBLE);

            String version = ManagerUtil.getAppVersion(this);
            // Replaces the first character of the reported version with a lowercase v, whatever
            // that character was.
            version = "v" + version.substring(1);
            txtVersaoApp.setText(version);
        }

        Button btnEnv = findViewById(R.id.btnAlterarAmbiente);

        if (EnvironmentUtil.permiteAlterarAmbiente(this)) {
            String envNome = EnvironmentUtil.getBackendUrlPrefix(this);
            // Capitalises only the first letter, so a prefix "homolog" becomes "Homolog".
            envNome = envNome.substring(0, 1).toUpperCase() + envNome.substring(1);
            final String envNomeFinal = envNome;

            String loadedEnvBandeira = EnvironmentUtil.getEnvironmentBandeira(this);
            boolean hasLoadedBandeira = !Util.ehVazio(loadedEnvBandeira);
            // Shows "..." as a placeholder until the list request below can name the bandeira.
            String envBandeira = Util.ehVazio(loadedEnvBandeira) ? "..." : loadedEnvBandeira;

            btnEnv.setText(envNome + "\n" + envBandeira);
            btnEnv.setVisibility(View.VISIBLE);
            btnEnv.setOnClickListener((v) -> {
                // Clicks made before the list arrives, or after it failed, only show an error
                // toast.
                if (ambientes != null) {
                    onClickBotaoAmbiente();
                } else {
                    Toast.makeText(this, R.string.mensagem_erro_obter_ambientes, Toast.LENGTH_SHORT).show();
                }
            });

            // Preencher lista de ambientes e atualizar botão com o nome da bandeira
            EnvironmentUtil.loadEnvironmentsList(this, (msgErro, resposta) -> {
                EnvironmentResponseObj ambientesObj = (EnvironmentResponseObj) resposta;
                if (ambientesObj != null && ambientesObj.isSuccess()) {
                    ambientes = ambientesObj.getResponse();

                    // Skipped when a bandeira was already stored, for example one picked earlier
                    // from the picker, so that choice is not overwritten.
                    if (!hasLoadedBandeira) {
                        /*
                            Carrega a bandeira correspondente da app key se o usuário ainda
                            não carregou (escolheu uma) diretamente do botão de alterar ambiente
                        */
                        String currUrl = Util.getURL(this);
                        String currChave = Util.getAppKey(this);
                        String currBandeira = EnvironmentUtil.getBandeiraPelaAppKey(this);

                        // Matches the stored URL and then the stored app key, both without regard
                        // to case. A match stores that environment and bandeira. With no match,
                        // the name from getBandeiraPelaAppKey stays in place.
                        for (EnvironmentResponseObj.EnvironmentResponseJson ambiente : ambientes) {
                            if (currUrl.equalsIgnoreCase(ambiente.getUrl())) {
                                for (EnvironmentResponseObj.EnvironmentBandeira b : ambiente.getBandeiras()) {
                                    // Compara nesse loop também para já setar a url automaticamente de acordo com a app key
                                    if (currChave.equalsIgnoreCase(b.getAppkey())) {
                                        currBandeira = b.getNome();
                                        EnvironmentUtil.setEnvironment(this, ambiente.getUrl(), b);
                                    }
                                }
                            }
                        }

                        String novoNome = envNomeFinal + "\n" + currBandeira;
                        // The label change is posted through handler rather than set directly
                        // inside the list callback.
                        handler.post(() -> btnEnv.setText(novoNome));
                    }
                }
            });
        } else {
            clAmbiente.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a two-level picker: first an environment or manual entry, then one of that
     * environment's bandeiras.
     */
    private void onClickBotaoAmbiente() {
        if (ambientes == null || ambientes.length == 0) {
            Toast.makeText(this, "Lista de ambientes vazia", Toast.LENGTH_SHORT).show();
        } else {
            // Build lista de nomes dos ambientes
            String[] nomeAmbientes = new String[ambientes.length + 1];
            for (int i = 0; i < ambientes.length; i++) {
                nomeAmbientes[i + 1] = ambientes[i].getNome();
            }
            nomeAmbientes[0] = "Inserir manualmente";

            // Exibir opções
            Util.showMultipleOptionsDialogWithMessage(this, "Escolha o ambiente desejado", "", nomeAmbientes, (msgErro, resposta) -> {
                // The picker returns the chosen position as an Integer in resposta.
                int indice = (Integer) resposta;
                boolean inserirManualmente = indice == 0;

                if (inserirManualmente) {
                    // Entrada manual
                    String title = "Insira o endereço";
                    String message = "Para Docker, conecte-se na mesma rede que o computador servidor e insira abaixo o IP de rede e a porta alocada." +
                            "\n\nApós confirmar, o endereço será formatado para:" +
                            "\nhttp://<endereco>/api/";
                    String savedInput = EnvironmentUtil.loadSavedInputIP(this);

                    // Manual entry asks for the address first. Only after it is confirmed does it
                    // ask for the app key, and both values are then passed to changeEnvironment.
                    showCustomEnvironmentDialog(title, message, savedInput, (v) -> {
                        String enteredIP = (String) v.getTag();
                        // Formatar o endereço
                        if (!enteredIP.startsWith("http://") && !enteredIP.startsWith("https://")) {
                            enteredIP = "http://" + enteredIP;
                        }
                        if (!enteredIP.endsWith("/")) {
                            enteredIP = enteredIP + "/";
                        }
                        if (!enteredIP.endsWith("api/")) {
                            enteredIP = enteredIP + "api/";
                        }

                        // Pede pela chave
                        String title2 = "Insira a chave de app";
                        String message2 = "A chave pode ser encontrada na aba API ao acessar a configuração da bandeira pelo Admin geral (chefão)." +
                                "\n\nCaso demore para carregar o servidor, verifique se o endereço foi inserido corretamente.";
                        String savedInput2 = EnvironmentUtil.loadSavedInputAppKey(this);

                        // Copied into a variable that is not reassigned so the nested lambda can
                        // capture it, since enteredIP is reassigned above.
                        String currentIP = enteredIP;
                        showCustomEnvironmentDialog(title2, message2, savedInput2, (v2) -> {
                            String enteredKey = (String) v2.getTag();
                            changeEnvironment(currentIP, new EnvironmentResponseObj.EnvironmentBandeira(enteredKey));
                        });
                    });
                } else if (indice >= 1 && indice <= ambientes.length) {
                    // Index 1 maps back to ambientes[0] because of the manual-entry slot.
                    EnvironmentResponseObj.EnvironmentResponseJson ambiente = ambientes[indice - 1];
                    int numBandeiras = ambiente.getBandeiras().length;

                    // Build lista de nomes de bandeiras
                    String[] bandeiras = new String[numBandeiras];
                    for (int i = 0; i < numBandeiras; i++) {
                        bandeiras[i] = ambiente.getBandeiras()[i].getNome();
                    }

                    // Exibir bandeiras e atualizar bandeira no caso do resultado ser válido
                    Util.showMultipleOptionsDialogWithMessage(this, "Escolha uma bandeira do ambiente " + ambiente.getNome(), "", bandeiras, (msgErro2, resposta2) -> {
                        int indiceBandeira = (Integer) resposta2;
                        // The second picker lists bandeiras in array order, so its index reads the
                        // same array directly.
                        EnvironmentResponseObj.EnvironmentBandeira bandeira = ambiente.getBandeiras()[indiceBandeira];

                        changeEnvironment(ambiente.getUrl(), bandeira);

                    });
                } else {
                    Toast.makeText(this, R.string.mensagem_erro_alterar_ambiente, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * The new environment is stored first. Config is then refreshed against it, and the inputs are
     * saved and the screen restarted only when the refresh reports success.
     */
    private void changeEnvironment(String entry_url, EnvironmentResponseObj.EnvironmentBandeira bandeira) {
        EnvironmentUtil.setEnvironment(this, entry_url, bandeira);

        RefreshDataUtil.refreshConfigData(this, true, (msgErro, refreshOK) -> {
            if (!refreshOK) return;

            EnvironmentUtil.saveInputIpAndAppKey(this);

            // Finishes and relaunches the same intent with both transitions set to 0, so the
            // restart appears instant and the UI is rebuilt from the new config.
            this.finish();
            overridePendingTransition(0, 0);
            startActivity(this.getIntent());
            overridePendingTransition(0, 0);
        });
    }

    /**
     * Reuses the shared dialog layout with its text field shown. The confirmed text reaches the
     * caller through the clicked button's tag, not as a parameter.
     */
    public void showCustomEnvironmentDialog(String title, String message, String savedInput, View.OnClickListener callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppTheme_CustomDialogTxm);
        final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView = inflater.inflate(R.layout.txm_dialog, null);

        builder.setView(mView);
        AlertDialog alertDialog = builder.create();

        TextView titlePrompt = mView.findViewById(R.id.title);
        titlePrompt.setText(title);

        TextView messagePrompt = mView.findViewById(R.id.message);
        messagePrompt.setText(message);

        EditText editText = mView.findViewById(R.id.editText);
        editText.setVisibility(View.VISIBLE);
        // Prefills the last saved value and puts the cursor at its end; an empty saved value
        // leaves the field blank.
        if (!Util.ehVazio(savedInput)) {
            editText.setText(savedInput);
            editText.setSelection(savedInput.length());
        }

        // Get the animation duration from system
        int animDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);

        View viewButtons = mView.findViewById(R.id.viewButton);
        viewButtons.setVisibility(View.VISIBLE);

        Button btnOK = mView.findViewById(R.id.btnOK);
        btnOK.setText(R.string.confirmar);
        btnOK.setVisibility(View.VISIBLE);
        // Blank input does nothing, and the dialog stays open.
        btnOK.setOnClickListener((v) -> {
            String entrada = editText.getText().toString();
            if (Util.ehVazio(entrada)) {
                // Entrada vazia é ignorada
            } else {
                // The caller reads the entered text back with getTag on this same view.
                v.setTag(entrada);
                callback.onClick(v);
            }
        });

        Button btnCancel = mView.findViewById(R.id.btnCancelar);
        btnCancel.setText(R.string.voltar);
        btnCancel.setOnClickListener((v) -> {
            // Waits the system's short animation time before dismissing, so the click feedback is
            // visible first.
            v.postDelayed(() -> alertDialog.dismiss(), animDuration);
        });

        // The keyboard request is posted after the dialog is shown, so the field is attached when
        // focus is asked for.
        alertDialog.setOnShowListener((d) -> {
            handler.post(() -> {
                ManagerUtil.showSoftKeyboard(this, editText);
            });
        });


        alertDialog.show();
    }

    /**
     * A login made only of the Facebook token; chamarServicoLogin adds the device token and app
     * version.
     */
    protected void chamarLoginViaFacebook(String fbAccessToken){
        LoginObj objLogin = new LoginObj();
        objLogin.setFb_access_token(fbAccessToken);

        chamarServicoLogin(objLogin);
    }

    /**
     * Sends the login and handles the answer on handler. Success opens the main screen, a first
     * validation error on field "fb_email" opens Facebook-based registration, and any other
     * outcome is treated as a failure.
     */
    protected void chamarServicoLogin(LoginObj objLogin){

        // Read before the request so both the success and registration branches can pass the same
        // token on.
        final String fbAccessToken = objLogin.getFbAccessToken();

        LoginPassageiroService loginPassageiroService =
                new LoginPassageiroService(LoginActivity.this, new ICallback2() {

                    @Override
                    public void callback(String msgErro, Serializable resposta, boolean msgErroConexao) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                boolean falhaEntrar = true;

                                if (resposta != null) {
                                    LoginObj objLogin = (LoginObj) resposta;

                                    // Stores the login together with the e-mail saved from the
                                    // Facebook button and the token, then opens the main passenger
                                    // screen.
                                    if (objLogin.isSuccess()) {
                                        /* Sucesso */
                                        cliObj.carregarFromLoginObj(LoginActivity.this, objLogin, email, null, fbAccessToken);
                                        Intent it = new Intent(LoginActivity.this, MainPassageiroActivity.class);
                                        startActivity(it);

                                        falhaEntrar = false;
                                    } else if (objLogin.getValidationErrors() != null &&
                                            objLogin.getValidationErrors().length > 0 &&
                                            objLogin.getValidationErrors()[0] != null &&
                                            objLogin.getValidationErrors()[0].getField().equalsIgnoreCase("fb_email")) {

                                        // The account lacks what the backend needs for fb_email,
                                        // so registration opens flagged as a Facebook sign-up and
                                        // carries the token.
                                        Intent it = new Intent(LoginActivity.this, CadastroActivity.class);
                                        it.putExtra(Intent.EXTRA_INTENT, "br.com.dalsatra.passenger.drivermachine");
                                        it.putExtra("CADASTRO_FACEBOOK_LOGIN", true);
                                        it.putExtra("FACEBOOK_ACCESS_TOKEN", fbAccessToken);
                                        startActivity(it);

                                        falhaEntrar = false;
                                    }
                                }

                                if (falhaEntrar) {
                                    // Logs out of the Facebook SDK after a failure so the next
                                    // attempt begins a new Facebook login.
                                    LoginManager.getInstance().logOut();

                                    // A connection failure shows the fixed message. Otherwise the
                                    // server message is shown, and when that is empty no message
                                    // appears.
                                    if (msgErroConexao) {
                                        Util.showMessageAviso(LoginActivity.this, R.string.mensagem_erro_falha_conexão);
                                    } else if (!Util.ehVazio(msgErro)) {
                                        Util.showMessageAviso(LoginActivity.this, msgErro);
                                    }
                                }
                            }
                        });
                    }
                });

        // The stored push token is sent as user_id along with the app version; both are set after
        // the service is built but before enviar.
        FcmConfigObj fcmObj = FcmConfigObj.carregar(this);

        objLogin.setUser_id(fcmObj.getToken());
        objLogin.setVersao(ManagerUtil.getAppVersion(this));

        loginPassageiroService.enviar(objLogin);
    }


    private CallbackManager callbackManager;

    /**
     * Forwards every activity result to the Facebook manager, which is how the login callback
     * registered in onCreate gets invoked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Explains that Facebook login failed, offering to define a password or just to dismiss.
     */
    private void showDefinirSenhaDialog() {
        AlertDialog.Builder builderDialog = new AlertDialog.Builder(this, R.style.AppTheme_CustomDialogTxm);
        final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView = inflater.inflate(R.layout.txm_dialog, null);

        builderDialog.setView(mView);
        final AlertDialog alertDialog = builderDialog.create();

        TextView title = mView.findViewById(R.id.title);
        title.setTypeface(Util.getCustomFontNextHeavy(this));
        title.setText(R.string.aviso);

        TextView message = mView.findViewById(R.id.message);
        message.setText(R.string.errorLoginFacebook);

        Button btnConfirmar = mView.findViewById(R.id.btnOK);
        Button btnCancelar = mView.findViewById(R.id.btnCancelar);

        btnConfirmar.setText(R.string.definirSenha);
        btnCancelar.setText(R.string.ok);
        btnCancelar.setTypeface(Util.getCustomFontBold(this));
        btnConfirmar.setTypeface(Util.getCustomFontBold(this));

        View viewButtons = mView.findViewById(R.id.viewButton);
        viewButtons.setVisibility(View.VISIBLE);

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        // Opens the forgot-password screen with DEFINIR_NOVA_SENHA set, using a fade-in
        // transition.
        btnConfirmar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                Intent it = new Intent(LoginActivity.this, EsqueceuSenhaActivity.class);
                it.putExtra("DEFINIR_NOVA_SENHA", true);
                startActivity(it);
                overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_no_slide);
            }
        });
        alertDialog.show();
    }
}
