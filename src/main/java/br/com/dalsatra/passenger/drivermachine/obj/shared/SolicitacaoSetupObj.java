/*
 * Keeps the current ride's details between runs and shares one in-memory copy among callers.
 * carregar compares the JSON stored for the class with the JSON this instance last loaded or
 * saved, and rebuilds the instance only when the two differ. salvar stores the object and records
 * the new JSON, so a save through the live instance keeps it live. Apart from loading,
 * updateFromDetalhesCorrida is the one place that sets the ride. The accessors read through it and
 * answer null, or 0 and false for the counter and flag, when no ride is stored.
 */
package br.com.dalsatra.passenger.drivermachine.obj.shared;

import android.content.Context;

import br.com.dalsatra.passenger.drivermachine.obj.SolicitacaoParadaObj;
import br.com.dalsatra.passenger.drivermachine.obj.json.DetalhesCorridaClienteObj;
import br.com.dalsatra.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.dalsatra.passenger.drivermachine.util.Util;

import java.io.Serializable;
import java.util.Objects;

/**
 * The passenger's current ride, as the last corrida/detalhes reply gave it. carregar hands out one
 * live instance (so the ride panel, the log and MessageController see each update) and loads it
 * anew only when the stored copy was changed or dropped elsewhere.
 */
public class SolicitacaoSetupObj extends SharedObj {
    /**
     * Handed out by every carregar call until the stored JSON stops matching its guardado.
     */
    private static SolicitacaoSetupObj instancia;

    private Solicitacao solicitacao;
    /**
     * Transient, so it is not part of the stored JSON. It holds the exact string this instance was
     * loaded from or last wrote, and is null when loaded from an empty store.
     */
    private transient String guardado;

    public static synchronized SolicitacaoSetupObj carregar(Context c) {
        String json = guardado(c, SolicitacaoSetupObj.class);
        // Example: after SharedObj.apagar removes the entry, json is null while the live instance
        // still holds its last JSON, so a fresh empty object is loaded with guardado null. The
        // next call finds null equal to null and keeps that object.
        if (instancia == null || !Objects.equals(json, instancia.guardado)) {
            instancia = carregar(c, SolicitacaoSetupObj.class);
            instancia.guardado = json;
        }
        return instancia;
    }

    @Override
    public void salvar(Context ctx) {
        // Locks the class, the same lock the static synchronized carregar uses. Otherwise carregar
        // could read the new JSON before guardado is updated and replace the live instance with
        // another copy.
        synchronized (SolicitacaoSetupObj.class) {
            super.salvar(ctx);
            // Reads back what was stored instead of serializing again, so guardado matches exactly
            // what carregar will read.
            guardado = guardado(ctx, SolicitacaoSetupObj.class);
        }
    }

    /** Stores the ride of a successful DetalhesCorridaClienteObj; anything else is ignored. */
    public void updateFromDetalhesCorrida(Context ctx, Object dados) {
        // The instanceof test also turns away null.
        if (!(dados instanceof DetalhesCorridaClienteObj)) return;
        DetalhesCorridaClienteObj detalhes = (DetalhesCorridaClienteObj) dados;
        // A failed reply, or one without a response, leaves the stored ride as it was.
        if (!detalhes.isSuccess() || detalhes.getResponse() == null) return;
        solicitacao = detalhes.getResponse();
        // The ride is also handed to DetalhesCorridaClienteObj before it is saved.
        DetalhesCorridaClienteObj.setStaticResponse(solicitacao);
        salvar(ctx);
    }

    /** The ride, or null when none was stored. */
    public Solicitacao getSolicitacao() {
        return solicitacao;
    }

    public String getSolicitacaoID() {
        return solicitacao == null ? null : solicitacao.id;
    }

    public String getTaxistaID() {
        // Null both when there is no ride and when the ride has no driver.
        return getTaxista() == null ? null : getTaxista().id;
    }

