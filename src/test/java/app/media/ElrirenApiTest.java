package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.media.api.LoginCallback;
import app.media.model.Comment;
import app.media.model.Media;
import app.media.model.MediaItem;
import app.media.model.Wallet;
import net.elriren.elriRen.ServerTestBase;

@RunWith(RobolectricTestRunner.class)
public class ElrirenApiTest extends ServerTestBase {

    private static LoginCallback.LoginError loginError(String user, String password) {
        AtomicReference<LoginCallback.LoginError> reason = new AtomicReference<>();
        ElrirenApi.login(user, password, (success, error) -> reason.set(success ? null : error));
        return await(reason);
    }

    @Test
    public void loginAnswersSuccessDeniedAndNetworkError() {
        assertTrue(login("alice@example.test", "alice-secret"));
        assertEquals(LoginCallback.LoginError.AccessDenied, loginError("alice@example.test", "wrong"));
        server.shutdown();
        // As postRequest does for every POST: no retries, so the refusal is reported at once.
        ElrirenApi.httpClient.setMaxRetriesAndTimeout(0, 0);
        assertEquals(LoginCallback.LoginError.RequestError, loginError("alice@example.test", "alice-secret"));
    }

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
        assertEquals(0f, await(wallet).getBalance(), 0f);

        Media film = loadFilm();
        assertFalse(film.isBought());
        assertFalse(purchase(film));
        assertFalse(loadFilm().isBought());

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
        ElrirenApi.fetch(ElrirenApi.baseUrl + "api/videos/comments/list?video=7", new ItemsResponseHandler(comments::set));
        assertEquals("Great warm-up", ((List<Comment>) await(comments)).get(0).getContent());
    }
}
