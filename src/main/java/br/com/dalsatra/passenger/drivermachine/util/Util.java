/*
 * Static helpers shared across the app: configuration read from the config.properties asset, with
 * url and app_key overrides kept in the TXM_AMBIENTE preferences; empty checks; text checks and
 * flavor-specific resources chosen by tipo_app (executivo or moto); dialogs; fonts; notifications;
 * analytics event names; and files in the app's files folder, including trip logs trimmed to a
 * fixed count. getPropriedade reopens and parses the asset on every call, so the flavor checks
 * read it each time. The only static state is the font cache.
 */
package br.com.dalsatra.passenger.drivermachine.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.Normalizer;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import br.com.dalsatra.passenger.drivermachine.R;
import br.com.dalsatra.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.dalsatra.passenger.drivermachine.servico.core.ICallback;
import br.com.dalsatra.passenger.drivermachine.util.logcorrida.LogCorridaManager;

public class Util {

    /**
     * Id used for new-message notifications; posting again with the same id replaces the earlier
     * notification.
     */
    public static int NOVA_MENSAGEM_NOTIFICATION_ID = 2;
    /**
     * Channel used by the short showNotification overload; criarCanal creates it on first use.
     */
    public static final String CANAL_PADRAO = "MCH_NOTIFICATION_CHANNEL_ID";
    /**
     * Preferences file holding the url and app_key overrides read by getURL and getAppKey.
     */
    private static final String PREFS_AMBIENTE = "TXM_AMBIENTE";
    /**
     * Word boundaries mean only whole words match: "motoristas" and the "taxista" inside
     * "mototaxista" are left alone.
     */
    private static final Pattern PALAVRA_CONDUTOR = Pattern.compile("\\b(taxista|motorista)\\b", Pattern.CASE_INSENSITIVE);
    /**
     * Filled lazily by getFonte and kept for the life of the process, so each font file is loaded
     * once.
     */
    private static final Map<String, Typeface> fontes = new HashMap<>();

    // Configurações (assets/config.properties)

    /** Valor da chave no config.properties dos assets, ou null. */
    public static String getPropriedade(Context ctx, String chave) {
        Properties p = new Properties();
        try (InputStream in = ctx.getAssets().open("config.properties")) {
            // Read through a UTF-8 reader because Properties.load on a raw stream decodes as
            // ISO-8859-1 and would garble accented values; on failure the empty Properties yields
            // null.
            p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            CrashUtil.logException(e);
        }
        return p.getProperty(chave);
    }

    public static String getPropertiesURL(Context ctx) {
        return getPropriedade(ctx, "url");
    }

    /** Ambiente escolhido (EnvironmentUtil) ou o das configurações. */
    public static String getURL(Context ctx) {
        // A blank stored value counts as missing, falling back to the asset's url.
        String url = ctx.getSharedPreferences(PREFS_AMBIENTE, Context.MODE_PRIVATE).getString("url", null);
        return ehVazio(url) ? getPropertiesURL(ctx) : url;
    }

    public static String getAppKey(Context ctx) {
        String chave = ctx.getSharedPreferences(PREFS_AMBIENTE, Context.MODE_PRIVATE).getString("app_key", null);
        // RefreshDataUtil compares this value before and after a request to drop replies for an
        // app key that has changed.
        return ehVazio(chave) ? getPropriedade(ctx, "app_key") : chave;
    }

    public static boolean isTaxiExecutivo(Context ctx) {
        // equalsIgnoreCase with a null argument is false, so a missing tipo_app means neither
        // flavor.
        return "executivo".equalsIgnoreCase(getPropriedade(ctx, "tipo_app"));
    }

    public static boolean isMotoTaxi(Context ctx) {
        return "moto".equalsIgnoreCase(getPropriedade(ctx, "tipo_app"));
    }

    // Vazios

    public static boolean ehVazio(CharSequence texto) {
        // Whitespace-only text is empty, e.g. "  " gives true.
        return texto == null || texto.toString().trim().isEmpty();
    }

    public static boolean ehVazio(Object[] lista) {
        return lista == null || lista.length == 0;
    }

    public static boolean ehVazio(Collection<?> lista) {
        return lista == null || lista.isEmpty();
    }

    // Textos

