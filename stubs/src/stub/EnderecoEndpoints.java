package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;

/**
 * The stand-in's endpoints of this part of the app (see BackendStub): the place search and the
 * geocoding Google would do, answered from the seed's "lugares", and the passenger's favourites
 * (seed "favoritos", a list per cliente id).
 */
final class EnderecoEndpoints {
    private EnderecoEndpoints() {
    }

    static void registrar(BackendStub stub) {
        // Places whose description holds the typed text (ignoring case), at most 5.
        stub.registrar("api/places/autocomplete", (req, appKey) -> {
            String texto = minusculas(BackendStub.texto(req, "texto"));
            JsonArray achados = new JsonArray();
            for (JsonElement e : stub.dados().getAsJsonArray("lugares")) {
                if (achados.size() < 5 && minusculas(descricao(e.getAsJsonObject())).contains(texto)) achados.add(e);
            }
            return lista(achados);
        });
        // The place with that description, or else the first holding it.
        stub.registrar("api/places/geocode", (req, appKey) -> {
            String texto = minusculas(BackendStub.texto(req, "endereco"));
            JsonObject achado = null;
            for (JsonElement e : stub.dados().getAsJsonArray("lugares")) {
                String d = minusculas(descricao(e.getAsJsonObject()));
                if (d.equals(texto)) return umLugar(e.getAsJsonObject());
                if (achado == null && !texto.isEmpty() && d.contains(texto)) achado = e.getAsJsonObject();
            }
            return achado == null ? BackendStub.resposta(false, "Endereço não encontrado.") : umLugar(achado);
        });
        // The place nearest the position.
        stub.registrar("api/places/reverse", (req, appKey) -> {
            double lat = req.get("lat").getAsDouble(), lng = req.get("lng").getAsDouble();
            JsonObject achado = null;
            double menor = Double.MAX_VALUE;
            for (JsonElement e : stub.dados().getAsJsonArray("lugares")) {
                JsonObject l = e.getAsJsonObject();
                double d = Math.pow(l.get("lat").getAsDouble() - lat, 2) + Math.pow(l.get("lng").getAsDouble() - lng, 2);
                if (d < menor) {
                    menor = d;
                    achado = l;
                }
            }
            return achado == null ? BackendStub.resposta(false, "Endereço não encontrado.") : umLugar(achado);
        });
        // Each change answers with the passenger's favourites as they then stand.
        stub.registrar("api/enderecos/favoritar", (req, appKey) -> alterarFavorito(stub, req, true));
        stub.registrar("api/enderecos/excluirFavorito", (req, appKey) -> alterarFavorito(stub, req, false));
    }

    private static JsonObject alterarFavorito(BackendStub stub, JsonObject req, boolean incluir) {
        String clienteId = BackendStub.texto(req, "clienteId");
        JsonObject endereco = req.getAsJsonObject("endereco");
        if (clienteId == null || endereco == null) return BackendStub.resposta(false, "Passageiro ou endereço não informado.");
        JsonObject porCliente = stub.dados().getAsJsonObject("favoritos");
        JsonArray atual = porCliente.has(clienteId) ? porCliente.getAsJsonArray(clienteId) : new JsonArray();
        JsonArray nova = new JsonArray();
        for (JsonElement e : atual) {
            if (!mesmoPonto(e.getAsJsonObject(), endereco)) nova.add(e);
        }
        if (incluir) nova.add(endereco);
        porCliente.add(clienteId, nova);
        return lista(nova);
    }

    private static boolean mesmoPonto(JsonObject a, JsonObject b) {
        return Math.abs(a.get("lat").getAsDouble() - b.get("lat").getAsDouble()) < 1e-4
                && Math.abs(a.get("lng").getAsDouble() - b.get("lng").getAsDouble()) < 1e-4;
    }

    /** As the app composes it: apelido, endereco, bairro, cidade, estado, the empty ones left out. */
    private static String descricao(JsonObject lugar) {
        StringBuilder sb = new StringBuilder();
        for (String campo : new String[]{"apelido", "endereco", "bairro", "cidade", "estado"}) {
            String v = BackendStub.texto(lugar, campo);
            if (v == null || v.trim().isEmpty()) continue;
            if (sb.length() > 0) sb.append(", ");
            sb.append(v.trim());
        }
        return sb.toString();
    }

    private static String minusculas(String s) {
        return s == null ? "" : s.trim().toLowerCase(Locale.ROOT);
    }

    private static JsonObject umLugar(JsonObject lugar) {
        JsonArray a = new JsonArray();
        a.add(lugar);
        return lista(a);
    }

    private static JsonObject lista(JsonArray enderecos) {
        JsonObject r = BackendStub.resposta(true, null);
        r.add("response", enderecos.deepCopy());
        return r;
    }
}
