package br.com.dalsatra.passenger.drivermachine.util.logcorrida;

import android.content.Context;

import br.com.dalsatra.passenger.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.dalsatra.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.dalsatra.passenger.drivermachine.util.CrashUtil;
import br.com.dalsatra.passenger.drivermachine.util.ManagerUtil;
import br.com.dalsatra.passenger.drivermachine.util.Util;

import com.google.android.gms.maps.model.LatLng;

/**
 * Keeps the current ride's last snapshot in memory and writes a per-ride file named
 * TXM_log_corrida_<id>.txt. The file starts with a full snapshot; later writes append only diffs.
 */
public class LogCorridaManager {
    public static int MAX_ARQUIVOS_LOGS = 10;
    public static String TXM_FILE_LOG_DEBUG_PREFIX = "TXM_log_corrida_";
    private LogCorrida logCorridaAtual;
    private final SolicitacaoSetupObj solObj;
    private final Context ctx;
    private String statusActivity;
    private LatLng[] posMarcadorMapa;
    private LatLng posMarcadorMapaOptions;
    private Boolean hasGoogleMapController;

    //Singleton
    private static LogCorridaManager instance = null;
    public static synchronized LogCorridaManager getInstance(Context ctx) {
        //Cria a instância caso ainda não exista
        if(instance == null) {
            // The application context is kept so the singleton never holds on to an Activity.
            instance = new LogCorridaManager(ctx.getApplicationContext());
        }

        //Retorna a instância
        return instance;
    }

    private LogCorridaManager(Context ctx) {
        // solObj is loaded once for the singleton's lifetime, while every snapshot loads its own
        // through carregarFromSolicitacao.
        this.solObj = SolicitacaoSetupObj.carregar(ctx);
        this.ctx = ctx;
    }

    public String getLogCorrida(String logCorridaID){
        CrashUtil.log("LogCorridaManager - Obtendo log da corrida " + logCorridaID + "...");
        // Returns whatever Util.readFromFile gives; an empty result is only logged.
        String logCorridaString = Util.readFromFile(TXM_FILE_LOG_DEBUG_PREFIX + logCorridaID + ".txt", this.ctx);

        if(Util.ehVazio(logCorridaString)){
            CrashUtil.log("LogCorridaManager - Log da corrida " + logCorridaID + " não existe");
        }

        return logCorridaString;
    }

    public void setStatusActivity(String statusActivity) {
        this.statusActivity = statusActivity;
        salvarAtualizacaoCorrida();
    }

    public void setPosMarcadorMapa(LatLng location) {
        // Wrapped in a one-element array so single positions and transitions share the same
        // formatting.
        this.posMarcadorMapa = new LatLng[]{location};
        salvarAtualizacaoCorrida();
    }
    public void setTransicaoMarcadorMapa(LatLng[] location) {
        // Cloned so later changes to the caller's array do not alter what is logged; location must
        // not be null.
        this.posMarcadorMapa = location.clone();
        salvarAtualizacaoCorrida();
    }

    public void setPosMarcadorMapaOptions(Double latitude, Double longitude) {
        if(latitude != null && longitude != null){
            this.posMarcadorMapaOptions = new LatLng(latitude, longitude);
        }else{
            this.posMarcadorMapaOptions = null;
        }
        salvarAtualizacaoCorrida();
    }

    public void setHasGoogleMapController(Boolean hasGoogleMapController) {
        // Unlike the other setters this does not save; the value is written on the next save.
        this.hasGoogleMapController = hasGoogleMapController;
    }

