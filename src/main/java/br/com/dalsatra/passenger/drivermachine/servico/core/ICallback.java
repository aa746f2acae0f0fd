/*
 * Receives the error message, null on success, and the parsed reply.
 */
package br.com.dalsatra.passenger.drivermachine.servico.core;

import java.io.Serializable;

public interface ICallback {
    void callback(String msgErro, Serializable resposta);
}
