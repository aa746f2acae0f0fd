/*
 * Collects a passenger's email, checks its format locally and asks a server whether it is already
 * registered, then hands the result to callbacks the host installs through setCallbacks. Format
 * checks run when the field loses focus and when Continuar is pressed, and a valid address leads
 * to chamarServicoEmail. The service response records emailDisponivel and calls onEmailDigitado
 * with false when the server reports success, or with true when it does not and the client setup
 * allows passenger sign-up. validar shows a progress dialog while availability is unknown, and the
 * service response dismisses it. The typed text is kept in a static field written in onPause and
 * restored in onViewCreated.
 */
package br.com.dalsatra.passenger.drivermachine;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import br.com.dalsatra.passenger.drivermachine.obj.DefaultObj;
import br.com.dalsatra.passenger.drivermachine.obj.json.VerificarCamposCadastroObj;
import br.com.dalsatra.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.dalsatra.passenger.drivermachine.servico.VerificarCamposCadastroService;
import br.com.dalsatra.passenger.drivermachine.servico.core.ICallback;
import br.com.dalsatra.passenger.drivermachine.util.IBasicCallback;
import br.com.dalsatra.passenger.drivermachine.util.IDoubleCallback;
import br.com.dalsatra.passenger.drivermachine.util.ISimpleCallback;
import br.com.dalsatra.passenger.drivermachine.util.Util;

import java.io.Serializable;

public class LoginEmailFragment extends DialogFragment {

    private Button btnContinuar;
    private EditText edtEmail;
    private ConstraintLayout clFacebook;
    private TextView txtError;
    /**
     * Result of the latest format check; validar reads it to decide whether to wait for the
     * server.
     */
    private boolean emailValido;
    /**
     * Null means no server answer yet for the current text. It becomes true after a success
     * response, or false after a rejection when sign-up is enabled. Continuar resets it to null
     * before each check.
     */
    private Boolean emailDisponivel = null;
    private ProgressDialog pdValidandoEmail;
    // Estática para manter o email digitado entre instâncias do fragmento
    private static String email;
    private Context ctx;
    private ClienteSetupObj cliObj;
    private VerificarCamposCadastroService emailService;
    private Handler handler;
    /**
     * Runs a format check plus the server call. The focus listener removes any pending post of it
     * before checking directly, so the same text is not sent twice.
     */
    private Runnable checkEmailRunnable;

    // Callbacks
    private IBasicCallback onBackPressed;
    private IDoubleCallback<Boolean, String> onEmailDigitado;
    private ISimpleCallback<String> onFacebookLogin;

