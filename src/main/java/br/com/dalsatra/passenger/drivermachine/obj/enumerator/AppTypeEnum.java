package br.com.dalsatra.passenger.drivermachine.obj.enumerator;

/** Which app runs the shared messaging code; this one is the passenger's. */
public enum AppTypeEnum {
    APP_PASSAGEIRO
}
