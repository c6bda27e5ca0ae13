package com.galnolia.cantonlife;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;

import com.galnolia.cantonlife.backend.BackendServer;
import com.galnolia.cantonlife.manager.UserManager;
import com.galnolia.cantonlife.util.Public;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

/** Shared steps of the tests: the backend stand-in, waiting for answers, and a clean user state. */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    /** Starts the backend stand-in once and points the app at it; logs out and resets the channel. */
    public static BackendServer reset() {
        // The phone's VM name: libraries that ask it (Retrofit) hand answers to the main thread.
        System.setProperty("java.vm.name", "Dalvik");
        BackendServer server = BackendServer.shared();
        UserManager.getInstance().logout();
        Public.TYPE = "type_Channel_003";
        return server;
    }

    /** The pull-to-refresh listener the screen set, or null; the layout has no getter for it. */
    public static SwipeRefreshLayout.OnRefreshListener refreshListener(SwipeRefreshLayout layout) throws Exception {
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        return (SwipeRefreshLayout.OnRefreshListener) f.get(layout);
    }

    /**
     * A server on 127.0.0.1 giving every request one answer the backend stand-in never gives: the
     * body with that status and length (0: chunked, more than the body: cut short). Stop it after.
     */
    public static HttpServer serve(int status, byte[] body, long length) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        s.createContext("/", ex -> {
            ex.sendResponseHeaders(status, length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body); // cut short, closing throws and the server drops the connection
            }
        });
        s.start();
        return s;
    }

    public static String url(HttpServer s) {
        return "http://127.0.0.1:" + s.getAddress().getPort() + "/";
    }

    /** Runs the main looper until the condition holds; answers arrive from other threads. */
    public static void waitFor(BooleanSupplier condition) {
        // Counted, not timed: Robolectric's clock only moves when the looper is told to.
        for (int i = 0; i < 750; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }
}
