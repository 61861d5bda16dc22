/*
 * Wraps a media server's HTTP API in static methods that share one configured AsyncHttpClient.
 * init must run first: it stores the application context, attaches a persistent cookie store that
 * carries the login session, and loads the server URL that every relative path is joined to. Most
 * calls go through fetch, a GET that is retried, or postRequest, a POST that is not, and turn the
 * handler callbacks into ApiCallback results such as booleans, integer codes, parsed models or raw
 * JSON. The client's timeout, retry and redirect settings are shared by every request, so each
 * helper sets them again before it sends. purchaseMedia and loadWallets chain several requests,
 * and each step starts only from the callback of the step before it.
 */
package app.media;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import de.adorsys.android.securestoragelibrary.SecurePreferences;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntityEnclosingRequest;
import cz.msebera.android.httpclient.client.HttpRequestRetryHandler;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.cookie.Cookie;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;
import cz.msebera.android.httpclient.protocol.HttpCoreContext;

import app.media.api.ApiCallback;
import app.media.api.LoginCallback;
import app.media.model.Comment;
import app.media.model.Media;
import app.media.model.MediaDetailFactory;
import app.media.model.MediaItem;
import app.media.model.Stream;
import app.media.model.Video;
import app.media.model.Wallet;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import net.elriren.elriRen.R;

/**
 * Holds no instance state. Every method reads the static fields below, so appContext, cookieStore
 * and the stored server URL exist only once init has run.
 */
public class ElrirenApi {
    /**
     * Null until init runs. getSessionId reads it, and login's session cookie ends up here because
     * init also hands it to httpClient.
     */
    public static PersistentCookieStore cookieStore;
    /**
     * A java.net cookie manager, set to accept every cookie in the static block. httpClient keeps
     * its cookies in cookieStore instead.
     */
    public static final CookieManager cookieManager = new CookieManager();

    /**
     * Every relative path is appended to this with no slash in between, as in "api/auth/login", so
     * the value must end with "/". Requests read it when they are built, so a change from
     * loadServerUrl affects only later calls.
     */
    public static String baseUrl = "https://test-vm.example:2750/";

    /**
     * A single client for the whole app. Its timeout, retry and redirect settings are global,
     * which is why fetch, postRequest and transferWallet set them again before each request.
     */
    public static AsyncHttpClient httpClient;

    /**
     * The application context that init stores. The Toasts use it, and so do the posts that take a
     * context argument. It is null before init.
     */
    public static Context appContext;

