package stub;

/** The stand-in's endpoints of this part of the app (see BackendStub). */
final class CorridaEndpoints {
    private CorridaEndpoints() {
    }

    static void registrar(BackendStub stub) {
    }
}
