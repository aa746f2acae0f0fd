package stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The stand-in's ride panel endpoint (see BackendStub): "api/corrida/ligar" {solicitacaoId}, the
 * call by integration, answered from the ride in the seed's "corridas".
 */
final class PainelEndpoints {
    private PainelEndpoints() {
    }

    static void registrar(BackendStub stub) {
        stub.registrar("api/corrida/ligar", (req, appKey) -> {
            JsonObject corrida = stub.buscar("corridas", "id", BackendStub.texto(req, "solicitacaoId"));
            if (corrida == null) return BackendStub.resposta(false, "Corrida não encontrada.");
            JsonElement integracao = corrida.get("ligacao_via_integracao");
            if (integracao == null || !integracao.getAsBoolean())
                return BackendStub.resposta(false, "Esta corrida não permite ligação via integração.");
            String status = BackendStub.texto(corrida.getAsJsonObject("statusSolicitacao"), "status");
            if ("FINALIZADO".equals(status) || "CANCELADO".equals(status))
                return BackendStub.resposta(false, "A corrida já foi encerrada.");
            JsonElement taxista = corrida.get("taxista");
            if (taxista == null || taxista.isJsonNull() || BackendStub.texto(taxista.getAsJsonObject(), "telefone") == null)
                return BackendStub.resposta(false, "A corrida ainda não tem motorista.");
            return BackendStub.resposta(true, null);
        });
    }
}
