package com.dalvovo.ekycvideouploading;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import androidx.fragment.app.Fragment;

import com.dalvovo.ekycvideouploading.utils.Utils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.server.EkycServer;

/**
 * Shared set-up of the flow tests: a clean EkycModuleManager, the backend stand-in on a free port of
 * 127.0.0.1, and a main looper that the test idles while Volley's threads talk to it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class EkycTestBase {
    protected static final String TOKEN = "test-token";
    /**
     * Collects each CallbackValue the flow reports, through the listener that configure installs.
     */
    protected final List<CallbackValue> callbacks = new ArrayList<>();
    protected EkycServer backend;
    protected HttpServer server;
    protected Path uploads;

    @Before
    public void resetFlow() {
        // These statics hold the flow's state between calls; clearing them keeps one test's
        // session, card info or listener out of the next.
        EkycModuleManager.ekycInfo = null;
        EkycModuleManager.idCardInfo = null;
        EkycModuleManager.videoRecordInfo = null;
        EkycModuleManager.callbackListener = null;
        // Also run after each test, so a loading indicator left showing by an earlier step does
        // not carry over.
        Utils.hideLoading();
    }

    @After
    public void stopServer() {
        Utils.hideLoading();
        if (server != null) {
            // A delay of 0 stops the server at once, without waiting for exchanges in progress.
            server.stop(0);
        }
    }

    /** Starts the backend stand-in and returns its endpoint. */
    protected String startServer() throws IOException {
        uploads = Files.createTempDirectory("ekyc-uploads");
        backend = new EkycServer(TOKEN, Paths.get("stubs/server/data.json"), uploads);
        // Port 0 lets the system pick a free port, which is read back to build the endpoint URL.
        server = backend.start(new InetSocketAddress("127.0.0.1", 0));
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** An endpoint on which nothing listens. */
    protected static String deadEndpoint() throws IOException {
        // The socket only finds a free port number and is closed on return.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
    }

    protected void configure(String endpoint, String token, String idCardType) {
        // Sets every value the manager requires, with a fixed partner code and session id;
        // callbacks::add records the outcomes in order.
        new EkycModuleManager()
                .setEndpoint(endpoint)
                .setPartnerCode("PARTNER")
                .setToken(token)
                .setSessionId("session-1")
                .setIdCardType(idCardType)
                .setCallbackListener(callbacks::add);
    }

    protected static EkycActivity launch() {
        return Robolectric.buildActivity(EkycActivity.class).setup().get();
    }

    protected static Fragment current(EkycActivity activity) {
        // Returns null when the container holds no fragment yet.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    protected static void show(EkycActivity activity, Fragment fragment) {
        // commitNow applies the replacement at once, so the new fragment's view exists on return.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, fragment).commitNow();
    }

    /** Runs the main looper's tasks one at a time until the condition holds, and no further. */
    protected static void runUntil(BooleanSupplier condition) {
        // 15 s of wall time, since the wait is on real network threads.
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            if (!shadowOf(getMainLooper()).isIdle()) {
                // One task at a time, so the loop stops as soon as the condition turns true,
                // before later posted steps of the flow run.
                shadowOf(getMainLooper()).runOneTask();
            } else {
                try {
                    // With nothing queued, a short sleep lets Volley's threads post the reply.
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }
}
