package br.com.dalsatra.passenger.drivermachine.obj.shared;

import android.content.Context;

import br.com.dalsatra.passenger.drivermachine.obj.json.LoginObj;
import br.com.dalsatra.passenger.drivermachine.obj.json.TipoPagamentoObj;
import br.com.dalsatra.passenger.drivermachine.util.Util;

import java.io.Serializable;

/**
 * The passenger kept between runs: first-run flag, login and the client config of the brand
 * (loaded by RefreshDataUtil). One shared instance per process, so the screens that hold it and
 * the config load see and save the same data.
 */
public class ClienteSetupObj extends SharedObj {
    private static ClienteSetupObj instancia;
    private static Context contexto;

    private boolean primeiraVez = true;
    private boolean logado;
    private String email;
    private String senha;
    private String clienteID;
    private String fbAccessToken;
    private ConfigCliente config = new ConfigCliente();

    public static synchronized ClienteSetupObj carregar(Context ctx) {
        Context app = ctx.getApplicationContext();
        if (instancia == null || contexto != app) {
            instancia = carregar(ctx, ClienteSetupObj.class);
            contexto = app;
        }
        return instancia;
    }

    /** Keeps the passenger of a successful login; the reply's e-mail wins, the typed one when it has none. */
    public void carregarFromLoginObj(Context ctx, LoginObj login, String email, String senha, String fbAccessToken) {
        LoginObj.LoginJson resp = login.getResponse();
        this.logado = true;
        this.email = resp == null || Util.ehVazio(resp.getEmail()) ? email : resp.getEmail();
        this.senha = senha;
        this.clienteID = resp == null ? null : resp.getCliente_id();
        this.fbAccessToken = fbAccessToken;
        salvar(ctx);
    }

    /** Ends the session; the e-mail stays for the next login. */
    public static void doLogout(Context ctx) {
        ClienteSetupObj cli = carregar(ctx);
        cli.logado = false;
        cli.senha = null;
        cli.clienteID = null;
        cli.fbAccessToken = null;
        cli.salvar(ctx);
    }

    public void setConfig(ConfigCliente config) {
        this.config = config;
    }

    public boolean getPrimeiraVez() {
        return primeiraVez;
    }

    public void setPrimeiraVez(boolean primeiraVez) {
        this.primeiraVez = primeiraVez;
    }

    public boolean getLogado() {
        return logado;
    }

    public String getEmail() {
        return email;
    }

    public String getSenha() {
        return senha;
    }

    public String getClienteID() {
        return clienteID;
    }

    public Boolean getExibir_cadastro_passageiro() {
        return config.exibir_cadastro_passageiro;
    }

    public boolean getError_facebook_login() {
        return config.error_facebook_login;
    }

    public boolean getExigir_endereco_desejado() {
        return config.exigir_endereco_desejado;
    }

    public TipoPagamentoObj[] getTiposPagamento() {
        return config.tipos_pagamento;
    }

    public boolean isDestacarVeiculoCondutor() {
        return config.destacar_veiculo_condutor;
    }

    public boolean getExibeSerieVoucher() {
        return config.exibe_serie_voucher;
    }

    public boolean getUsar_geocode_nativo_autocomplete() {
        return config.usar_geocode_nativo_autocomplete;
    }

    public boolean getUsar_geocode_nativo_gps() {
        return config.usar_geocode_nativo_gps;
    }

    /** The brand's client config, as the backend sends it (passageiro/config). */
    public static class ConfigCliente implements Serializable {
        private Boolean exibir_cadastro_passageiro;
        private boolean error_facebook_login;
        private boolean exigir_endereco_desejado;
        private TipoPagamentoObj[] tipos_pagamento;
        private boolean destacar_veiculo_condutor;
        private boolean exibe_serie_voucher;
        private boolean usar_geocode_nativo_autocomplete;
        private boolean usar_geocode_nativo_gps;
    }
}
