package stub;

/** The stand-in's endpoints of this part of the app (see BackendStub). */
final class EnderecoEndpoints {
    private EnderecoEndpoints() {
    }

    static void registrar(BackendStub stub) {
    }
}
