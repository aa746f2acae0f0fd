/*
 * Like ICallback, plus a flag set only when the connection itself failed.
 */
package br.com.dalsatra.passenger.drivermachine.servico.core;

import java.io.Serializable;

public interface ICallback2 {
    void callback(String msgErro, Serializable resposta, boolean msgErroConexao);
}
