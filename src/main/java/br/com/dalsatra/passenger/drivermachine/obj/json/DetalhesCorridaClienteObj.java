package br.com.dalsatra.passenger.drivermachine.obj.json;

import br.com.dalsatra.passenger.drivermachine.obj.DefaultObj;
import br.com.dalsatra.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;

/** Reply of corrida/detalhes: the ride's current state. The last one stored is kept for the ride panel. */
public class DetalhesCorridaClienteObj extends DefaultObj {
    private static SolicitacaoSetupObj.Solicitacao staticResponse;

    private SolicitacaoSetupObj.Solicitacao response;

    public SolicitacaoSetupObj.Solicitacao getResponse() {
        return response;
    }

    /** The last reply stored by SolicitacaoSetupObj.updateFromDetalhesCorrida, or null. */
    public static SolicitacaoSetupObj.Solicitacao getStaticResponse() {
        return staticResponse;
    }

    public static void setStaticResponse(SolicitacaoSetupObj.Solicitacao resposta) {
        staticResponse = resposta;
    }
}
