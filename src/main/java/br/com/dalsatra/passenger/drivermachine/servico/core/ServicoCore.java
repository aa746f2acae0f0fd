/*
 * Runs one JSON POST per enviarObj call and reports its outcome once, through whichever callback
 * the constructor received. enviarObj marks the service running and reads the URL and key on the
 * caller's thread. A new thread then posts and parses the reply. entregar moves the result to the
 * main looper, clears running and calls back. The static GSON instance is also used elsewhere to
 * copy objects between classes.
 */
package br.com.dalsatra.passenger.drivermachine.servico.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import br.com.dalsatra.passenger.drivermachine.obj.DefaultObj;
import br.com.dalsatra.passenger.drivermachine.util.Util;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Core shared by the service classes. It sends the request object as JSON (its own field names)
 * to the backend's base URL (Util.getURL) plus the service's path, with the app key in the
 * "app-key" header, on a background thread, and hands the parsed reply to the callback on the
 * main thread. When the call fails the reply is null and the message says why; an unsuccessful
 * reply comes with the server's message.
 */
public class ServicoCore<T extends Serializable> {
    /**
     * One shared Gson serves every request thread; Gson instances are thread-safe.
     */
    public static final Gson GSON = new Gson();

    protected final Context context;
    private final String caminho;
    private final Class<T> classeResposta;
    private final ICallback callback;
    private final ICallback2 callback2;
    /**
     * volatile because it is written on the caller's thread and on the main thread and read
     * through isRunning from either.
     */
    private volatile boolean running = false;

    public ServicoCore(Context context, String caminho, Class<T> classeResposta, ICallback callback) {
        this(context, caminho, classeResposta, callback, null);
    }

    public ServicoCore(Context context, String caminho, Class<T> classeResposta, ICallback2 callback2) {
        this(context, caminho, classeResposta, null, callback2);
    }

    /**
     * The public constructors each set exactly one callback; if that one is null, the result is
     * dropped.
     */
    private ServicoCore(Context context, String caminho, Class<T> classeResposta, ICallback callback, ICallback2 callback2) {
        this.context = context;
        this.caminho = caminho;
        this.classeResposta = classeResposta;
        this.callback = callback;
        this.callback2 = callback2;
    }

    public boolean isRunning() {
        return running;
    }

    public void enviarObj(final Object requisicao) {
        running = true;
        // Read before the thread starts, so an environment change made after this call does not
        // affect the request in flight.
        final String url = Util.getURL(context) + caminho;
        final String appKey = Util.getAppKey(context);
        new Thread(() -> {
            T resposta = null;
            String msgErro = null;
            boolean erroConexao = false;
            try {
                // Error statuses still have their body parsed, so a server's JSON error message
                // arrives here like a normal reply.
                resposta = GSON.fromJson(post(url, appKey, GSON.toJson(requisicao)), classeResposta);
                // Only DefaultObj replies are checked; other reply types are passed on as parsed,
                // without a success check.
                if (resposta instanceof DefaultObj && !((DefaultObj) resposta).isSuccess()) {
                    msgErro = ((DefaultObj) resposta).getMessage();
                }
            } catch (IOException e) {
                // Timeouts and unreachable hosts land here; erroConexao is set in this case only.
                erroConexao = true;
                msgErro = "Falha de conexão: " + e.getMessage();
            } catch (RuntimeException e) {
                // Malformed JSON throws a RuntimeException from Gson; resposta stays null and
                // msgErro explains why.
                msgErro = "Resposta inválida do servidor: " + e.getMessage();
            }
            entregar(msgErro, resposta, erroConexao);
        }).start();
    }

    private void entregar(final String msgErro, final T resposta, final boolean erroConexao) {
        new Handler(Looper.getMainLooper()).post(() -> {
            running = false;
            // callback2 is tried first, though through the public constructors only one of the two
            // is ever set.
            if (callback2 != null) {
                callback2.callback(msgErro, resposta, erroConexao);
            } else if (callback != null) {
                callback.callback(msgErro, resposta);
            }
        });
    }

    private static String post(String url, String appKey, String corpo) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        try {
            con.setRequestMethod("POST");
            // 10 s to connect and 20 s to read; exceeding either throws a SocketTimeoutException,
            // which is an IOException and so counts as a connection error.
            con.setConnectTimeout(10000);
            con.setReadTimeout(20000);
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // The header is left out when no key is configured.
            if (appKey != null) {
                con.setRequestProperty("app-key", appKey);
            }
            try (OutputStream out = con.getOutputStream()) {
                out.write(corpo.getBytes(StandardCharsets.UTF_8));
            }
            // Codes of 400 and above are read from the error stream so the server's message can
            // still be parsed; when there is no body, for example a bare 500, the stream is null
            // and the check below raises "HTTP 500".
            InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream();
            if (in == null) {
                throw new IOException("HTTP " + con.getResponseCode());
            }
            try (InputStream is = in) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[8192];
                // read returns -1 at end of stream, which ends the loop; with a non-empty buffer
                // it never returns 0.
                for (int n; (n = is.read(b)) > 0; ) {
                    buf.write(b, 0, n);
                }
                return buf.toString("UTF-8");
            }
        } finally {
            // Runs on every path, including when the status check or a read throws.
            con.disconnect();
        }
    }
}
