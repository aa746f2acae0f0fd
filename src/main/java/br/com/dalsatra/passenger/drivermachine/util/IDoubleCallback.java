/*
 * Callback carrying two values of the given types.
 */
package br.com.dalsatra.passenger.drivermachine.util;

public interface IDoubleCallback<A, B> {
    void callback(A valor1, B valor2);
}