    /**
     * Synchronized so concurrent setters cannot interleave file writes or replace logCorridaAtual
     * mid-update. Nothing is written unless the request is accepted or inactive. The baseline is
     * dropped only when the request is also not active.
     */
    public synchronized void salvarAtualizacaoCorrida(){
        //Na situação de solicitação aceita ou inativa
        if(StatusSolicitacaoEnum.isSolicitacaoAceita(this.ctx) || StatusSolicitacaoEnum.isInativa(this.ctx)){
            String solicitacaoID = solObj.getSolicitacaoID();

            //Se já houver um log atual e o id existir
            if(this.logCorridaAtual != null && solicitacaoID != null){
                LogCorrida novoLogCorrida = LogCorrida.carregarFromSolicitacao(ctx);
                inserirDadosNoLog(novoLogCorrida);

                //Conferir se é do mesmo id
                if(solicitacaoID.equals(this.logCorridaAtual.getDadosLogSolicitacao().get(LogCorrida.SOLICITACAO_ID))){

                    String newContent = this.logCorridaAtual.getDiffLogCorridaString(novoLogCorrida);
                    Util.appendToFile(TXM_FILE_LOG_DEBUG_PREFIX + solicitacaoID + ".txt", newContent, this.ctx);

                    // Once inactive, the baseline is dropped so the next ride starts from a full
                    // snapshot instead of a diff.
                    if(!StatusSolicitacaoEnum.isInativa(this.ctx)) {
                        //Atualizando o log corrida atual com os novos registros
                        this.logCorridaAtual.updateFromOutroLog(novoLogCorrida);
                    }else {
                        this.logCorridaAtual = null;
                    }
                }else{
                    CrashUtil.log("LogCorridaManager - Tentativa de atualizar dados de corrida com IDs diferentes");

                    //Se não conseguir criar um novo log, caso houver
                    if(!criarNovoLogCorrida()) {
                        String newContent = novoLogCorrida.getLogCorridaString(); //Salvando o novo conteúdo com todos os registros
                        Util.appendToFile(TXM_FILE_LOG_DEBUG_PREFIX + solicitacaoID + ".txt", newContent, this.ctx);

                        if(!StatusSolicitacaoEnum.isInativa(this.ctx)) {
                            //Começando um novo log corrida atual com a solicitação nova
                            this.logCorridaAtual = new LogCorrida();
                            this.logCorridaAtual.updateFromOutroLog(novoLogCorrida);
                        }else{
                            this.logCorridaAtual = null;
                        }
                    }
                }
            }else{
                // Reached with no baseline or with a null id; a null id becomes "null" in the file
                // name.
                if(solicitacaoID == null){
                    CrashUtil.log("LogCorridaManager - Status da solicitação está como aceito ou inativo, mas o id é nulo");
                }

                //Se não conseguir criar um novo log, caso houver
                if(!criarNovoLogCorrida()) {
                    //A criação da nova solicitação apenas ocorre caso tenha status solicitação ativa
                    if(StatusSolicitacaoEnum.isSolicitacaoAtiva(ctx)) {
                        //Criou um novo log por conta própria
                        LogCorrida novoLogCorrida = LogCorrida.carregarFromSolicitacao(ctx);
                        // Runs only when the file already exists and the request is active. The
                        // full snapshot is appended because there is no baseline to diff against.
                        inserirDadosNoLog(novoLogCorrida);
                        this.logCorridaAtual = novoLogCorrida; //Começando um novo log corrida atual com a solicitação nova

                        String newContent = this.logCorridaAtual.getLogCorridaString(); //Salvando informações de uma corrida nova
                        Util.appendToFile(TXM_FILE_LOG_DEBUG_PREFIX + solicitacaoID + ".txt", newContent, this.ctx);
                    }
                }
            }
        }else if(!StatusSolicitacaoEnum.isSolicitacaoAtiva(this.ctx)) {
            this.logCorridaAtual = null;
        }
    }

    /**
     * Returns true only if it created the file; false means a file for this id already exists. The
     * baseline is replaced only on creation. Old-file cleanup runs on every call.
     */
    public boolean criarNovoLogCorrida(){
        boolean logCriado = false;
        String solicitacaoID = solObj.getSolicitacaoID();

        //Só cria um log novo se não existir
        if(!Util.doesFileExists(TXM_FILE_LOG_DEBUG_PREFIX + solicitacaoID + ".txt", this.ctx)) {
            CrashUtil.log("LogCorridaManager - novoLogCorrida(" + solicitacaoID + ", " +  this.solObj.getSolicitacao().getStatusSolicitacao().getStatus() + ")");

            //Criando um novo LogCorridaAtual
            LogCorrida novoLogCorrida = LogCorrida.carregarFromSolicitacao(ctx);
            inserirDadosNoLog(novoLogCorrida);
            // Storage data goes only into the first snapshot. Later snapshots lack these keys, so
            // they never appear in diffs.
            inserirDadosArmazenamento(novoLogCorrida);
            this.logCorridaAtual = novoLogCorrida;

            //Salvando o novo log da corrida
            Util.criarLogCorrida(ctx, solicitacaoID, this.logCorridaAtual.getLogCorridaString());

            //Informando que o log foi criado
            logCriado = true;
        }

        //Verificando e apagando arquivos antigos, se preciso
        Util.limparArquivosAntigos(this.ctx, TXM_FILE_LOG_DEBUG_PREFIX);

        return logCriado;
    }

    /**
     * Replaces the null placeholders from carregarFromSolicitacao with the manager's last known
     * values. This must run before diffing, or these keys would be reported as null.
     */
    private void inserirDadosNoLog(LogCorrida novoLogCorrida){
        novoLogCorrida.addTransicaoLatLng(LogCorrida.LAT_LNG_MARCADOR_TAXISTA, this.posMarcadorMapa);
        novoLogCorrida.addLatLngLogData(LogCorrida.LAT_LNG_MARCADOR_OPTIONS, this.posMarcadorMapaOptions);
        novoLogCorrida.addLogData(LogCorrida.STATUS_ACTIVITY, this.statusActivity);
        novoLogCorrida.addBooleanData(LogCorrida.GOOGLE_MAP_CONTROLLER, this.hasGoogleMapController);
    }

    private void inserirDadosArmazenamento(LogCorrida novoLogCorrida){
        //Esse aqui não muda mais, pois são dados de espaço de armazenamento
        novoLogCorrida.addBooleanData(LogCorrida.APP_INTERNAL_STORAGE, ManagerUtil.isAppInInternalStorage(this.ctx));
        novoLogCorrida.addArmazenamentoLogData(LogCorrida.ARMAZENAMENTO,
                ManagerUtil.getArmazenamentoLivre(), ManagerUtil.getArmazenamentoTotal());
        novoLogCorrida.addArmazenamentoLogData(LogCorrida.ARMAZENAMENTO_EXTERNO,
                ManagerUtil.getArmazenamentoExternoLivre(), ManagerUtil.getArmazenamentoExternoTotal());
    }
}
