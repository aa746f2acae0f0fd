/*
 * One-method callback that hands an EnderecoObj back to its caller.
 */
package br.com.dalsatra.passenger.drivermachine.mapa;

import br.com.dalsatra.passenger.drivermachine.obj.telas.EnderecoObj;

public interface ICallbackAddress {
    void callback(EnderecoObj enderecoObj);
}
