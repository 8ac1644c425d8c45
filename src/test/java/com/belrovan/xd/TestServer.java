package com.belrovan.xd;

import android.os.Looper;

import com.belrovan.server.BelrovanServer;
import com.belrovan.xd.network.client.BelrovanApiClient;

import org.robolectric.Shadows;

import java.util.function.BooleanSupplier;

/**
 * Test helper: starts the server stand-in on a free loopback port, points the app's base URL
 * setting at it, and waits for replies that Retrofit hands to the main looper.
 */
public final class TestServer {
    private static BelrovanServer server;

    private TestServer() {}

    /** A fresh server (fresh seed data) for each call; the app's client is rebuilt for it. */
    public static void start() throws Exception {
        stop();
        server = BelrovanServer.start(0);
        System.setProperty("belrovan.baseUrl", "http://127.0.0.1:" + server.port() + "/");
        BelrovanApiClient.clearRetrofit();
    }

    public static void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
