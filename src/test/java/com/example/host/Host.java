package com.example.host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

/** What the tests share: the backend stand-in and waiting for its replies. */
public final class Host {
    private Host() {
    }

    /** The backend stand-in, started once per test JVM. */
    public static StubServer server() {
        return StubServer.start();
    }

    /** Idles the main looper until the condition holds (replies arrive from FinalHttp's threads). */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in time");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