    public static String md5(String texto) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(texto.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            // %02x on a Byte adds 256 to negative values, so every byte becomes two lowercase hex
            // digits and the result has 32 characters.
            for (byte b : hash) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String apenasAlfanumericos(String texto) {
        // Removes everything but ASCII letters and digits, accented letters included, e.g. "(11)
        // 9876-5432" gives "1198765432".
        return texto == null ? null : texto.replaceAll("[^A-Za-z0-9]", "");
    }

    /** Telefone com DDD (10 ou 11 dígitos), opcionalmente precedido de 55. */
    public static boolean validarTelefone(String telefone) {
        String limpo = apenasAlfanumericos(telefone);
        // E.g. "+55 (11) 98765-4321" cleans to "5511987654321", 55 plus 11 digits, which matches;
        // leftover letters fail the \d check.
        return limpo != null && limpo.matches("(55)?\\d{10,11}");
    }

    public static boolean ehEmailValido(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static Spanned getSpannedStringFromHtml(String html) {
        if (html == null) return null;
        // FROM_HTML_MODE_LEGACY keeps the same rendering as the single-argument method used below
        // API 24.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(html);
    }

    /** Id do recurso <nome>_executivo / <nome>_moto da bandeira, se existir; senão o próprio id. */
    public static int getDynamicId(Context ctx, int resId) {
        String sufixo = isTaxiExecutivo(ctx) ? "_executivo" : isMotoTaxi(ctx) ? "_moto" : null;
        if (sufixo == null) return resId;
        Resources res = ctx.getResources();
        // E.g. R.drawable.logo in the moto flavor looks up drawable "logo_moto"; getIdentifier
        // gives 0 when it does not exist, and the original id is kept.
        int id = res.getIdentifier(res.getResourceEntryName(resId) + sufixo, res.getResourceTypeName(resId), ctx.getPackageName());
        return id != 0 ? id : resId;
    }

    /** Texto do recurso da bandeira, com a palavra do condutor trocada pela da bandeira (executivo: motorista; moto: mototaxista). */
    public static String getStringSubstituida(Context ctx, int resId) {
        String texto = ctx.getString(getDynamicId(ctx, resId));
        String palavra = isTaxiExecutivo(ctx) ? "motorista" : isMotoTaxi(ctx) ? "mototaxista" : null;
        if (palavra == null) return texto;
        Matcher m = PALAVRA_CONDUTOR.matcher(texto);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            // Only the first letter's case is followed: "Taxista" in the executivo flavor becomes
            // "Motorista", and "TAXISTA" also becomes "Motorista".
            String troca = Character.isUpperCase(m.group().charAt(0)) ? Character.toUpperCase(palavra.charAt(0)) + palavra.substring(1) : palavra;
            m.appendReplacement(sb, troca);
        }
        m.appendTail(sb);
        return sb.toString();
    }

    // Interface

    public static Typeface getCustomFontNextHeavy(Context ctx) {
        return getFonte(ctx, "NextHeavy.ttf");
    }

    public static Typeface getCustomFontBold(Context ctx) {
        return getFonte(ctx, "Bold.ttf");
    }

    private static Typeface getFonte(Context ctx, String arquivo) {
        // A font that fails to load is replaced by DEFAULT_BOLD, which is cached too, so the asset
        // is not tried again.
        Typeface fonte = fontes.get(arquivo);
        if (fonte == null) {
            try {
                fonte = Typeface.createFromAsset(ctx.getAssets(), "fonts/" + arquivo);
            } catch (RuntimeException e) {
                CrashUtil.logException(e);
                fonte = Typeface.DEFAULT_BOLD;
            }
            fontes.put(arquivo, fonte);
        }
        return fonte;
    }

    public static ProgressDialog getProgressDialog(Context ctx) {
        ProgressDialog pd = new ProgressDialog(ctx);
        // Back press cannot close it, so the caller has to dismiss it.
        pd.setCancelable(false);
        return pd;
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the view's window token, so the view must be attached to a window.
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showMessageAviso(Context ctx, int resId) {
        showMessageAviso(ctx, ctx.getString(resId));
    }

    public static void showMessageAviso(Context ctx, String mensagem) {
        // Showing a dialog on a finishing activity would fail on its dead window, so the notice is
        // dropped instead.
        if (ctx instanceof Activity && ((Activity) ctx).isFinishing()) return;
        new AlertDialog.Builder(ctx)
                .setTitle(R.string.aviso)
                .setMessage(mensagem)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /** Lista de opções; a escolha chega como callback(null, Integer índice). */
    public static void showMultipleOptionsDialogWithMessage(Context ctx, String titulo, String mensagem, String[] opcoes, ICallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx)
                .setItems(opcoes, (dialog, indice) -> callback.callback(null, indice));
        if (ehVazio(mensagem)) {
            builder.setTitle(titulo);
        } else {
            // setMessage esconderia a lista: a mensagem vai junto do título
            TextView txt = new TextView(ctx);
            // 20 dp in pixels, e.g. density 2.0 gives 40 px on three sides and 20 px at the
            // bottom.
            int p = (int) (20 * ctx.getResources().getDisplayMetrics().density);
            txt.setPadding(p, p, p, p / 2);
            txt.setText(titulo + "\n\n" + mensagem);
            builder.setCustomTitle(txt);
        }
        builder.show();
    }

    // Notificações

    public static void showNotification(Context ctx, String mensagem, int id, Class<?> activity) {
        showNotification(ctx, mensagem, CANAL_PADRAO, id, activity);
    }

    /** The notification manager, with the channel created where the platform needs one (O+). */
    public static NotificationManager criarCanal(Context ctx, String canalId) {
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist from API 26; one is created only if its id is not yet registered, so an
        // existing channel keeps its settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && nm.getNotificationChannel(canalId) == null) {
            nm.createNotificationChannel(new NotificationChannel(canalId, ctx.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        }
        return nm;
    }

    public static void showNotification(Context ctx, String mensagem, String canalId, int id, Class<?> activity) {
        NotificationManager nm = criarCanal(ctx, canalId);
        // CLEAR_TOP brings an existing instance of the activity forward, closing those above it,
        // instead of stacking a new one.
        Intent intent = new Intent(ctx, activity).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The notification id doubles as request code, so each id keeps its own PendingIntent, and
        // UPDATE_CURRENT refreshes it when the same id is posted again.
        PendingIntent pi = PendingIntent.getActivity(ctx, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | ManagerUtil.getSafeImmutableFlag());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, canalId)
                .setContentTitle(ctx.getString(R.string.app_name))
                .setSmallIcon(R.drawable.ic_taxi_white_24)
                .setContentText(mensagem)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(mensagem))
                .setContentIntent(pi)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH);
        nm.notify(id, builder.build());
    }