    public Double getLat_taxi() {
        return solicitacao == null ? null : solicitacao.lat_taxi;
    }

    public Double getLng_taxi() {
        return solicitacao == null ? null : solicitacao.lng_taxi;
    }

    public EnderecoObj getEndereco_partida() {
        return solicitacao == null ? null : solicitacao.endereco_partida;
    }

    public EnderecoObj getEndereco_desejado() {
        return solicitacao == null ? null : solicitacao.endereco_desejado;
    }

    public SolicitacaoParadaObj[] getSolicitacaoParadas() {
        return solicitacao == null ? null : solicitacao.solicitacaoParadas;
    }

    public RegistroCorrida getRegistroCorrida() {
        return solicitacao == null ? null : solicitacao.registroCorrida;
    }

    public Taxista getTaxista() {
        return solicitacao == null ? null : solicitacao.taxista;
    }

    public int getNaoLidas() {
        return solicitacao == null ? 0 : solicitacao.naoLidas;
    }

    public void setNaoLidas(int naoLidas) {
        // Changes memory only. The count reaches the store with the next salvar, and it is lost if
        // carregar reloads because the stored copy changed first.
        if (solicitacao != null) solicitacao.naoLidas = naoLidas;
    }

    public boolean isLigacaoViaIntegracao() {
        return solicitacao != null && solicitacao.ligacao_via_integracao;
    }

    /** The ride as corrida/detalhes sends it. */
    public static class Solicitacao implements Serializable {
        private String id;
        private StatusSolicitacao statusSolicitacao;
        private RegistroCorrida registroCorrida;
        private Taxista taxista;
        private Double lat_taxi;
        private Double lng_taxi;
        private EnderecoObj endereco_partida;
        private EnderecoObj endereco_desejado;
        private SolicitacaoParadaObj[] solicitacaoParadas;
        private int naoLidas;
        private boolean ligacao_via_integracao;
        private String estimativa_segundos_passageiro;

        public String getId() {
            return id;
        }

        public StatusSolicitacao getStatusSolicitacao() {
            return statusSolicitacao;
        }

        public String getEstimativa_segundos_passageiro() {
            return estimativa_segundos_passageiro;
        }
    }

    public static class StatusSolicitacao implements Serializable {
        private String status;
        private String nome;
        private String mensagem_cliente;

        public String getStatus() {
            return status;
        }

        public String getMensagem_cliente() {
            return mensagem_cliente;
        }

        /** The message for the client, or the status's name when the backend sent none. */
        public String getMensagem_clienteCorreta() {
            // Decides emptiness with Util.ehVazio, so whatever that calls empty falls back to
            // nome.
            return Util.ehVazio(mensagem_cliente) ? nome : mensagem_cliente;
        }
    }

    public static class RegistroCorrida implements Serializable {
        private String registro;
        private String nome;

        public String getRegistro() {
            return registro;
        }

        public String getNome() {
            return nome;
        }

        /** The stage's name trimmed, or its code when it has no name. */
        public String getNomeCorreto() {
            // Only the name is trimmed; the code comes back as stored.
            return Util.ehVazio(nome) ? registro : nome.trim();
        }
    }

    public static class Taxista implements Serializable {
        private String id;
        private String nome;
        private String telefone;
        private String foto_rosto_url;
        private Double avaliacao_media;
        private Veiculo veiculo;

        public String getNome() {
            return nome;
        }

        public String getTelefone() {
            return telefone;
        }

        public String getFoto_rosto_url() {
            return foto_rosto_url;
        }

        public Double getAvaliacao_media() {
            return avaliacao_media;
        }

        public Veiculo getVeiculo() {
            return veiculo;
        }
    }

    public static class Veiculo implements Serializable {
        private String placa;
        private String modelo;
        private String nome_cor;

        public String getPlaca() {
            return placa;
        }

        public String getModelo() {
            return modelo;
        }

        public String getNome_cor() {
            return nome_cor;
        }
    }
}
