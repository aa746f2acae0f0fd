package br.com.dalsatra.passenger.drivermachine.util;

import android.util.Log;

/** Registro de erros e mensagens no log do aparelho (não há serviço de crash aqui). */
public class CrashUtil {

    private static final String TAG = "Passageiro";

    public static void logException(Throwable erro) {
        Log.e(TAG, String.valueOf(erro.getMessage()), erro);
    }

    public static void log(String mensagem) {
        Log.i(TAG, String.valueOf(mensagem));
    }
}
