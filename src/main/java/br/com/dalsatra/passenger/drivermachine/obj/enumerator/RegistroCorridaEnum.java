package br.com.dalsatra.passenger.drivermachine.obj.enumerator;

/** Stages the backend records during a ride (RegistroCorrida.getRegistro()); the code is the name. */
public enum RegistroCorridaEnum {
    ARREDORES_DO_LOCAL,
    CHEGADA_AO_LOCAL,
    PASSAGEIRO_MARCA_QUE_ENTROU;

    public String getData() {
        return name();
    }
}
