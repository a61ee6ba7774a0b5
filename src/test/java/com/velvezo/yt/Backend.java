package com.velvezo.yt;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** The stand-in backend, started once per test JVM, and the app pointed at it. */
public final class Backend {
    private static BackendServer server;

    private Backend() {
    }

    public static synchronized BackendServer server() throws Exception {
        if (server == null) {
            server = new BackendServer(new File(System.getProperty("backend.data", "stubs/data/backend.json")));
            server.start();
            System.setProperty("youtube.service.url", server.url());
        }
        return server;
    }

    /** Paths that {@link #failing} answered. */
    public static final List<String> failed = Collections.synchronizedList(new ArrayList<String>());

    /** Runs a step while every request is answered with status 500 and no body. */
    public static <T> T failing(Callable<T> step) throws Exception {
        return instead(exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
            failed.add(exchange.getRequestURI().getPath());
        }, step);
    }

    /** Runs a step with the backend stopped and the handler, if any, on its port; then restarts it. */
    public static <T> T instead(HttpHandler handler, Callable<T> step) throws Exception {
        BackendServer backend = server();
        int port = backend.port();
        backend.stop();
        HttpServer other = handler == null ? null : HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        if (other != null) {
            other.createContext("/", handler);
            other.start();
        }
        try {
            return step.call();
        } finally {
            if (other != null) other.stop(0);
            backend.start(port);
        }
    }

    /** Runs the main looper until the condition holds (answers arrive on other threads). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.nanoTime() + 10_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
