package stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * The stand-in's ride endpoints (see BackendStub): push acknowledgement, ride log upload, ride
 * details, and a call of its own ("api/teste/corrida/estado" {id, estado}) that moves a ride on, so
 * the app's polling sees each change. Data: the seed's "corridas". Driver photos are served as
 * small one-colour PNGs under /fotos/.
 */
final class CorridaEndpoints {
    private CorridaEndpoints() {
    }

    /** estado: status, status name, message to the client, record, record name. */
    private static final String[][] ESTADOS = {
            {"ACEITA", "ACEITO", "Aceita", "Motorista a caminho", null, null},
            {"CHEGANDO", "ACEITO", "Aceita", "Motorista a caminho", "ARREDORES_DO_LOCAL", "Motorista nas proximidades"},
            {"CHEGOU", "ACEITO", "Aceita", "Motorista a caminho", "CHEGADA_AO_LOCAL", "Chegou ao local"},
            {"EM_ANDAMENTO", "EM_ANDAMENTO", "Em andamento", "Boa viagem!", "PASSAGEIRO_MARCA_QUE_ENTROU", "Passageiro a bordo"},
            {"FINALIZADA", "FINALIZADO", "Finalizada", "Corrida finalizada. Obrigado!", null, null},
            {"CANCELADA", "CANCELADO", "Cancelada", "Sua corrida foi cancelada.", null, null},
    };

    static void registrar(BackendStub stub) {
        servirFotos(stub);
        stub.registrar("api/push/ping", (req, appKey) -> {
            String pushId = BackendStub.texto(req, "pushId");
            boolean ok = pushId != null && !pushId.isEmpty();
            JsonObject r = BackendStub.resposta(ok, ok ? null : "Push sem identificação.");
            r.addProperty("pushId", pushId);
            return r;
        });

        stub.registrar("api/corrida/log", (req, appKey) -> {
            String id = BackendStub.texto(req, "solicitacaoId");
            String log = BackendStub.texto(req, "logCorrida");
            if (stub.buscar("corridas", "id", id) == null) return BackendStub.resposta(false, "Corrida não encontrada: " + id);
            if (log == null || log.isEmpty()) return BackendStub.resposta(false, "Log vazio.");
            return BackendStub.resposta(true, null);
        });

        stub.registrar("api/corrida/detalhes", (req, appKey) -> {
            JsonObject corrida = stub.buscar("corridas", "id", BackendStub.texto(req, "solicitacaoId"));
            if (corrida == null) return BackendStub.resposta(false, "Corrida não encontrada.");
            JsonObject r = BackendStub.resposta(true, null);
            r.add("response", resposta(stub, corrida));
            return r;
        });

        stub.registrar("api/teste/corrida/estado", (req, appKey) -> {
            JsonObject corrida = stub.buscar("corridas", "id", BackendStub.texto(req, "id"));
            if (corrida == null) return BackendStub.resposta(false, "Corrida não encontrada.");
            String erro = mudarEstado(corrida, BackendStub.texto(req, "estado"));
            if (erro != null) return BackendStub.resposta(false, erro);
            JsonObject r = BackendStub.resposta(true, null);
            r.add("response", resposta(stub, corrida));
            return r;
        });
    }

    /** The drivers' photos: one-colour PNGs under /fotos/. */
    private static void servirFotos(BackendStub stub) {
        stub.servidor().createContext("/fotos/", ex -> {
            BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
            int cor = ex.getRequestURI().getPath().hashCode() & 0xFFFFFF;
            for (int x = 0; x < 48; x++) for (int y = 0; y < 48; y++) img.setRGB(x, y, cor);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(img, "png", png);
            ex.getResponseHeaders().add("Content-Type", "image/png");
            ex.sendResponseHeaders(200, png.size());
            try (OutputStream out = ex.getResponseBody()) {
                png.writeTo(out);
            }
        });
    }

