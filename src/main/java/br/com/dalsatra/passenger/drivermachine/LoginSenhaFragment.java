/*
 * Second login step: takes the password for the email passed in the arguments under EMAIL and
 * sends both through LoginPassageiroService, adding the device FCM token and the app version. On
 * success the response and credentials are stored in ClienteSetupObj and the main passenger screen
 * opens. A validation error on fb_email opens registration in Facebook mode. Any other outcome
 * logs out of Facebook and shows a message. When the error reports a client awaiting activation, a
 * dialog offers to resend the activation token through TokenAtivacaoService. Service callbacks are
 * posted through the handler created in onCreate, so their UI work runs on the main thread.
 */
package br.com.dalsatra.passenger.drivermachine;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import br.com.dalsatra.passenger.drivermachine.obj.json.LoginObj;
import br.com.dalsatra.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.dalsatra.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.dalsatra.passenger.drivermachine.passageiro.CadastroActivity;
import br.com.dalsatra.passenger.drivermachine.passageiro.EsqueceuSenhaActivity;
import br.com.dalsatra.passenger.drivermachine.passageiro.MainPassageiroActivity;
import br.com.dalsatra.passenger.drivermachine.servico.LoginPassageiroService;
import br.com.dalsatra.passenger.drivermachine.servico.TokenAtivacaoService;
import br.com.dalsatra.passenger.drivermachine.servico.core.ICallback;
import br.com.dalsatra.passenger.drivermachine.servico.core.ICallback2;
import br.com.dalsatra.passenger.drivermachine.util.ManagerUtil;
import br.com.dalsatra.passenger.drivermachine.util.Util;

import com.facebook.login.LoginManager;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.io.Serializable;

public class LoginSenhaFragment extends DialogFragment {

    /**
     * Argument key read in onViewCreated; the host must store the entered email under it.
     */
    public static final String EMAIL = "EMAIL_ENVIADO";

    /**
     * Compared case-insensitively with the trimmed service error to detect an account awaiting
     * email activation.
     */
    private static final String ERROR_ATIVACAO = "email - CLIENTE_AGUARDANDO_ATIVACAO";

    private Context ctx;
    private ClienteSetupObj cliObj;
    private Button btnLogin;
    private Button btnEsqueceuSenha;
    private LoginPassageiroService serviceLogin;
    private TokenAtivacaoService tokenAtivacao;
    private String email;
    private TextInputEditText edtSenha;
    private TextInputLayout txtFieldSenha;
    private Handler handler;

