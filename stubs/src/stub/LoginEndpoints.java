package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * The stand-in's endpoints of this part of the app (see BackendStub): e-mail check, login (e-mail
 * and password, or Facebook token), activation code, the client config per app key and the
 * environments list. Data: the seed's "passageiros", "configuracoes" and "ambientes".
 */
final class LoginEndpoints {
    private LoginEndpoints() {
    }

    static void registrar(BackendStub stub) {
        // success = the e-mail is free (no passenger has it).
        stub.registrar("api/passageiro/verificarEmail", (req, appKey) -> {
            String email = BackendStub.texto(req, "email");
            return stub.buscar("passageiros", "email", email) == null
                    ? BackendStub.resposta(true, null)
                    : BackendStub.resposta(false, "E-mail já cadastrado: " + email);
        });

        stub.registrar("api/passageiro/login", (req, appKey) -> {
            String fbToken = BackendStub.texto(req, "fb_access_token");
            JsonObject p;
            if (fbToken != null && !fbToken.isEmpty()) {
                p = stub.buscar("passageiros", "fb_token", fbToken);
                if (p == null) {
                    // No passenger has this Facebook account: the app goes on to registration.
                    JsonObject r = BackendStub.resposta(false, "Conta do Facebook sem cadastro.");
                    JsonObject erro = new JsonObject();
                    erro.addProperty("field", "fb_email");
                    erro.addProperty("message", "E-mail do Facebook não cadastrado.");
                    JsonArray erros = new JsonArray();
                    erros.add(erro);
                    r.add("validationErrors", erros);
                    return r;
                }
            } else {
                p = stub.buscar("passageiros", "email", BackendStub.texto(req, "login"));
                if (p == null || !p.get("senha").getAsString().equals(BackendStub.texto(req, "senha"))) {
                    return BackendStub.resposta(false, "E-mail ou senha inválidos.");
                }
            }
            if (!p.get("ativado").getAsBoolean()) {
                return BackendStub.resposta(false, "email - CLIENTE_AGUARDANDO_ATIVACAO");
            }
            JsonObject dados = new JsonObject();
            dados.add("cliente_id", p.get("cliente_id"));
            dados.add("nome", p.get("nome"));
            dados.add("email", p.get("email"));
            dados.addProperty("mensagem", "Bem-vindo, " + p.get("nome").getAsString() + "!");
            JsonObject r = BackendStub.resposta(true, null);
            r.add("response", dados);
            return r;
        });

        stub.registrar("api/passageiro/tokenAtivacao", (req, appKey) -> {
            String email = BackendStub.texto(req, "login");
            JsonObject p = stub.buscar("passageiros", "email", email);
            if (p == null) {
                return BackendStub.resposta(false, "E-mail não cadastrado: " + email);
            }
            if (p.get("ativado").getAsBoolean()) {
                return BackendStub.resposta(false, "A conta " + email + " já está ativada.");
            }
            JsonObject dados = new JsonObject();
            dados.addProperty("mensagem", "Enviamos um novo código de ativação para " + p.get("email").getAsString());
            JsonObject r = BackendStub.resposta(true, null);
            r.add("response", dados);
            return r;
        });

        // The config of the brand whose app key came in the header.
        stub.registrar("api/passageiro/config", (req, appKey) -> {
            JsonObject config = stub.buscar("configuracoes", "app_key", appKey);
            if (config == null) {
                return BackendStub.resposta(false, "Chave de app desconhecida: " + appKey);
            }
            JsonObject r = BackendStub.resposta(true, null);
            r.add("response", config.deepCopy());
            return r;
        });

        stub.registrar("api/ambientes", (req, appKey) -> {
            JsonObject r = BackendStub.resposta(true, null);
            r.add("response", stub.dados().getAsJsonArray("ambientes").deepCopy());
            return r;
        });
    }
}
