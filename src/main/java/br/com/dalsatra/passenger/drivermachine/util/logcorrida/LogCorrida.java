/*
 * Builds a snapshot of a ride request's state as a map from fixed string keys to string values,
 * stamped with the local time of creation, and renders it as brace-wrapped text with one "key:
 * value" line per entry. carregarFromSolicitacao fills a snapshot from the saved request setup,
 * the passenger location and device checks. The add methods encode booleans as "1"/"0",
 * coordinates as "lat, lng" and missing values as null. getDiffLogCorridaString compares a newer
 * snapshot against this one and renders only new or changed keys. updateFromOutroLog then merges
 * the newer values in, so a caller can append each diff and keep this snapshot as the baseline for
 * the next comparison.
 */
package br.com.dalsatra.passenger.drivermachine.util.logcorrida;

import android.content.Context;

import br.com.dalsatra.passenger.drivermachine.gps.GPSDataObj;
import br.com.dalsatra.passenger.drivermachine.obj.SolicitacaoParadaObj;
import br.com.dalsatra.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.dalsatra.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.dalsatra.passenger.drivermachine.util.CrashUtil;
import br.com.dalsatra.passenger.drivermachine.util.LocationGooglePlayRetriever;
import br.com.dalsatra.passenger.drivermachine.util.ManagerUtil;

