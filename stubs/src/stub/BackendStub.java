/*
 * Stand-in for the company's backend, which can't be had here. A small HTTP server (the JDK's own
 * server and Gson) on 127.0.0.1 at the port of the app's backend URL setting
 * (src/main/assets/config.properties). Its data is the seed file stubs/seed.json, loaded anew at
 * each start; each answer is computed from the request and that data. Requests are POSTed JSON
 * (the app's request objects' field names); replies carry success, message and, where the app
 * reads them, validationErrors and response. Every request is recorded, so a test can see what
 * the app sent.
 *
 * Alone: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stub.BackendStub
 */
package stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class BackendStub {

    /** One endpoint: the request's JSON body and app key in, the reply out. */
    public interface Endpoint {
        JsonObject handle(JsonObject requisicao, String appKey);
    }

    public static final Gson GSON = new Gson();

    private final HttpServer server;
    private final JsonObject dados;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Map<String, List<JsonObject>> recebidos = new HashMap<>();

    public static void main(String[] args) throws IOException {
        BackendStub stub = start();
        System.out.println("Backend stand-in listening on " + stub.baseUrl());
    }

    /** Starts the stand-in at the port of the app's backend URL setting. */
    public static BackendStub start() throws IOException {
        return new BackendStub(URI.create(config().getProperty("url")).getPort());
    }

    public static Properties config() throws IOException {
        Properties p = new Properties();
        try (Reader r = new InputStreamReader(new FileInputStream(basedir() + "src/main/assets/config.properties"), StandardCharsets.UTF_8)) {
            p.load(r);
        }
        return p;
    }

    private static String basedir() {
        return Files.exists(Paths.get("stubs/seed.json")) ? "" : System.getProperty("basedir", ".") + "/";
    }

    private BackendStub(int porta) throws IOException {
        try (Reader r = new InputStreamReader(new FileInputStream(basedir() + "stubs/seed.json"), StandardCharsets.UTF_8)) {
            dados = JsonParser.parseReader(r).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
        server.createContext("/", this::atender);
        LoginEndpoints.registrar(this);
        CorridaEndpoints.registrar(this);
        PagamentoEndpoints.registrar(this);
        EnderecoEndpoints.registrar(this);
        PainelEndpoints.registrar(this);

        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The server itself, for endpoints that serve other than JSON (e.g. images). */
    public HttpServer servidor() {
        return server;
    }

    /** The seed data, live: endpoints read and change it. */
    public JsonObject dados() {
        return dados;
    }

    public void registrar(String caminho, Endpoint endpoint) {
        endpoints.put(caminho, endpoint);
    }

    /** Every request body received on this path (e.g. "api/push/ping"), oldest first. */
    public synchronized List<JsonObject> recebidos(String caminho) {
        return new ArrayList<>(recebidos.getOrDefault(caminho, new ArrayList<>()));
    }

    /** A reply in the app's format, with the given success and message. */
    public static JsonObject resposta(boolean success, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("success", success);
        if (message != null) {
            r.addProperty("message", message);
        }
        return r;
    }

    /** The element of the seed array whose member campo equals valor (ignoring case), or null. */
    public JsonObject buscar(String colecao, String campo, String valor) {
        JsonArray lista = dados.getAsJsonArray(colecao);
        if (lista == null || valor == null) return null;
        for (JsonElement e : lista) {
            JsonElement v = e.getAsJsonObject().get(campo);
            if (v != null && !v.isJsonNull() && valor.equalsIgnoreCase(v.getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    public static String texto(JsonObject obj, String campo) {
        JsonElement v = obj == null ? null : obj.get(campo);
        return v == null || v.isJsonNull() ? null : v.getAsString();
    }

    private void atender(HttpExchange ex) throws IOException {
        String caminho = ex.getRequestURI().getPath().replaceFirst("^/", "");
        byte[] corpo = ex.getRequestBody().readAllBytes();
        String texto = new String(corpo, StandardCharsets.UTF_8);
        JsonObject req = texto.isBlank() ? new JsonObject() : JsonParser.parseString(texto).getAsJsonObject();
        synchronized (this) {
            recebidos.computeIfAbsent(caminho, k -> new ArrayList<>()).add(req);
        }
        Endpoint endpoint = endpoints.get(caminho);
        int status = 200;
        JsonObject resp;
        if (endpoint == null) {
            status = 404;
            resp = resposta(false, "Caminho desconhecido: " + caminho);
        } else {
            synchronized (this) {
                resp = endpoint.handle(req, ex.getRequestHeaders().getFirst("app-key"));
            }
        }
        byte[] saida = GSON.toJson(resp).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, saida.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(saida);
        }
    }
}
