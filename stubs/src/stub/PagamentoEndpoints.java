package stub;

import com.google.gson.JsonObject;

/** The stand-in's endpoints of this part of the app (see BackendStub): coupon redemption. */
final class PagamentoEndpoints {
    private PagamentoEndpoints() {
    }

    static void registrar(BackendStub stub) {
        // Looks the code up in the seed's "cupons"; a known coupon comes back with the types it covers.
        stub.registrar("api/cupom/resgatar", (req, appKey) -> {
            JsonObject cupom = stub.buscar("cupons", "codigo", BackendStub.texto(req, "codigoCupom"));
            if (cupom == null) {
                return BackendStub.resposta(false, "Cupom inválido ou expirado.");
            }
            JsonObject resposta = new JsonObject();
            resposta.add("codigo", cupom.get("codigo"));
            resposta.add("tipos_pagamento", cupom.get("tipos_pagamento"));
            JsonObject r = BackendStub.resposta(true, null);
            r.add("response", resposta.deepCopy());
            return r;
        });
    }
}
