/*
 * Checks the ride log files written during detail polling: when polling starts the log for the
 * ride begins with a full record, older logs past LogCorridaManager.MAX_ARQUIVOS_LOGS are deleted,
 * and a later poll appends only what changed. The backend and polling service come from
 * MessageControllerTest helpers, and the polling service is stopped at the end even if a check
 * fails.
 */
package br.com.dalsatra.passenger.drivermachine.util.logcorrida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import br.com.dalsatra.passenger.drivermachine.Espera;
import br.com.dalsatra.passenger.drivermachine.obj.GCM.MessageController;
import br.com.dalsatra.passenger.drivermachine.obj.GCM.MessageControllerTest;
import br.com.dalsatra.passenger.drivermachine.obj.GCM.SolicitacaoPollingService;
import br.com.dalsatra.passenger.drivermachine.obj.enumerator.AppTypeEnum;
import br.com.dalsatra.passenger.drivermachine.util.Util;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LogCorridaTest {
    @Rule
    public Espera.Backend backend = new Espera.Backend();

    @Test
    public void logComecaCompletoDepoisSoMudancasEArquivosAntigosApagados() throws Exception {
        Application app = MessageControllerTest.preparar(backend.stub);
        String prefixo = LogCorridaManager.TXM_FILE_LOG_DEBUG_PREFIX;
        // Fills the folder with the maximum number of old logs, modified 1 s, 2 s and so on, so
        // the log of antiga0 is the oldest.
        for (int i = 0; i < LogCorridaManager.MAX_ARQUIVOS_LOGS; i++) {
            Util.criarLogCorrida(app, "antiga" + i, "{}");
            new File(app.getFilesDir(), prefixo + "antiga" + i + ".txt").setLastModified(1000L * (i + 1));
        }
        SolicitacaoPollingService svc = MessageControllerTest.servicoPolling(app);
        // The log file is named after the ride's id.
        String arquivo = prefixo + "1001.txt";
        try {
            MessageController.getInstance(app).startDetalhePolling(app);
            Espera.ate(() -> Util.doesFileExists(arquivo, app));
            String inicio = Util.readFromFile(arquivo, app);
            assertTrue(inicio.contains("solicitacao_id: 1001") && inicio.contains("status_solicitacao: ACEITO") && inicio.contains("armazenamento_livre"));
            // Creating the new log dropped the oldest file, keeping the count at the maximum.
            assertFalse(Util.doesFileExists(prefixo + "antiga0.txt", app));
            assertEquals(LogCorridaManager.MAX_ARQUIVOS_LOGS, app.getFilesDir().list((d, n) -> n.startsWith(prefixo)).length);

            // driver nearer: only the change is appended
            MessageControllerTest.mover(app, "1001", "CHEGANDO");
            svc.startService(AppTypeEnum.APP_PASSAGEIRO);
            // Waits until the file grows, then reads only the appended part.
            Espera.ate(() -> Util.readFromFile(arquivo, app).length() > inicio.length());
            String depois = Util.readFromFile(arquivo, app).substring(inicio.length());
            assertTrue(depois.contains("posicao_taxista: -23.555"));
            assertFalse(depois.contains("solicitacao_id") || depois.contains("status_solicitacao"));
        } finally {
            // Stops polling so the service does not run on after the test.
            svc.stopService();
        }
    }
}
