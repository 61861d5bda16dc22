/*
 * Gives Robolectric tests an in-process media server and helpers that wait for the app's
 * asynchronous answers. Before each test the server starts, its base URL is stored under
 * "serverIP" in SecurePreferences, and ElrirenApi reloads it, so later API calls reach this
 * server. After each test the server shuts down. The await helpers pump the main looper so that
 * callbacks posted there can run, and login builds on them to turn the gateway's callback into a
 * plain boolean.
 */
package net.elriren.elriRen;

import static org.junit.Assert.assertNotNull;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import app.media.ElrirenApi;
import de.adorsys.android.securestoragelibrary.SecurePreferences;
import server.MediaServer;

/**
 * Starts the replacement media server in-process and points the app at it through the name
 * test-vm.example of stubs/hosts, on port 2750 as the login screen's test entry has it (another
 * port with -Dtest.server.port, for runs side by side).
 */
public abstract class ServerTestBase extends AppTestBase {
    protected MediaServer server;

    @Before
    public void startServer() throws Exception {
        // Integer.getInteger returns the default 2750 when the property is missing or is not a
        // number.
        int port = Integer.getInteger("test.server.port", 2750);
        server = new MediaServer(port);
        server.start();
        SecurePreferences.setValue("serverIP", "http://test-vm.example:" + port + "/");
        ElrirenApi.loadServerUrl();
    }

    @After
    public void stopServer() {
        // Shutting down after every test frees the port for the server that the next test starts.
        server.shutdown();
    }

    /** Runs the main looper until the callback has stored a value. */
    public static <T> T await(AtomicReference<T> result) {
        return await(result::get);
    }

    /** Runs the main looper, a frame at a time, until the supplier gives a value. */
    public static <T> T await(Supplier<T> result) {
        // The deadline is 20 seconds of wall-clock time. If it passes, value is still null and the
        // assertion below fails with its message instead of hanging.
        long end = System.currentTimeMillis() + 20000;
        T value;
        // The supplier is asked before the deadline is checked, so a value that is already present
        // returns at once without idling. Each pass advances the looper's clock by 16 ms, then
        // sleeps 10 ms so other threads can deliver.
        while ((value = result.get()) == null && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt is rethrown unchecked so that callers need no throws clause.
                throw new RuntimeException(e);
            }
        }
        assertNotNull("no answer in time", value);
        return value;
    }

    /** Logs in through the app's gateway and waits for the answer. */
    public static boolean login(String user, String password) {
        // The reference stays null until the callback fires, which is what await waits for. The
        // reason argument is dropped, and a null success would simply time out.
        AtomicReference<Boolean> ok = new AtomicReference<>();
        ElrirenApi.login(user, password, (success, reason) -> ok.set(success));
        return await(ok);
    }
}
