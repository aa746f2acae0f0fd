/*
 * Callback with one value; EnderecoUtil passes booleans and addresses.
 */
package br.com.dalsatra.passenger.drivermachine.util;

public interface ISimpleCallback<T> {
    void callback(T valor);
}
