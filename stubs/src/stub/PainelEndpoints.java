package stub;

/** The stand-in's endpoints of this part of the app (see BackendStub). */
final class PainelEndpoints {
    private PainelEndpoints() {
    }

    static void registrar(BackendStub stub) {
    }
}
