package com.dordevia.kogtest;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Launches the game as Android does and waits for what the engine is told. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest
{
    protected ActivityController<UE3JavaApp> controller;
    protected UE3JavaApp app;

    @Before
    public void forgetEarlierCalls()
    {
        ShadowUE3JavaApp.calls.clear();
    }

    protected UE3JavaApp launch()
    {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        controller = Robolectric.buildActivity(UE3JavaApp.class).setup();
        app = controller.get();
        idle();
        return app;
    }

    protected static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper while background work finishes, until done holds (at most 10 s). */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException
    {
        waitFor(10, done);
    }

    protected static void waitFor(int seconds, BooleanSupplier done) throws InterruptedException
    {
        for (int i = 0; i < seconds * 100 && !done.getAsBoolean(); i++)
        {
            Thread.sleep(10);
            idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** A local HTTP server standing for the game's server: answers every request with status and body, keeps "METHOD uri". */
    protected static class LocalServer implements AutoCloseable
    {
        public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
        private final HttpServer server;

        public LocalServer(String body) throws IOException
        {
            this(200, body);
        }

        public LocalServer(int status, String body) throws IOException
        {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            });
            server.start();
        }

        public String url(String path)
        {
            return "http://127.0.0.1:" + server.getAddress().getPort() + path;
        }

        @Override
        public void close()
        {
            server.stop(0);
        }
    }

    /** What the engine was told, in order. */
    protected static List<String> engine()
    {
        synchronized (ShadowUE3JavaApp.calls)
        {
            return new ArrayList<String>(ShadowUE3JavaApp.calls);
        }
    }

    /** Waits for the engine to be told the named callback; returns its whole line. */
    protected static String awaitCall(String name) throws InterruptedException
    {
        waitFor(() -> engine().stream().anyMatch(call -> call.startsWith(name + "(")));
        return engine().stream().filter(call -> call.startsWith(name + "(")).reduce((a, b) -> b).get();
    }
}
