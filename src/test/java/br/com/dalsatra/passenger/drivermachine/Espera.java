package br.com.dalsatra.passenger.drivermachine;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.rules.ExternalResource;

import java.util.function.BooleanSupplier;

import stub.BackendStub;

/** Test support: runs the main looper until a condition holds, and a rule that runs the backend stand-in. */
public final class Espera {
    private Espera() {
    }

    /** Runs the main looper (where service replies arrive) until the condition holds; fails after 10 s. */
    public static void ate(BooleanSupplier condicao) {
        long fim = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicao.getAsBoolean()) return;
            if (System.currentTimeMillis() > fim) throw new AssertionError("condição não atingida em 10 s");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the stand-in (with fresh seed data) before each test and stops it after. */
    public static class Backend extends ExternalResource {
        public BackendStub stub;

        @Override
        protected void before() throws Throwable {
            stub = BackendStub.start();
        }

        @Override
        protected void after() {
            stub.stop();
        }
    }
}