import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class LogCorrida {

    /**
     * Keys of the snapshot map; they are also the labels printed before each value in the rendered
     * text.
     */
    public static final String SOLICITACAO_ID = "solicitacao_id";
    public static final String STATUS_SOLICITACAO = "status_solicitacao";
    public static final String TAXISTA_ID = "taxista_id";
    public static final String POSICAO_TAXISTA = "posicao_taxista";
    public static final String LAT_LNG_MARCADOR_TAXISTA = "lat_lng_marcador_taxista";
    public static final String LAT_LNG_MARCADOR_OPTIONS = "lat_lng_marcador_options";
    public static final String LAT_LNG_EMBARQUE = "lat_lng_embarque";
    public static final String LAT_LNG_PARADAS = "lat_lng_paradas";
    public static final String LAT_LNG_DESTINO = "lat_lng_destino";
    public static final String POSICAO_PASSAGEIRO = "posicao_passageiro";
    public static final String STATUS_ACTIVITY = "status_activity";
    public static final String APP_FOREGROUND = "app_foreground";
    public static final String TELA_BLOQUEADA = "tela_bloqueada";
    public static final String DISPOSITIVO_ONLINE = "dispositivo_online";
    public static final String GOOGLE_MAP_CONTROLLER = "google_map_controller";
    public static final String ECONOMIA_BATERIA = "economia_bateria";
    public static final String APP_INTERNAL_STORAGE = "app_internal_storage";
    public static final String ARMAZENAMENTO = "armazenamento_livre";
    public static final String ARMAZENAMENTO_EXTERNO = "armazenamento_externo_livre";

    //Valor dos status das activity
    public static final String ACTIVITY_RESUMED = "resumed";
    public static final String ACTIVITY_STOPPED = "stopped";
    public static final String ACTIVITY_PAUSED = "paused";

    /**
     * HashMap allows null values, which render as the text "null", and keeps no insertion order,
     * so entries are printed in hash order.
     */
    private final HashMap<String, String>  dadosLogSolicitacao;
    private static final String DIVISOR = ": ";
    private static final String INICIO_LOG = "{";
    private static final String FIM_LOG = "}";
    /**
     * Each record ends with a newline plus an HTML-style break tag, so the text breaks lines both
     * as plain text and as markup.
     */
    private static final String LINE_BREAK = "\n</br>";
    private static final String DIVISOR_ITEM = ", ";
    private static final String DIVISOR_ITEM_ARRAY = " |  ";
    private static final String DIVISOR_TRANSICAO = " >>>  ";
    /**
     * The creation time takes part in diffs like any other key, so a newer snapshot made in a
     * different second always reports its own time as changed.
     */
    private static final String HORARIO_REGISTRO = "horario_registro";

    public LogCorrida(){
        Calendar c = Calendar.getInstance();
        // Only hours, minutes and seconds in the default time zone; a snapshot made at 14:05:09
        // stores "14:05:09" with no date.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        String strDate = sdf.format(c.getTime());

        //Iniciando novo hashmap da solicitação
        this.dadosLogSolicitacao = new HashMap<>();

        //Atualizando o horário de registro
        this.dadosLogSolicitacao.put(HORARIO_REGISTRO, strDate);
    }

    public String getLogCorridaString(){
        // The result is "{", a break, one line per entry, then "}" with no break after it.
        String logCorrida = INICIO_LOG + LINE_BREAK;

        for (Map.Entry<String, String> entry : this.dadosLogSolicitacao.entrySet()) {
            String dataRecord = entry.getKey() + DIVISOR + entry.getValue() + LINE_BREAK;

            logCorrida += dataRecord;
        }

        logCorrida += FIM_LOG;
        return logCorrida;
    }

    /**
     * Reports entries of the newer snapshot whose key is absent here or whose value differs, with
     * Objects.equals treating two nulls as equal; keys present only here are not reported and
     * neither map is changed. For example, if only the status moved from "A" to "B" within the
     * same second, the result is a break, "{", a break, "status_solicitacao: B", a break and "}".
     */
    public String getDiffLogCorridaString(LogCorrida novosDadosLogCorrida){
        String logCorrida = "";

        //Atualizando os dados do log hashmap
        for (Map.Entry<String, String> entry : novosDadosLogCorrida.getDadosLogSolicitacao().entrySet()) {

            if(this.dadosLogSolicitacao.containsKey(entry.getKey())) {

                //Só atualiza se o valor for diferente
                if (!Objects.equals(entry.getValue(), this.dadosLogSolicitacao.get(entry.getKey()))) {
                    String dataRecord = entry.getKey() + DIVISOR + entry.getValue() + LINE_BREAK;
                    logCorrida += dataRecord;
                }
            }else{
                String dataRecord = entry.getKey() + DIVISOR + entry.getValue() + LINE_BREAK;
                logCorrida += dataRecord;
            }
        }

        //Se houver novos dados, adicionar os colchetes
        if(!"".equals(logCorrida)){
            // When nothing changed the empty string is returned, so appending it writes nothing;
            // otherwise the leading break keeps the new block off the line of the previous block's
            // closing brace.
            logCorrida = INICIO_LOG + LINE_BREAK + logCorrida + FIM_LOG;

            //Adicionando um extra line break caso seja utilizado para atualizar um registro já feito no arquivo
            logCorrida = LINE_BREAK + logCorrida;
        }

        return logCorrida;
    }

    /**
     * Copies every key of the other snapshot over this one, including its time stamp and null
     * values; keys found only here are kept.
     */
    public void updateFromOutroLog(LogCorrida outroLog){

        //Atualizando os dados do log hashmap
        for (Map.Entry<String, String> entry : outroLog.getDadosLogSolicitacao().entrySet()) {
            this.addLogData(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Returns the live map, so changes made through it alter this snapshot.
     */
    public HashMap<String, String> getDadosLogSolicitacao() {
        return dadosLogSolicitacao;
    }

    /**
     * Any exception while reading fields, such as a null pointer when the request or its status is
     * null, is caught and logged. The snapshot is then returned with only the entries added before
     * the failure plus the time stamp.
     */
    public static LogCorrida carregarFromSolicitacao(Context ctx){
        LogCorrida novoLogCorrida = new LogCorrida();
        SolicitacaoSetupObj solObj = SolicitacaoSetupObj.carregar(ctx);

        try {
            //Solicitação
            novoLogCorrida.addLogData(SOLICITACAO_ID, solObj.getSolicitacaoID() );
            novoLogCorrida.addLogData(STATUS_SOLICITACAO, solObj.getSolicitacao().getStatusSolicitacao().getStatus());
            novoLogCorrida.addLogData(TAXISTA_ID, solObj.getTaxistaID());
            novoLogCorrida.addLogData(POSICAO_TAXISTA, solObj.getLat_taxi() + DIVISOR_ITEM + solObj.getLng_taxi());
            // These entries, like the activity status and map controller below, are recorded as
            // null because this method has no source for them; the keys still appear in the output
            // as "null".
            novoLogCorrida.addLatLngLogData(LAT_LNG_MARCADOR_TAXISTA, null);
            novoLogCorrida.addLatLngLogData(LAT_LNG_MARCADOR_OPTIONS, null);
            EnderecoObj enderecoEmbarque = solObj.getEndereco_partida();
            // A null address is recorded as null instead of throwing, so the remaining entries are
            // still filled.
            novoLogCorrida.addLatLngLogData(LAT_LNG_EMBARQUE, enderecoEmbarque != null? enderecoEmbarque.getLatLng(): null);
            novoLogCorrida.addLatLngParadas(solObj.getSolicitacaoParadas());
            EnderecoObj enderecoDestino = solObj.getEndereco_desejado();
            novoLogCorrida.addLatLngLogData(LAT_LNG_DESTINO, enderecoDestino != null? enderecoDestino.getLatLng() : null);

            //Passageiro
            LocationGooglePlayRetriever locationGooglePlayRetriever = LocationGooglePlayRetriever.getInstance(ctx);
            GPSDataObj localizacaoPassageiro = locationGooglePlayRetriever.getGPSData();
            novoLogCorrida.addLatLngLogData(POSICAO_PASSAGEIRO, localizacaoPassageiro != null? localizacaoPassageiro.getLatLng() : null);
            novoLogCorrida.addLogData(STATUS_ACTIVITY, null);
            novoLogCorrida.addBooleanData(APP_FOREGROUND, ManagerUtil.isApplicationInForeground(ctx));
            novoLogCorrida.addBooleanData(TELA_BLOQUEADA, ManagerUtil.isTelaBloqueada(ctx));
            novoLogCorrida.addBooleanData(DISPOSITIVO_ONLINE, ManagerUtil.isDeviceOnline(ctx));
            novoLogCorrida.addBooleanData(GOOGLE_MAP_CONTROLLER, null);
            novoLogCorrida.addBooleanData(ECONOMIA_BATERIA, ManagerUtil.isEconomiaBateriaLigada(ctx));

        }catch (Exception e){
            CrashUtil.logException(e);
        }

        return novoLogCorrida;
    }

    public void addLogData(String key, String value){
        this.dadosLogSolicitacao.put(key, value);
    }

    /**
     * Three states stay distinguishable in diffs: "1" for true, "0" for false and null when
     * unknown.
     */
    public void addBooleanData(String key, Boolean value){
        if(value != null) {
            this.dadosLogSolicitacao.put(key, value ? "1" : "0");
        }else{
            this.dadosLogSolicitacao.put(key, null);
        }
    }

    public void addLatLngLogData(String key, LatLng value){
        if(value != null) {
            // For example LatLng(-23.5, -46.6) is stored as "-23.5, -46.6".
            this.dadosLogSolicitacao.put(key, value.latitude + DIVISOR_ITEM + value.longitude);
        }else{
            this.dadosLogSolicitacao.put(key, null);
        }
    }

    /**
     * Joins a sequence of positions with " >>>  ", writing "null" for a missing element; two
     * points (1.0, 2.0) and null give "1.0, 2.0 >>>  null". A null or empty array stores null.
     */
    public void addTransicaoLatLng(String key, LatLng[] value){
        if(value != null && value.length > 0) {
            String dataValue = "";

            for(int i=0; i < value.length; i++) {

                //Caso um registro de lat/lng seja null
                if(value[i] != null){
                    dataValue += value[i].latitude + DIVISOR_ITEM + value[i].longitude;
                }else{
                    dataValue += "null";
                }

                //Add item divisor
                if(i < value.length-1){
                    dataValue += DIVISOR_TRANSICAO;
                }
            }

            this.dadosLogSolicitacao.put(key, dataValue);
        }else{
            this.dadosLogSolicitacao.put(key, null);
        }
    }

    /**
     * Both branches write under LAT_LNG_PARADAS; stops are joined with " |  ", and each array
     * element must be non-null because its getters are called without a check.
     */
    public void addLatLngParadas(SolicitacaoParadaObj[] paradasItens) {
        if(paradasItens != null && paradasItens.length > 0) {
            String dataLog = "";
            for(int i=0; i < paradasItens.length; i++){
                SolicitacaoParadaObj item = paradasItens[i];
                dataLog += item.getLat_parada() + DIVISOR_ITEM + item.getLng_parada();

                //Add item divisor
                if(i < paradasItens.length-1){
                    dataLog += DIVISOR_ITEM_ARRAY;
                }
            }
            this.dadosLogSolicitacao.put(LAT_LNG_PARADAS, dataLog);
        }else{
            this.dadosLogSolicitacao.put(LAT_LNG_PARADAS, null);
        }
    }

    /**
     * Stores both arguments as given around " / ", for example "12 / 64"; a null argument appears
     * as "null".
     */
    public void addArmazenamentoLogData(String key, String livre, String total){
        this.dadosLogSolicitacao.put(key, livre + " / " + total);
    }
}