    /** The ride as the app reads it: no future driver, absolute photo URL, arrival estimate from the positions. */
    private static JsonObject resposta(BackendStub stub, JsonObject corrida) {
        JsonObject r = corrida.deepCopy();
        r.remove("motorista");
        JsonObject taxista = objeto(r, "taxista");
        String foto = BackendStub.texto(taxista, "foto_rosto_url");
        if (foto != null && !foto.startsWith("http")) taxista.addProperty("foto_rosto_url", stub.baseUrl() + foto);
        JsonObject partida = objeto(r, "endereco_partida");
        boolean aCaminho = "ACEITO".equals(BackendStub.texto(objeto(r, "statusSolicitacao"), "status"));
        if (aCaminho && partida != null && BackendStub.texto(r, "lat_taxi") != null) {
            // about 30 km/h in a straight line
            double metros = distancia(num(r, "lat_taxi"), num(r, "lng_taxi"), num(partida, "lat"), num(partida, "lng"));
            r.addProperty("estimativa_segundos_passageiro", String.valueOf(Math.round(metros / 8.3)));
        }
        return r;
    }

    private static String mudarEstado(JsonObject corrida, String estado) {
        String[] e = null;
        for (String[] linha : ESTADOS) if (linha[0].equalsIgnoreCase(String.valueOf(estado))) e = linha;
        if (e == null) return "Estado desconhecido: " + estado;
        JsonObject motorista = objeto(corrida, "motorista");
        if (e[0].equals("ACEITA") && objeto(corrida, "taxista") == null) {
            if (motorista == null) return "Nenhum motorista para aceitar a corrida.";
            corrida.add("taxista", motorista.deepCopy());
            corrida.add("lat_taxi", motorista.get("lat"));
            corrida.add("lng_taxi", motorista.get("lng"));
        } else if (!e[1].equals("CANCELADO") && objeto(corrida, "taxista") == null) {
            return "A corrida ainda não tem motorista.";
        }
        JsonObject partida = objeto(corrida, "endereco_partida");
        JsonObject destino = objeto(corrida, "endereco_desejado");
        if (e[0].equals("CHEGANDO") && partida != null) {
            // halfway to the pickup point
            corrida.addProperty("lat_taxi", (num(corrida, "lat_taxi") + num(partida, "lat")) / 2);
            corrida.addProperty("lng_taxi", (num(corrida, "lng_taxi") + num(partida, "lng")) / 2);
        } else if ((e[0].equals("CHEGOU") || e[0].equals("EM_ANDAMENTO")) && partida != null) {
            corrida.add("lat_taxi", partida.get("lat"));
            corrida.add("lng_taxi", partida.get("lng"));
        } else if (e[0].equals("FINALIZADA") && destino != null) {
            corrida.add("lat_taxi", destino.get("lat"));
            corrida.add("lng_taxi", destino.get("lng"));
        }
        JsonObject status = new JsonObject();
        status.addProperty("status", e[1]);
        status.addProperty("nome", e[2]);
        status.addProperty("mensagem_cliente", e[3]);
        corrida.add("statusSolicitacao", status);
        JsonObject registro = new JsonObject();
        registro.addProperty("registro", e[4]);
        registro.addProperty("nome", e[5]);
        corrida.add("registroCorrida", registro);
        return null;
    }

    private static JsonObject objeto(JsonObject o, String campo) {
        JsonElement v = o == null ? null : o.get(campo);
        return v == null || v.isJsonNull() ? null : v.getAsJsonObject();
    }

    private static double num(JsonObject o, String campo) {
        return o.get(campo).getAsDouble();
    }

    private static double distancia(double lat1, double lng1, double lat2, double lng2) {
        double x = Math.toRadians(lng2 - lng1) * Math.cos(Math.toRadians((lat1 + lat2) / 2));
        double y = Math.toRadians(lat2 - lat1);
        return Math.sqrt(x * x + y * y) * 6371000;
    }
}