    /**
     * Removes the notification posted with this id, such as NOVA_MENSAGEM_NOTIFICATION_ID.
     */
    public static void hideNotification(Context ctx, int id) {
        ((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }

    // Posição e analytics

    /** Sem latitude/longitude, ou ambas 0. */
    public static boolean invalidPosition(EnderecoObj endereco) {
        return endereco == null || endereco.getLat() == null || endereco.getLng() == null
                || (endereco.getLat() == 0 && endereco.getLng() == 0);
    }

    /** Evento com nome tirado da categoria (letras, dígitos e _, até 40) e a ação/fonte como parâmetros. */
    public static void logFAEvent(FirebaseAnalytics fa, String categoria, String acao, String fonte, Long valor) {
        if (fa == null || categoria == null) return;
        // NFD splits accented letters, and the accent becomes part of a replaced run, e.g. "Pedido
        // Concluído!" becomes "Pedido_Conclui_do" after leading and trailing underscores are
        // removed.
        String nome = Normalizer.normalize(categoria, Normalizer.Form.NFD).replaceAll("[^A-Za-z0-9]+", "_").replaceAll("^_+|_+$", "");
        // Names must start with a letter, e.g. "123 ok" becomes "evento_123_ok" and an empty
        // result becomes "evento_".
        if (nome.isEmpty() || !Character.isLetter(nome.charAt(0))) nome = "evento_" + nome;
        if (nome.length() > 40) nome = nome.substring(0, 40);
        Bundle params = new Bundle();
        if (acao != null) params.putString("acao", acao);
        if (fonte != null) params.putString("fonte", fonte);
        if (valor != null) params.putLong(FirebaseAnalytics.Param.VALUE, valor);
        fa.logEvent(nome, params);
    }

    // Arquivos (pasta files do app)

    public static String readFromFile(String nome, Context ctx) {
        File arquivo = new File(ctx.getFilesDir(), nome);
        // A missing file gives null, unlike an existing empty file, which gives "".
        if (!arquivo.exists()) return null;
        try (FileInputStream in = new FileInputStream(arquivo)) {
            ByteArrayOutputStream dados = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) dados.write(buffer, 0, n);
            // Decoded as UTF-8 to match what escrever writes.
            return dados.toString("UTF-8");
        } catch (IOException e) {
            CrashUtil.logException(e);
            return null;
        }
    }

    public static void appendToFile(String nome, String conteudo, Context ctx) {
        escrever(new File(ctx.getFilesDir(), nome), conteudo, true);
    }

    public static boolean doesFileExists(String nome, Context ctx) {
        return new File(ctx.getFilesDir(), nome).exists();
    }

    public static void criarLogCorrida(Context ctx, String solicitacaoId, String conteudo) {
        // Each request id has its own file, overwritten rather than appended on each call.
        escrever(new File(ctx.getFilesDir(), LogCorridaManager.TXM_FILE_LOG_DEBUG_PREFIX + solicitacaoId + ".txt"), conteudo, false);
    }

    /** Mantém só os LogCorridaManager.MAX_ARQUIVOS_LOGS arquivos mais recentes com o prefixo. */
    public static void limparArquivosAntigos(Context ctx, String prefixo) {
        // listFiles returns null when the folder cannot be read, and the method then does nothing.
        File[] arquivos = ctx.getFilesDir().listFiles((dir, nome) -> nome.startsWith(prefixo));
        if (arquivos == null || arquivos.length <= LogCorridaManager.MAX_ARQUIVOS_LOGS) return;
        // Sorted oldest first, so the loop deletes only the surplus oldest files; e.g. 13 files
        // with a limit of 10 delete the 3 oldest.
        Arrays.sort(arquivos, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        for (int i = 0; i < arquivos.length - LogCorridaManager.MAX_ARQUIVOS_LOGS; i++) {
            if (!arquivos[i].delete()) CrashUtil.log("Não foi possível apagar " + arquivos[i].getName());
        }
    }

    private static void escrever(File arquivo, String conteudo, boolean anexar) {
        try (FileOutputStream out = new FileOutputStream(arquivo, anexar)) {
            // String.valueOf writes a null conteudo as the text "null"; write errors are logged,
            // not thrown.
            out.write(String.valueOf(conteudo).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            CrashUtil.logException(e);
        }
    }
}
