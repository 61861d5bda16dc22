package net.elriren.elriRen;

import static org.junit.Assert.assertNotNull;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Shadows;

import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicReference;

import app.media.ElrirenApi;
import server.MediaServer;

/**
 * Starts the replacement media server in-process on a free port and points the app at it through
 * the test-vm.example name of stubs/hosts.
 */
public abstract class ServerTestBase extends AppTestBase {
    protected MediaServer server;

    @Before
    public void startServer() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        server = new MediaServer(port);
        server.start();
        ElrirenApi.baseUrl = "http://test-vm.example:" + port + "/";
    }

    @After
    public void stopServer() {
        server.shutdown();
    }

    /** Runs the main looper until the callback has stored a value. */
    public static <T> T await(AtomicReference<T> result) {
        long end = System.currentTimeMillis() + 20000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertNotNull("no answer in time", result.get());
        return result.get();
    }

    /** Logs in through the app's gateway and waits for the answer. */
    public static boolean login(String user, String password) {
        AtomicReference<Boolean> ok = new AtomicReference<>();
        ElrirenApi.login(user, password, (success, reason) -> ok.set(success));
        return await(ok);
    }
}