    public static LoginSenhaFragment newInstance() {
        return new LoginSenhaFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bound to the main looper; both service callbacks post their UI work through it.
        handler = new Handler();
        // Loaded before the view exists so onViewCreated can prefill the saved password.
        cliObj = ClienteSetupObj.carregar(getContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        // serviceLogin stays null until the first login attempt; its progress indicator is hidden
        // when the screen pauses.
        if (serviceLogin != null) {
            serviceLogin.hideProgress();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login_senha, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without this argument, email stays null, so the prefill match below fails and login
            // is sent with a null login.
            email = bundle.getString(EMAIL, null);
        }

        btnLogin = view.findViewById(R.id.btnLogin);
        btnEsqueceuSenha = view.findViewById(R.id.btnEsqueceuSenha);
        edtSenha = view.findViewById(R.id.edtSenha);
        txtFieldSenha = view.findViewById(R.id.txtFieldSenha);

        ctx = getContext();

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!validarSenha()) {
                    return;
                }

                chamarLoginViaCadastro();
            }
        });

        // The visibility toggle is the default; it is removed when a saved password is prefilled,
        // so the stored password cannot be shown in plain text.
        txtFieldSenha.setEndIconMode(TextInputLayout.END_ICON_PASSWORD_TOGGLE);

        // Preenche automaticamente a senha salva quando o email coincide com o do cliente
        if (cliObj != null && !Util.ehVazio(cliObj.getSenha()) && !Util.ehVazio(cliObj.getEmail())) {
            // Exact, case-sensitive comparison of the trimmed saved email with the argument.
            if (cliObj.getEmail().trim().equals(email)) {
                edtSenha.setText(cliObj.getSenha().trim());
                txtFieldSenha.setEndIconMode(TextInputLayout.END_ICON_NONE);
            }
        }

        btnEsqueceuSenha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host activity finishes first, so leaving the forgot-password screen does not
                // return here.
                getActivity().finish();
                Intent it = new Intent(ctx, EsqueceuSenhaActivity.class);
                startActivity(it);
            }
        });

        atualizarView();
    }

    protected boolean validarSenha() {

        // Only presence is checked; there is no length or format rule.
        if (Util.ehVazio(edtSenha.getText().toString())) {
            Util.showMessageAviso(ctx, R.string.camposObrigatorios);
            return false;
        }

        return true;
    }

    protected void chamarServicoLogin(LoginObj login) {

        // Captured as final so the response handler can store it and pass it to registration.
        final String fbAccessToken = login.getFbAccessToken();
        serviceLogin = new LoginPassageiroService(ctx, new ICallback2() {
            @Override
            public void callback(String msgErro, Serializable respostaObj, boolean erroConexao) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The user may have left this screen while the request was pending
                        if (!isAdded()) return;
                        // Stays true unless the response is a success or an fb_email validation
                        // error.
                        boolean falha = true;
                        if (respostaObj != null) {
                            LoginObj resposta = (LoginObj) respostaObj;
                            if (resposta.isSuccess()) {
                                falha = false;
                                // Saves the login response together with the email and the typed
                                // password, which is what the prefill above reads later.
                                cliObj.carregarFromLoginObj(ctx, resposta, email, edtSenha.getText().toString(), fbAccessToken);
                                Intent intent = new Intent(ctx, MainPassageiroActivity.class);
                                startActivity(intent);
                            } else if (resposta.getValidationErrors() != null && resposta.getValidationErrors().length > 0 && resposta.getValidationErrors()[0] != null && resposta.getValidationErrors()[0].getField().equalsIgnoreCase("fb_email")) {
                                falha = false;
                                Intent intentCadastro = new Intent(ctx, CadastroActivity.class);

                                intentCadastro.putExtra(Intent.EXTRA_INTENT, "br.com.dalsatra.passenger.drivermachine");
                                intentCadastro.putExtra("CADASTRO_FACEBOOK_LOGIN", true);
                                intentCadastro.putExtra("FACEBOOK_ACCESS_TOKEN", fbAccessToken);
                                startActivity(intentCadastro);
                            }
                        }

                        if (falha) {
                            // Every failure ends any Facebook session, so the next attempt starts
                            // without a stale one.
                            LoginManager.getInstance().logOut();

                            if (!Util.ehVazio(msgErro)) {

                                // Message priority: activation error, then connection error, then
                                // invalid password. For example, a non-empty message with
                                // erroConexao false shows senhaInvalida, and an empty message
                                // shows indisponivel whatever erroConexao is.
                                if (msgErro.trim().equalsIgnoreCase(ERROR_ATIVACAO)) {
                                    validacaoDialog();
                                } else if (erroConexao) {
                                    Util.showMessageAviso(ctx, R.string.mensagem_erros_conexao);
                                } else {
                                    Util.showMessageAviso(ctx, R.string.senhaInvalida);
                                }
                            } else {
                                Util.showMessageAviso(ctx, R.string.indisponivel);
                            }
                        }
                    }
                });
            }
        });

        // The token and version are added here, just before sending, so any LoginObj passed in
        // carries them.
        FcmConfigObj fcmConfigObj = FcmConfigObj.carregar(ctx);
        login.setUser_id(fcmConfigObj.getToken());
        login.setVersao(ManagerUtil.getAppVersion(ctx));

        serviceLogin.enviar(login);
    }


    /**
     * Uses the email from the arguments and the untrimmed password.
     */
    protected void chamarLoginViaCadastro() {
        LoginObj login = new LoginObj();
        login.setLogin(email);
        login.setSenha(edtSenha.getText().toString());

        chamarServicoLogin(login);
    }

    // Solicita o envio do token de ativação para o usuário.
    // Avisa ao usuário os problemas de conexão.
    // Chama quando o cliente esta aguardando ativação do email.
    protected void chamarTokenAtivacao() {

        tokenAtivacao = new TokenAtivacaoService(ctx, new ICallback() {
            @Override
            public void callback(String msgErro, Serializable respostaObj) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Stays true unless the service returns a successful LoginObj.
                        boolean erro = true;
                        if (respostaObj != null) {
                            LoginObj resposta = (LoginObj) respostaObj;
                            if (resposta.isSuccess()) {
                                erro = false;
                                // On success the server's own message is shown instead of a local
                                // string.
                                Util.showMessageAviso(ctx, resposta.getResponse().getMensagem().trim());
                            }
                        }
                        if (erro) {
                            if (!Util.ehVazio(msgErro)) {
                                Util.showMessageAviso(ctx, msgErro);
                            } else {
                                Util.showMessageAviso(ctx, R.string.indisponivel);
                            }
                        }
                    }
                });
            }
        });

        FcmConfigObj fcmConfigObj = FcmConfigObj.carregar(ctx);
        // Builds the same fields as a password login, so the token request is sent with the same
        // credentials.
        LoginObj login = new LoginObj();
        login.setUser_id(fcmConfigObj.getToken());
        login.setLogin(email);
        login.setSenha(edtSenha.getText().toString());
        login.setVersao(ManagerUtil.getAppVersion(ctx));

        tokenAtivacao.enviar(login);
    }

    private void validacaoDialog() {

        // Not cancelable, so the user must choose: yes requests a new activation token, no only
        // closes the dialog.
        final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setMessage(getResources().getString(R.string.erroativacao))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.sim), new DialogInterface.OnClickListener() {

                    public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                        chamarTokenAtivacao();
                        dialog.cancel();

                    }
                })
                .setNegativeButton(getResources().getString(R.string.nao), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int which) {
                        dialog.cancel();

                    }
                })
                .setTitle(R.string.aviso)
                .setIcon(android.R.drawable.ic_dialog_email);

        final AlertDialog alert = builder.create();
        alert.show();
    }

    public void atualizarView() {
        super.onResume();
    }

}