    public static LoginEmailFragment newInstance() {
        return new LoginEmailFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login_email, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Built on the thread running onViewCreated, the main thread, so posted runnables touch
        // views safely.
        handler = new Handler();

        btnContinuar = view.findViewById(R.id.btnContinuar);
        clFacebook = view.findViewById(R.id.clFacebook);
        edtEmail = view.findViewById(R.id.edtEmail);
        txtError = view.findViewById(R.id.txtError);

        ctx = getContext();

        // getContext is null when the fragment is detached. The early return leaves every listener
        // and emailService unset.
        if (ctx == null) {
            return;
        }

        cliObj = ClienteSetupObj.carregar(ctx);

        // Text saved by a previous instance wins, because the saved client email below is used
        // only when the field is still empty.
        if (email != null) {
            edtEmail.setText(email);
        }

        // Chama o login via Facebook
        clFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the trimmed text as it stands, which may be empty or not yet validated.
                onFacebookLogin.callback(edtEmail.getText().toString().trim());
            }
        });

        // Preenche o email salvo do cliente quando o campo ainda está vazio
        if (cliObj != null && !Util.ehVazio(cliObj.getEmail()) && Util.ehVazio(edtEmail.getText().toString())) {
            edtEmail.setText(cliObj.getEmail().trim());
        }

        edtEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // With an empty field, focus changes neither run a check nor clear an error.
                if (edtEmail.getText().length() > 0) {
                    if (!hasFocus) {
                        // Cancela a verificação agendada e verifica o email imediatamente
                        handler.removeCallbacks(checkEmailRunnable);
                        verificarEmailDigitado(true);
                    } else {
                        // Regaining focus hides the error and restores the normal text color while
                        // the user edits.
                        exibeErroEmail(false);
                    }
                }
            }
        });

        emailService = new VerificarCamposCadastroService(ctx, new ICallback() {
            @Override
            public void callback(String msgErro, Serializable respostaObj) {

                // Closes the dialog opened by validar, if one is showing.
                if (pdValidandoEmail != null && pdValidandoEmail.isShowing()) {
                    pdValidandoEmail.dismiss();
                }

                // A null response is treated as a connection failure; emailDisponivel stays null,
                // so the next Continuar press queries again.
                if (respostaObj == null) {
                    Util.showMessageAviso(ctx, R.string.mensagem_erros_conexao);
                    return;
                }

                DefaultObj resp = (DefaultObj) respostaObj;
                if (resp.isSuccess()) {
                    emailDisponivel = true;
                    onEmailDigitado.callback(false, edtEmail.getText().toString());
                } else if (cliObj.getExibir_cadastro_passageiro() != null && cliObj.getExibir_cadastro_passageiro()) {
                    emailDisponivel = false;
                    onEmailDigitado.callback(true, edtEmail.getText().toString());
                } else {
                    // The server rejected the email and sign-up is disabled, so emailDisponivel is
                    // left unchanged and only a generic error is shown.
                    Util.showMessageAviso(ctx, R.string.msg_erro_cadastro);
                }
            }
        });

        checkEmailRunnable = new Runnable() {
            @Override
            public void run() {
                verificarEmailDigitado(true);
            }
        };

        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exibe erros de email; o e-mail pode ter mudado desde a última verificação
                emailDisponivel = null;
                emailValido = verificarEmailDigitado(false);
                if (emailValido && emailDisponivel == null) {
                    // Chama o serviço que verifica se o email digitado já está cadastrado
                    if (verificarEmailDigitado(false)) {
                        chamarServicoEmail();
                    }
                }

                if (!validar()) {
                    return;
                }

                // Verifica os campos para o avanço na tela de login
                if (!emailValido) {
                    txtError.setVisibility(View.VISIBLE);
                    txtError.setText(R.string.emailInvalido);
                }
            }
        });
    }

    @Override
    public void onPause() {
        // Saved for the next instance of this fragment, since the field is static.
        email = edtEmail.getText().toString().trim();
        super.onPause();
    }

    private boolean verificarEmailDigitado(boolean chamarServico) {
        // Empty input fails quietly, without showing the error text.
        if (Util.ehVazio(edtEmail.getText().toString().trim())) {
            emailValido = false;
            return false;
        }

        boolean val = Util.ehEmailValido(edtEmail.getText().toString().trim());
        if (!val) {
            exibeErroEmail(true);
            emailValido = false;
            return false;
        }

        // With false, the caller decides when to send, as the Continuar handler does.
        if (chamarServico) {
            chamarServicoEmail();
        }

        return true;
    }

    private void chamarServicoEmail() {
        VerificarCamposCadastroObj enviar = new VerificarCamposCadastroObj();
        enviar.setEmail(edtEmail.getText().toString().trim());
        emailService.enviar(enviar);
    }

    private void exibeErroEmail(boolean exibir) {
        if (exibir) {
            edtEmail.setTextColor(ContextCompat.getColor(ctx, R.color.light_red));
            txtError.setVisibility(View.VISIBLE);
            txtError.setText(R.string.emailInvalido);
        } else {
            txtError.setVisibility(View.GONE);
            edtEmail.setTextColor(ContextCompat.getColor(ctx, R.color.light_theme_font_title_color));
            txtError.setText("");
        }
    }


    /**
     * Returns false only when the format is valid and availability is still unknown. In that case
     * it also shows the "validating" progress dialog, which the emailService callback dismisses.
     */
    protected boolean validar() {
        boolean bloqueado = false;
        if (emailValido) {
            if (emailDisponivel == null) {
                pdValidandoEmail = Util.getProgressDialog(ctx);
                pdValidandoEmail.setMessage(getString(R.string.validandoEmail));
                pdValidandoEmail.setIndeterminate(true);
                pdValidandoEmail.show();

                bloqueado = true;
            }
        }

        return !bloqueado;
    }

    /**
     * Must run before the user can interact, because the click and service handlers invoke these
     * callbacks directly.
     */
    public void setCallbacks(IBasicCallback onBackPressed,
                             IDoubleCallback<Boolean, String> onEmailDigitado,
                             ISimpleCallback<String> onFacebookLogin) {

        this.onBackPressed = onBackPressed;
        this.onEmailDigitado = onEmailDigitado;
        this.onFacebookLogin = onFacebookLogin;
    }
}
