/*
 * Exercises ElrirenApi end to end against the test server from ServerTestBase: login outcomes,
 * wallet and purchase, comments, failure reports once the server is gone, and a transfer whose
 * connection drops. Each callback stores its result into an AtomicReference, and await returns
 * once that reference holds a non-null value. This is why references are reset to null before they
 * are reused. login, await and server come from ServerTestBase.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.media.api.LoginCallback;
import app.media.model.Comment;
import app.media.model.Media;
import app.media.model.MediaItem;
import app.media.model.Wallet;
import net.elriren.elriRen.R;
import net.elriren.elriRen.ServerTestBase;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

@RunWith(RobolectricTestRunner.class)
public class ElrirenApiTest extends ServerTestBase {

    private static LoginCallback.LoginError loginError(String user, String password) {
        AtomicReference<LoginCallback.LoginError> reason = new AtomicReference<>();
        // Meant for logins that fail. A success stores null, and await would keep waiting on it.
        ElrirenApi.login(user, password, (success, error) -> reason.set(success ? null : error));
        return await(reason);
    }

    @Test
    public void loginAnswersSuccessDeniedAndNetworkError() {
        assertTrue(login("alice@example.test", "alice-secret"));
        assertEquals(LoginCallback.LoginError.AccessDenied, loginError("alice@example.test", "wrong"));
        // With the server stopped, the next login cannot connect, and that must come back as
        // RequestError rather than AccessDenied.
        server.shutdown();
        // As postRequest does for every POST: no retries, so the refusal is reported at once.
        ElrirenApi.httpClient.setMaxRetriesAndTimeout(0, 0);
        assertEquals(LoginCallback.LoginError.RequestError, loginError("alice@example.test", "alice-secret"));
    }

    /**
     * Builds a bare item for film 3 and loads it anew on each call, so isBought reflects the
     * server's state rather than a cached object.
     */
    private static Media loadFilm() {
        MediaItem item = new MediaItem();
        item.setId("3");
        item.setType(MediaItem.MediaType.FILM);
        AtomicReference<Media> media = new AtomicReference<>();
        ElrirenApi.loadMediaDetail(item, media::set);
        return await(media);
    }

    private static boolean purchase(Media media) {
        AtomicReference<Boolean> done = new AtomicReference<>();
        ElrirenApi.purchaseMedia(media, done::set);
        return await(done);
    }

    @Test
    public void purchaseNeedsFundsAndThenMarksTheFilmBought() {
        assertTrue(login("alice", "alice-secret"));
        AtomicReference<Wallet> wallet = new AtomicReference<>();
        ElrirenApi.loadWallets(wallet::set);
        // A new account starts at balance 0, so the first purchase must fail and leave the film
        // unbought.
        assertEquals(0f, await(wallet).getBalance(), 0f);

        Media film = loadFilm();
        assertFalse(film.isBought());
        assertFalse(purchase(film));
        assertFalse(loadFilm().isBought());

        // After a credit of 10 the same film object can be bought, and reloading it confirms that
        // the server recorded the purchase.
        server.credit("alice", 10);
        assertTrue(purchase(film));
        assertTrue(loadFilm().isBought());
    }

    @Test
    public void publishedCommentIsListedBack() {
        assertTrue(login("bob", "bob-secret"));
        AtomicReference<Boolean> sent = new AtomicReference<>();
        ElrirenApi.publishComment("Great warm-up", "7", sent::set);
        assertTrue(await(sent));

        AtomicReference<Object> comments = new AtomicReference<>();
        // The list is fetched directly with the comments handler, and the new comment for video 7
        // is expected to come first.
        ElrirenApi.fetch(ElrirenApi.baseUrl + "api/videos/comments/list?video=7", new CommentsResponseHandler(comments::set));
        assertEquals("Great warm-up", ((List<Comment>) await(comments)).get(0).getContent());
    }

    @Test
    public void requestsThatGetNoAnswerReportFailure() throws Exception {
        assertTrue(login("alice", "alice-secret"));
        AtomicReference<Wallet> wallet = new AtomicReference<>();
        ElrirenApi.loadWallets(wallet::set);
        await(wallet);
        Media film = loadFilm();
        File story = File.createTempFile("story", ".mp4");
        // Login, wallet and film are loaded while the server is still up. After shutdown, each
        // call must call back with false instead of never answering.
        server.shutdown();
        assertFalse(purchase(film));
        AtomicReference<Boolean> done = new AtomicReference<>();
        ElrirenApi.fetch(ElrirenApi.baseUrl + "api/auth/current", new CurrentUserHandler(ok -> done.set((Boolean) ok)));
        assertFalse(await(done));
        // Cleared so that the next await waits for the next callback instead of returning the
        // previous false.
        done.set(null);
        ElrirenApi.uploadStory(story, done::set);
        assertFalse(await(done));
        done.set(null);
        ElrirenApi.publishComment("Great warm-up", "7", done::set);
        assertFalse(await(done));
        done.set(null);
        ElrirenApi.publishCommentAnswer("Thanks", 1, done::set);
        assertFalse(await(done));
        done.set(null);
        ElrirenApi.startStreaming(24, done::set);
        assertFalse(await(done));
    }

    @Test
    public void aMissingMediaShowsTheNetworkError() {
        assertTrue(login("alice", "alice-secret"));
        MediaItem item = new MediaItem();
        item.setId("999");
        item.setType(MediaItem.MediaType.VIDEO);
        // The callback does nothing, so the failure for a missing id shows only as the
        // network-error toast, which is polled for.
        ElrirenApi.loadMediaDetail(item, media -> { });
        String error = RuntimeEnvironment.getApplication().getString(R.string.network_error);
        await(() -> error.equals(ShadowToast.getTextOfLatestToast()) ? true : null);
    }

    /** A transfer whose connection drops is reported as failed (-6) and sent only once, a fetch beside it or not. */
    @Test
    public void aDroppedTransferIsSentOnceAndReported() throws Exception {
        MockWebServer dropping = new MockWebServer();
        dropping.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Every request is read, and the connection is then closed without a response.
                return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST);
            }
        });
        dropping.start();
        // Points the client at this server so that both the transfer and the fetch reach it.
        ElrirenApi.baseUrl = dropping.url("/").toString();
        AtomicReference<Integer> code = new AtomicReference<>();
        ElrirenApi.transferWallet("ER-bob", 1, code::set);
        ElrirenApi.fetch(ElrirenApi.baseUrl + "api/auth/current", new CurrentUserHandler(ok -> { }));
        assertEquals(-6, (int) await(code));
        // Only POSTs are counted, so the fetch's request does not add to the total. A count of
        // exactly one means the transfer was not retried after the drop.
        int posts = 0;
        for (int i = dropping.getRequestCount(); i > 0; i--) {
            if (dropping.takeRequest().getMethod().equals("POST")) posts++;
        }
        assertEquals(1, posts);
        dropping.shutdown();
    }
}
