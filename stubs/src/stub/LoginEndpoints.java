package stub;

/** The stand-in's endpoints of this part of the app (see BackendStub). */
final class LoginEndpoints {
    private LoginEndpoints() {
    }

    static void registrar(BackendStub stub) {
    }
}
