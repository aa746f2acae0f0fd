package stub;

/** The stand-in's endpoints of this part of the app (see BackendStub). */
final class PagamentoEndpoints {
    private PagamentoEndpoints() {
    }

    static void registrar(BackendStub stub) {
    }
}