    static {
        // Configures the java.net manager only. It has no effect on cookieStore.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);

        // With false, the library keeps its default SSL socket factory. 80 and 443 are the ports
        // used for plain http and https URLs.
        httpClient = new AsyncHttpClient(false, 80, 443) {
            // Each request stores its connection in the HttpContext, so concurrent requests get a
            // child context each; the shared one, with the cookie store, stays their parent.
            @Override
            protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
                // Lookups that miss on the new child context fall through to httpContext, so the
                // cookie store set by setCookieStore is still found. Attributes written during the
                // request stay on the child.
                return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
            }

            // The retry setting is shared, and fetch raises it while a POST may still be on its
            // way, so a request with a body (a purchase, a transfer) is never sent again.
            @Override
            public void setMaxRetriesAndTimeout(int retries, int timeout) {
                // super installs the library's own retry handler for these counts. It must run
                // first so that the handler captured two lines down is that new one, and so that
                // the wrapper is not overwritten afterwards.
                super.setMaxRetriesAndTimeout(retries, timeout);
                DefaultHttpClient client = (DefaultHttpClient) getHttpClient();
                // Kept so that GET requests still follow the library's count and pause. For
                // example, after fetch's (3, 2000), a failed GET is tried up to three more times.
                HttpRequestRetryHandler retry = client.getHttpRequestRetryHandler();
                // The executor records the current request under HTTP_REQUEST. POST and PUT
                // implement HttpEntityEnclosingRequest, so they get false here whatever the retry
                // count is, and only body-less requests reach the library handler.
                client.setHttpRequestRetryHandler((exception, executionCount, context) ->
                        !(context.getAttribute(HttpCoreContext.HTTP_REQUEST) instanceof HttpEntityEnclosingRequest)
                                && retry.retryRequest(exception, executionCount, context));
            }
        };
    }

    /**
     * Takes any Context, but it keeps only the application context, so no Activity is held. It
     * must run before any request that shows a Toast, reads cookies or needs the stored URL.
     * Calling it again builds a new PersistentCookieStore, which loads the persisted cookies
     * again.
     */
    public static synchronized void init(Context context) {
        appContext = context.getApplicationContext();
        cookieStore = new PersistentCookieStore(context);
        httpClient.setCookieStore(cookieStore);

        loadServerUrl();
    }

    /**
     * Reads the "serverIP" entry from SecurePreferences, or a fixed default when that entry is
     * absent. The value set in the field initializer applies only until this runs. The stored
     * value must end with "/", because paths are joined without a separator.
     */
    public static void loadServerUrl() {
        baseUrl = SecurePreferences.getStringValue("serverIP", "https://media-server.example/");
        Log.d("elriRen", baseUrl);
    }

    /**
     * Sends the flag already held by media, not a toggle, so the caller must change isFav before
     * calling. The path is built from the type's toString and the id. Any success status gives
     * true and any failure gives false, and the body is ignored.
     */
    public static void setFavorite(Media media, final ApiCallback<Boolean> callback) {
        RequestParams params = new RequestParams();
        // For example, a media whose isFav() returns true sends favorite=yes.
        String favorite = media.isFav() ? "yes" : "no";
        params.put("favorite", favorite);

        postRequest(baseUrl + "api/" + media.getType().toString() + "/" + media.getId() + "/fav", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                callback.onResult(true);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                callback.onResult(false);
            }
        });
    }

    /**
     * On success the callback gets the parsed JSON body as it is, and the caller must read it. A
     * failure gives null, whether or not the error body was JSON. The ref field is always sent
     * empty.
     */
    public static void signUp(String username, String email, String password, String birthdate, final ApiCallback<JSONObject> callback) {
        RequestParams params = new RequestParams();
        params.put("username", username);
        params.put("email", email);
        params.put("password", password);
        params.put("birthdate", birthdate);
        params.put("ref", "");

        postRequest(baseUrl + "api/auth/signup", params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                callback.onResult(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                callback.onResult(null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("elriRen", responseString);
                callback.onResult(null);
            }
        });
    }

    /**
     * Gives true only when the body's result field equals "SUCCESS" exactly, with case counted. A
     * missing field throws JSONException and gives false, as does any failed request. login
     * compares its result against lowercase "success".
     */
    public static void verifyAccount(String email, String token, final ApiCallback<Boolean> callback) {
        RequestParams params = new RequestParams();
        params.put("email", email);
        params.put("token", token);

        postRequest(baseUrl + "api/accounts/verify", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    callback.onResult(response.getString("result").equals("SUCCESS"));
                } catch (JSONException e) {
                    callback.onResult(false);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                callback.onResult(false);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                callback.onResult(false);
            }
        });
    }

    /**
     * Always asks for page 0 of the recommended feed. The path segment is the type's toString
     * followed by ":recommended". The callback is passed on to ContentResponseHandler unchanged.
     */
    public static void loadRecommended(MediaItem.MediaType type, final ApiCallback callback) {
        Log.d("elriRen", baseUrl + "api/feed/" + type + ":recommended/get/0");
        fetch(baseUrl + "api/feed/" + type + ":recommended/get/0", new ContentResponseHandler(callback));
    }

    /**
     * Sends the JSON body to MediaDetailFactory together with item's type, because the response
     * alone does not select the Media subtype. On failure it only shows a network-error Toast and
     * never calls callback, so the caller gets no result at all.
     */
    public static void loadMediaDetail(final MediaItem item, final ApiCallback<Media> callback) {
        Log.w("elriRen", baseUrl + "api/" + item.getType().toString() + "/get/" + item.getId());

        fetch(baseUrl + "api/" + item.getType().toString() + "/get/" + item.getId(), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Media media = MediaDetailFactory.createMediaDetail(response, item.getType());
                callback.onResult(media);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("elriRen", "NO");
                Toast.makeText(appContext, R.string.network_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // String.valueOf turns an absent body into the text "null", so both failure
                // overloads end in the same Toast.
                onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
            }
        });
    }

    /**
     * The three streaming actions differ only in the action value they send to
     * postStreamingAction.
     */
    public static void generateKey(int mediaId, ApiCallback<Boolean> callback) {
        RequestParams params = new RequestParams();
        params.put("action", "gen-key");
        postStreamingAction(mediaId, params, callback);
    }

    public static void startStreaming(int mediaId, ApiCallback<Boolean> callback) {
        RequestParams params = new RequestParams();
        params.put("action", "start");
        postStreamingAction(mediaId, params, callback);
    }

    public static void stopStreaming(int mediaId, ApiCallback<Boolean> callback) {
        RequestParams params = new RequestParams();
        params.put("action", "stop");
        postStreamingAction(mediaId, params, callback);
    }

    /**
     * Gives true when the JSON body's code is 0, and false for any other code, a missing code or a
     * failed request. callback may be null here, unlike in most methods, and each call is guarded
     * for it.
     */
    public static void postStreamingAction(int mediaId, RequestParams params, final ApiCallback<Boolean> callback) {
        postRequest(baseUrl + "streaming-panel/action/" + mediaId, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (callback != null)
                        callback.onResult(response.getInt("code") == 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null) callback.onResult(false);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("elriRen", "NO");
                if (callback != null) callback.onResult(false);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Sends a JSON error body to the String overload, so a null callback is checked in
                // one place.
                onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
            }
        });
    }

    /**
     * Passes the server's integer code on unchanged. -6 stands for both a body without a code and
     * a failed request, the same value that donate and transferWallet report on failure.
     * wallet_password is left out entirely when it is null.
     */
    public static void subscribe(Stream stream, int months, String walletPassword, final ApiCallback<Integer> callback) {
        RequestParams params = new RequestParams();
        params.put("months", months);
        if (walletPassword != null)
            params.put("wallet_password", walletPassword);
        Log.d("elriRen", baseUrl + "streaming/" + stream.getId() + "/subscribe");
        postRequest(baseUrl + "streaming/" + stream.getId() + "/subscribe", params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    callback.onResult(response.getInt("code"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onResult(-6);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                callback.onResult(-6);
                Log.d("elriRen", responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
            }
        });
    }

    /**
     * Works the same way as subscribe, but it posts to the donate path by media id, and months is
     * a float, so a fraction can be sent.
     */
    public static void donate(int mediaId, float months, String walletPassword, final ApiCallback<Integer> callback) {
        RequestParams params = new RequestParams();
        params.put("months", months);
        if (walletPassword != null)
            params.put("wallet_password", walletPassword);
        Log.d("elriRen", baseUrl + "streaming/" + mediaId + "/donate");
        postRequest(baseUrl + "streaming/" + mediaId + "/donate", params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    callback.onResult(response.getInt("code"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onResult(-6);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                callback.onResult(-6);
                Log.d("elriRen", responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
            }
        });
    }

    /**
     * Groups the flat story list by username. The LinkedHashMap keeps the order in which each user
     * first appears. For example, stories by a, b, a give {a: [1st, 3rd], b: [2nd]}. If loadFeed
     * fails or cannot parse the body, callback is never called.
     */
    public static void loadFollowingFeed(final ApiCallback<LinkedHashMap<String, ArrayList<Video>>> callback) {
        final LinkedHashMap<String, ArrayList<Video>> groups = new LinkedHashMap<>();
        loadFeed("api/stories/feed/following", new ApiCallback<List<Video>>() {
            @Override
            public void onResult(List<Video> result) {
                // Group the stories by the user who posted them
                for (final Video video : result) {
                    // computeIfAbsent is a Map default method from API 24 on. The else branch
                    // gives the same result on older devices.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        groups.computeIfAbsent(video.getUsername(), key -> new ArrayList<>()).add(video);
                    } else {
                        ArrayList<Video> videos = groups.get(video.getUsername());
                        if (videos == null) {
                            videos = new ArrayList<>();
                            videos.add(video);
                            groups.put(video.getUsername(), videos);
                        } else {
                            videos.add(video);
                        }
                    }
                }

                callback.onResult(groups);
            }

        });
    }

    /**
     * Builds the URL from baseUrl plus path. It reads the "results" array and maps it to Video
     * objects with Jackson. A parse error is only printed and a request failure only shows a
     * Toast, so callback is never called in either case.
     */
    public static void loadFeed(String path, final ApiCallback<List<Video>> callback) {

        fetch(baseUrl + path, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The null arguments let Jackson build its default factory and contexts. A new
                // mapper is made for each response.
                ObjectMapper objectMapper = new ObjectMapper(null, null, null);
                try {
                    Video[] videos = objectMapper.readValue(response.getJSONArray("results").toString(), Video[].class);
                    // Arrays.asList returns a fixed-size list backed by the array, so callers
                    // cannot add to it or remove from it.
                    callback.onResult(Arrays.asList(videos));
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                Toast.makeText(appContext, R.string.network_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
            }
        });
    }

    public static void favoriteStory(int id, ApiCallback<Boolean> callback) {
        // Goes through postAction, so this is a parameterless POST.
        postAction("api/stories/fav/" + id, callback);
    }

    /**
     * Like favoriteStory, a parameterless POST through postAction that reports true on any success
     * status.
     */
    public static void unfavoriteStory(int id, ApiCallback<Boolean> callback) {
        postAction("api/stories/unfav/" + id, callback);
    }

    /**
     * Putting a File makes this a multipart upload. The post is sent directly rather than through
     * postRequest, so it does not reset timeout or redirects and keeps whatever the previous call
     * set. The retry override still stops this POST from being sent again.
     */
    public static void uploadStory(File file, final ApiCallback<Boolean> callback) {
        try {
            RequestParams data = new RequestParams();
            // put throws FileNotFoundException for a file that cannot be opened. That exception is
            // caught below, and in that case no request is sent and callback gets false.
            data.put("story_video", file);

            httpClient.post(appContext, baseUrl + "api/stories/upload", data, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    Log.d("elriRen", response.toString());
                    callback.onResult(true);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Log.d("elriRen", responseString);
                    // Shows the server's raw error text to the user, or the exception text when
                    // the overload below forwarded it.
                    Toast.makeText(appContext, responseString, Toast.LENGTH_SHORT).show();
                    callback.onResult(false);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // No body at all, as on a timeout, is reported as the String overload does.
                    if (errorResponse == null) {
                        onFailure(statusCode, headers, String.valueOf(throwable), throwable);
                        return;
                    }
                    Log.d("elriRen", errorResponse.toString());
                    Toast.makeText(appContext, errorResponse.toString(), Toast.LENGTH_SHORT).show();
                    callback.onResult(false);
                }
            });
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            callback.onResult(false);
        }
    }

    /**
     * Another parameterless postAction call, for deleting a story.
     */
    public static void deleteStory(int id, ApiCallback<Boolean> callback) {
        postAction("api/stories/delete/" + id, callback);
    }

    /**
     * action becomes the last path segment, so the server decides what it means. The body is
     * always empty. True or false follows the HTTP status alone.
     */
    public static void videoAction(String videoId, String action, final ApiCallback<Boolean> onActionDone) {
        postRequest(baseUrl + "api/videos/" + videoId + "/" + action, new RequestParams(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                onActionDone.onResult(true);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                onActionDone.onResult(false);
            }
        });
    }

    /**
     * entityId is sent under the field video. True on any success status, and the body is ignored.
     */
    public static void publishComment(String comment, String entityId, final ApiCallback<Boolean> callback) {
        RequestParams params = new RequestParams();
        params.put("video", entityId);
        params.put("content", comment);

        postRequest(baseUrl + "api/videos/comments/publish", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                callback.onResult(true);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
                Log.d("elriRen", e.getLocalizedMessage());
                // A network error brings no body.
                if (responseBody == null) responseBody = new byte[0];
                // Decodes with the platform default charset, which is UTF-8 on Android.
                Log.d("elriRen", new String(responseBody));
                callback.onResult(false);
            }
        });
    }

    /**
     * Replies to a comment: id, sent as comment, is the parent comment's id. The result depends
     * only on the status, as in publishComment.
     */
    public static void publishCommentAnswer(String comment, int id, final ApiCallback<Boolean> callback) {
        RequestParams params = new RequestParams();
        params.put("comment", id);
        params.put("content", comment);

        postRequest(baseUrl + "api/videos/comments/answer/publish", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                callback.onResult(true);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
                Log.d("elriRen", e.getLocalizedMessage());
                // A network error brings no body.
                if (responseBody == null) responseBody = new byte[0];
                Log.d("elriRen", new String(responseBody));
                callback.onResult(false);
            }
        });
    }

    /**
     * Reads the "items" array here, unlike "results" in loadFeed, and copies it into a growable
     * ArrayList. A parse error or a failure leaves callback uncalled, and a failure also shows a
     * network-error Toast.
     */
    public static void loadCommentAnswers(int id, final ApiCallback<ArrayList<Comment>> callback) {
        fetch(baseUrl + "api/videos/comments/answers?comment=" + id, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                ObjectMapper objectMapper = new ObjectMapper(null, null, null);
                try {
                    Comment[] comments = objectMapper.readValue(response.getJSONArray("items").toString(), Comment[].class);
                    callback.onResult(new ArrayList<>(Arrays.asList(comments)));
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(appContext, R.string.network_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
            }
        });
    }

    /**
     * Posts the user id under user. True on any success status.
     */
    public static void followUser(int id, final ApiCallback<Boolean> callback) {
        RequestParams params = new RequestParams();
        params.put("user", id);

        postRequest(baseUrl + "api/follow/add", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                callback.onResult(true);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                callback.onResult(false);
            }
        });
    }

    /**
     * Mirrors followUser on the delete path.
     */
    public static void unfollowUser(int id, final ApiCallback<Boolean> callback) {
        RequestParams params = new RequestParams();
        params.put("user", id);

        postRequest(baseUrl + "api/follow/delete", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                callback.onResult(true);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                callback.onResult(false);
            }
        });
    }

    /**
     * Sets the same redirect, retry and timeout values as postRequest, then posts with appContext,
     * no extra headers and an explicit form content type. A success body without code only prints
     * the error and never calls callback. A failed request gives -6.
     */
    public static void transferWallet(String address, double amount, final ApiCallback<Integer> callback) {
        RequestParams params = new RequestParams();
        params.put("address", address);
        params.put("amount", amount);
        httpClient.setEnableRedirects(true);
        httpClient.setMaxRetriesAndTimeout(0, 0);
        httpClient.setTimeout(10000);

        httpClient.post(appContext, baseUrl + "wallet/transfer", null, params, "application/x-www-form-urlencoded", new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    callback.onResult(response.getInt("code"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("elriRen", "NO");
                callback.onResult(-6);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
            }
        });
    }

    // Purchase flow: init -> make transaction -> sign transaction -> send
    public static void purchaseMedia(Media media, final ApiCallback<Boolean> callback) {
        // Path segment for the init step. For example, SERIE_SEASON gives "series/season" and so
        // "api/series/season/purchase/init". A type not listed gives an empty segment, which makes
        // "api//purchase/init".
        final String literal;

        switch (media.getType()) {
            case FILM:
                literal = "films";
                break;
            case VIDEO:
                literal = "videos";
                break;
            case DOCUMENTARY:
                literal = "docs";
                break;
            case DOCUMENTARY_SERIE:
                literal = "sdocs";
                break;
            case DOCUMENTARY_SERIE_SEASON:
                literal = "sdocs/season";
                break;
            case SERIE:
                literal = "series";
                break;
            case SERIE_SEASON:
                literal = "series/season";
                break;
            case SERIE_CHAPTER:
                literal = "series/chapter";
                break;
            case DOCUMENTARY_SERIE_CHAPTER:
                literal = "sdocs/chapter";
                break;
            default:
                literal = "";
                break;
        }

        // Receives what WalletOwnerResponseHandler hands over from the init response. Only a
        // non-null object lets the chain go on.
        final ApiCallback<JSONObject> initTransaction = new ApiCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject response) {
                if (response != null) {
                    // Gets the raw transaction hex from RawDataResponseHandler. Null ends the
                    // purchase with false.
                    final ApiCallback<String> makeTransaction = new ApiCallback<String>() {
                        @Override
                        public void onResult(final String rawDataHex) {
                            if (rawDataHex != null) {
                                // Gets the signature from SignatureHandler. The send step needs
                                // both this and rawDataHex, which is captured from the enclosing
                                // callback.
                                final ApiCallback<String> signTransaction = new ApiCallback<String>() {

                                    @Override
                                    public void onResult(String signature) {
                                        if (signature != null) {
                                            String sendPath;
                                            // Matches literal case by case, so the send step hits
                                            // the same media path as init. A change to one switch
                                            // must be made in the other as well.
                                            switch (media.getType()) {
                                                case FILM:
                                                    sendPath = "films";
                                                    break;
                                                case VIDEO:
                                                    sendPath = "videos";
                                                    break;
                                                case DOCUMENTARY:
                                                    sendPath = "docs";
                                                    break;
                                                case DOCUMENTARY_SERIE:
                                                    sendPath = "sdocs";
                                                    break;
                                                case DOCUMENTARY_SERIE_SEASON:
                                                    sendPath = "sdocs/season";
                                                    break;
                                                case DOCUMENTARY_SERIE_CHAPTER:
                                                    sendPath = "sdocs/chapter";
                                                    break;
                                                case SERIE:
                                                    sendPath = "series";
                                                    break;
                                                case SERIE_SEASON:
                                                    sendPath = "series/season";
                                                    break;
                                                case SERIE_CHAPTER:
                                                    sendPath = "series/chapter";
                                                    break;
                                                default:
                                                    sendPath = "";
                                                    break;
                                            }

                                            RequestParams params = new RequestParams();
                                            params.put("id", media.getId());
                                            params.put("raw_data_hex", rawDataHex);
                                            params.put("signature", signature);
                                            Log.d("elriRen", baseUrl + "api/" + sendPath + "/purchase/send");
                                            Log.d("elriRen", params.toString());
                                            // ResultResponseHandler receives the caller's own
                                            // callback, so the final result comes from that
                                            // handler.
                                            postRequest(baseUrl + "api/" + sendPath + "/purchase/send", params, new ResultResponseHandler(callback));
                                        } else {
                                            callback.onResult(false);
                                        }
                                    }
                                };

                                RequestParams params = new RequestParams();
                                params.put("raw_data_hex", rawDataHex);
                                // Reads the wallet held by Wallet. loadWallets is the method here
                                // that fills it through Wallet.initWallet, so it has to run before
                                // a purchase.
                                params.put("wallet", Wallet.getWallet().getId());
                                Log.d("elriRen", baseUrl + "api/transaction/sign");
                                Log.d("elriRen", params.toString());
                                postRequest(baseUrl + "api/transaction/sign", params, new SignatureHandler(signTransaction));
                            } else {
                                callback.onResult(false);
                            }
                        }
                    };

                    RequestParams params = new RequestParams();
                    // The init response, a JSONObject, goes in as a single form field under data.
                    params.put("data", response);
                    Log.d("elriRen", baseUrl + "api/transaction/make");
                    Log.d("elriRen", params.toString());
                    postRequest(baseUrl + "api/transaction/make", params, new RawDataResponseHandler(makeTransaction));
                } else {
                    callback.onResult(false);
                }
            }
        };

        RequestParams params = new RequestParams();
        params.put("id", media.getId());
        // The first request already needs the loaded wallet, for its address.
        params.put("owner_address", Wallet.getWallet().getAddress());
        Log.d("elriRen", baseUrl + "api/" + literal + "/purchase/init");
        Log.d("elriRen", params.toString());
        postRequest(baseUrl + "api/" + literal + "/purchase/init", params, new WalletOwnerResponseHandler(initTransaction));
    }

    /**
     * A two-step lookup. WalletIdHandler turns the wallet list into one wallet id, then that
     * wallet is fetched, stored through Wallet.initWallet and returned through Wallet.getWallet.
     * Every failure along the way gives null.
     */
    public static void loadWallets(final ApiCallback<Wallet> callback) {

        final ApiCallback<String> loadWallet = new ApiCallback<String>() {
            @Override
            public void onResult(String walletId) {

                if (walletId != null) {
                    // The id is joined into the query string as it is, with no encoding.
                    fetch(baseUrl + "api/wallet/get?id=" + walletId, new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            try {
                                // If this throws, callback gets null, but whatever initWallet had
                                // already done is not undone.
                                Wallet.initWallet(response);
                                callback.onResult(Wallet.getWallet());
                            } catch (JSONException e) {
                                e.printStackTrace();
                                callback.onResult(null);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            callback.onResult(null);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            callback.onResult(null);
                        }
                    });
                } else {
                    callback.onResult(null);
                }
            }
        };

        fetch(baseUrl + "api/wallet/list", new WalletIdHandler(loadWallet));

    }

    /**
     * Starts from media's literal, but replaces it for the two chapter types: documentary chapters
     * use "docs/chapter" and series chapters use "series/chapters". These differ from the purchase
     * paths. The Pair holds (token, server), the order getStreamUrl takes its arguments in.
     */
    public static void loadWatchToken(Media media, final ApiCallback<Pair<String, String>> callback) {
        String literal = media.getLiteral();
        if (media.getType() == MediaItem.MediaType.DOCUMENTARY_SERIE_CHAPTER) {
            literal = "docs/chapter";
        } else if (media.getType() == MediaItem.MediaType.SERIE_CHAPTER) {
            literal = "series/chapters";
        }

        Log.d("elriRen", baseUrl + "api/" + literal + "/watch/" + media.getId());

        fetch(baseUrl + "api/" + literal + "/watch/" + media.getId(), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // If either field is missing, the exception is only printed and callback is
                    // never called.
                    callback.onResult(new Pair<>(response.getString("token"), response.getString("server")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("elriRen", "NO");
                Toast.makeText(appContext, R.string.network_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
            }
        });
    }

    /**
     * Fetches api/<literal>/hls/<id> and maps the whole JSON body into Media.MediaStreams. A parse
     * error is only printed and a failure shows a Toast, and neither calls callback.
     */
    public static void loadHlsStreams(Media media, final ApiCallback<Media.MediaStreams> callback) {
        String literal = media.getLiteral();
        String url = baseUrl + "api/" + literal + "/hls/" + media.getId();
        Log.d("elriRen", baseUrl + literal + "/watch/" + media.getId());

        fetch(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    Media.MediaStreams mediaStreams = (new ObjectMapper(null, null, null)).readValue(response.toString(), Media.MediaStreams.class);
                    callback.onResult(mediaStreams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("elriRen", "NO");
                Toast.makeText(appContext, R.string.network_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
            }
        });
    }

    /**
     * Copies the upload form fields into a multipart POST. If the thumbnail file cannot be opened,
     * the request is still sent without it. True only when the body's code is 0.
     */
    public static void registerVideoUpload(UploadDataFragment.VideoUploadParams params, final ApiCallback<Boolean> callback) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("token", params.token);
        requestParams.put("server", params.server);
        requestParams.put("title", params.title);
        requestParams.put("description", params.description);
        requestParams.put("price", params.price);
        requestParams.put("age", params.age);
        requestParams.put("category", params.categories);
        requestParams.put("sponsored", params.sponsored);
        try {
            requestParams.put("thumbnail", params.file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        postRequest(baseUrl + "videos/upload/register", requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.d("elriRen", response.toString());
                try {
                    callback.onResult(response.getInt("code") == 0);
                } catch (JSONException e) {
                    callback.onResult(false);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                callback.onResult(false);
                Log.e("elriRen", throwable + " ---- " + responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
            }
        });
    }

    /**
     * Sends the chosen server name and gives back the raw JSON body, or null on any failure, which
     * leaves reading the fields to the caller.
     */
    public static void requestUploadToken(String server, final ApiCallback<JSONObject> callback) {
        RequestParams params = new RequestParams();
        params.put("server", server);
        postRequest(baseUrl + "videos/upload/token", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                callback.onResult(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                callback.onResult(null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
            }
        });
    }

    /**
     * As in registerVideoUpload, a file that cannot be opened still leads to a POST, just without
     * the avatar part.
     */
    public static void uploadAvatar(File avatar, final ApiCallback callback) {
        RequestParams params = new RequestParams();
        try {
            params.put("avatar", avatar);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        postRequest(baseUrl + "api/account/avatar/upload", params, new StatusResponseHandler(callback));
    }

    public static void updateWatchTime(Media media, float time, final ApiCallback<Integer> callback) {
        // A null media returns at once without calling callback.
        if (media == null) return;
        String literal = media.getLiteral();
        // For example, a SERIE_CHAPTER with id 12 and time 30.5 gives
        // "api/series/chapter/12/time/30.5", while other types give
        // "api/<literal>/time/<id>/<time>". Float concatenation writes values of 10,000,000 or
        // more in exponent form, such as "1.0E7".
        String url;
        if (media.getType() == MediaItem.MediaType.SERIE_CHAPTER) {
            url = baseUrl + "api/series/chapter/" + media.getId() + "/time/" + time;
        } else {
            url = baseUrl + "api/" + literal + "/time/" + media.getId() + "/" + time;
        }
        Log.d("elriRen", url);
        // Goes through fetch, so this GET may be retried. callback gets the HTTP status code on
        // both paths, which is 0 when no response arrived, and callback may be null.
        fetch(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.d("elriRen", statusCode + "");
                if (callback != null) callback.onResult(statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.d("elriRen", statusCode + "");
                if (callback != null) callback.onResult(statusCode);
            }
        });
    }

    /**
     * Builds the URL only and sends nothing. It follows whatever baseUrl holds at call time.
     */
    public static String getAvatarUrl(int id) {
        return baseUrl + "user/" + id + "/avatar";
    }

    /**
     * The server comes first, matching the pair from loadWatchToken, and the "360" segment is
     * fixed.
     */
    public static String getStreamUrl(String server, String token) {
        return "https://" + server + "/watch/stream/360/" + token;
    }

    /**
     * Sets a 10 second timeout, then 3 retries with a 2000 ms pause between tries. These go on the
     * shared client, so they stay until the next helper changes them.
     */
    public static void fetch(String url, AsyncHttpResponseHandler responseHandler) {
        httpClient.setTimeout(10000);
        httpClient.setMaxRetriesAndTimeout(3, 2000);
        // Passes no params, so any query must already be part of url.
        httpClient.get(url, null, responseHandler);
    }

    /**
     * Turns off retries for every POST and allows redirects. Many methods here send through this,
     * and an AsyncHttpResponseHandler of any kind can be used.
     */
    public static void postRequest(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        httpClient.setEnableRedirects(true);
        httpClient.setMaxRetriesAndTimeout(0, 0);
        httpClient.setTimeout(10000);

        // The post is sent without a Context. params may be null, as postAction passes.
        httpClient.post(url, params, responseHandler);
    }

    /**
     * Sends a POST with no parameters. Any success status yields true and the body is ignored.
     */
    public static void postAction(String path, final ApiCallback<Boolean> callback) {
        // A TextHttpResponseHandler accepts any body, JSON or not, so only the status decides the
        // result.
        postRequest(baseUrl + path, null, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                callback.onResult(true);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
                callback.onResult(false);
            }
        });
    }

    /**
     * url is used as given, not joined to baseUrl. If the file cannot be opened, nothing is sent
     * and callback is never called. Like uploadStory, it posts directly and keeps the last timeout
     * settings.
     */
    public static void postFile(String url, File file, final ApiCallback<Boolean> callback) {
        try {
            RequestParams data = new RequestParams();
            data.put("file", file);
            httpClient.post(url, data, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    Log.d("elriRen", response.toString());
                    callback.onResult(true);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Log.d("elriRen", responseString);
                    Toast.makeText(appContext, responseString, Toast.LENGTH_SHORT).show();
                    callback.onResult(false);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // No body at all, as on a timeout, is reported as the String overload does.
                    if (errorResponse == null) {
                        // String.valueOf gives the throwable's text for the Toast, or "null" if
                        // there is none.
                        onFailure(statusCode, headers, String.valueOf(throwable), throwable);
                        return;
                    }
                    Log.d("elriRen", errorResponse.toString());
                    Toast.makeText(appContext, errorResponse.toString(), Toast.LENGTH_SHORT).show();
                    callback.onResult(false);
                }
            });

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the value of the first cookie named exactly "elriren_session", or an empty string when
     * there is none. Requires init to have run.
     */
    public static String getSessionId() {
        // The match is on the name alone, and domain and path are not checked.
        for (Cookie cookie : cookieStore.getCookies()) {
            if (cookie.getName().equals("elriren_session")) {
                return cookie.getValue();
            }
        }
        return "";
    }

    /**
     * Posts directly with the form content type and appContext. The session comes back as a cookie
     * that cookieStore keeps and getSessionId reads later. A result other than "success" is
     * reported as Cooldown when code is "COOLDOWN", otherwise as AccessDenied. A body without
     * these fields prints the error and never calls callback.
     */
    public static void login(String email, String password, final LoginCallback callback) {
        RequestParams data = new RequestParams();
        data.put("email", email);
        data.put("password", password);


        httpClient.post(appContext, baseUrl + "api/auth/login", null, data, "application/x-www-form-urlencoded", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getString("result").equals("success")) {
                        callback.onLoginResult(true, null);
                    } else {
                        if (response.getString("code").equals("COOLDOWN")) {
                            callback.onLoginResult(false, LoginCallback.LoginError.Cooldown);
                        } else {
                            callback.onLoginResult(false, LoginCallback.LoginError.AccessDenied);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Any transport or HTTP failure is reported as RequestError, whatever the status
                // code.
                callback.onLoginResult(false, LoginCallback.LoginError.RequestError);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                callback.onLoginResult(false, LoginCallback.LoginError.RequestError);
            }
        });
    }
}
