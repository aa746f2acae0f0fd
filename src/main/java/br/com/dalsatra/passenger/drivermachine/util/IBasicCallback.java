/*
 * Callback with no arguments.
 */
package br.com.dalsatra.passenger.drivermachine.util;

public interface IBasicCallback {
    void callback();
}
