package br.com.dalsatra.passenger.drivermachine.obj.enumerator;

import android.content.Context;

import br.com.dalsatra.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;

/** The backend's ride status codes (the code is the name); the checks answer from the saved ride. */
public enum StatusSolicitacaoEnum {
    PENDENTE,       // waiting for a driver
    ACEITO,         // a driver took it and is on the way
    EM_ANDAMENTO,   // passenger on board
    FINALIZADO,
    CANCELADO;

    public String getData() {
        return name();
    }

    /** A driver accepted the ride and the passenger is not aboard yet (ACEITO): the pickup phase. */
    public static boolean isSolicitacaoAceita(Context ctx) {
        return statusEm(ctx, ACEITO);
    }

    /** The same pickup phase, as the ride panel and the ride notification ask it. */
    public static boolean isAceito(Context ctx) {
        return isSolicitacaoAceita(ctx);
    }

    /** A ride is open: pending, accepted or under way. */
    public static boolean isSolicitacaoAtiva(Context ctx) {
        return statusEm(ctx, PENDENTE, ACEITO, EM_ANDAMENTO);
    }

    /** The saved ride has ended (finished or cancelled). */
    public static boolean isInativa(Context ctx) {
        return statusEm(ctx, FINALIZADO, CANCELADO);
    }

    private static boolean statusEm(Context ctx, StatusSolicitacaoEnum... lista) {
        SolicitacaoSetupObj.Solicitacao s = SolicitacaoSetupObj.carregar(ctx).getSolicitacao();
        String status = s == null || s.getStatusSolicitacao() == null ? null : s.getStatusSolicitacao().getStatus();
        for (StatusSolicitacaoEnum e : lista) {
            if (e.getData().equalsIgnoreCase(status)) return true;
        }
        return false;
    }
}
