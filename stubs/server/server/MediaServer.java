// Stands in for the app's media server: plain HTTP + websockets on this machine only, for tests and
// local runs. Not part of the app.
package server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * The media server stand-in. MockWebServer carries the connections; this Dispatcher computes every
 * answer from in-memory state seeded from one JSON file (stubs/seed.json). Billing stand-in: every
 * wallet starts empty and only {@link #credit} (a test's own call) adds funds.
 * Use: new MediaServer(port).start(); ... credit("alice", 10); ... shutdown().
 */
public class MediaServer extends Dispatcher {
    static final ObjectMapper M = new ObjectMapper();
    static final List<String> RES = Arrays.asList("360", "720");
    static final Map<String, String> TYPES = new HashMap<>();
    static final byte[] TS = new byte[188 * 8];

    static {
        TYPES.put("videos", "video");
        TYPES.put("films", "film");
        TYPES.put("docs", "documentary");
        TYPES.put("series", "serie");
        TYPES.put("sdocs", "documentary_serie");
        // MPEG-TS null packets: sync byte, PID 0x1FFF, payload only.
        for (int i = 0; i < TS.length; i++)
            TS[i] = (byte) (i % 188 == 0 ? 0x47 : i % 188 == 1 ? 0x1F : i % 188 == 3 ? 0x10 : 0xFF);
    }

    static class User {
        int id;
        String name, email, salt, hash, token, about = "", website = "", quotes = "";
        boolean verified;
        Wallet wallet;
        int failures;
        long cooldown;
        final Set<Integer> follows = new LinkedHashSet<>();
        final Set<String> bought = new HashSet<>(), favs = new LinkedHashSet<>();
        final Map<String, Double> times = new LinkedHashMap<>();
    }

    static class Wallet { String id, address, secret; double balance; }

    /** A catalogue entry: top-level media, a season (type "season") or a chapter. */
    static class Item {
        String id, type, title, about, category, director, casting;
        double price, duration;
        int year, age, views, number;
        boolean kids;
        long created;
        User author;
        Item parent;
        String room;
        final List<Item> subs = new ArrayList<>();
        final Map<Integer, String> likes = new HashMap<>();
    }

    static class Story { int id; User user; byte[] data; long time; final Set<Integer> favs = new HashSet<>(), viewers = new HashSet<>(); }
    static class Tx { String id, raw, sig; User user; Item item; Wallet to; }
    static class Upload { User user; String room; byte[] data; }

    static class Channel {
        int id, price;
        User owner;
        String title, category, key = "";
        boolean live;
        final Map<Integer, Long> subs = new HashMap<>();
        final Set<WebSocket> viewers = new HashSet<>();
    }

    final MockWebServer web = new MockWebServer();
    public final int port;
    final SecureRandom rnd = new SecureRandom();
    final Wallet platform = new Wallet();
    int seq;
    String lastLink;
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, User> sessions = new HashMap<>();
    final Map<String, Wallet> wallets = new HashMap<>();
    final Map<String, Item> items = new LinkedHashMap<>();
    final Map<Integer, Channel> channels = new LinkedHashMap<>();
    final Map<String, ObjectNode> rooms = new LinkedHashMap<>();
    final List<ObjectNode> comments = new ArrayList<>(), msgs = new ArrayList<>(), transfers = new ArrayList<>(), notes = new ArrayList<>();
    final Map<Integer, Story> stories = new LinkedHashMap<>();
    final Map<String, Tx> txs = new HashMap<>();
    final Map<String, Item> streams = new HashMap<>();
    final Map<String, Upload> uploads = new HashMap<>();
    final Map<String, Object[]> chatTokens = new HashMap<>();
    final Map<Integer, Set<WebSocket>> inbox = new HashMap<>();
    final Map<String, byte[]> pngs = new HashMap<>();

    public MediaServer(int port) throws IOException {
        this(port, new File("stubs/seed.json"));
    }

    public MediaServer(int port, File seed) throws IOException {
        this.port = port;
        platform.id = "platform";
        platform.address = "ER-PLATFORM";
        wallets.put(platform.address, platform);
        JsonNode s = M.readTree(seed);
        for (JsonNode u : s.path("users")) {
            User x = newUser(u.path("name").asText(), u.path("email").asText(), u.path("password").asText());
            x.verified = true;
            x.about = u.path("description").asText();
            x.website = u.path("website").asText();
            x.quotes = u.path("favorite_quotes").asText();
        }
        for (JsonNode u : s.path("users"))
            for (JsonNode f : u.path("follows")) user(u.path("name").asText()).follows.add(user(f.asText()).id);
        long t = now();
        for (JsonNode m : s.path("media")) {
            Item it = item(m, m.path("type").asText(), null);
            it.created = t -= 86400000L;
            it.author = user(m.path("author").asText());
            int n = 0;
            for (JsonNode sn : m.path("seasons")) {
                Item season = item(sn, "season", it);
                season.number = ++n;
                for (JsonNode c : sn.path("chapters"))
                    item(c, it.type.equals("serie") ? "serie_chapter" : "documentary_serie_chapter", season);
            }
        }
        for (JsonNode c : s.path("channels"))
            newChannel(user(c.path("owner").asText()), c.path("title").asText(), c.path("category").asText(),
                    c.path("subscription_price").asInt(), c.path("live").asBoolean());
        // Storage rooms keep the seed's Listing keys (name, owner, fee, reputation, resolutions).
        for (JsonNode r : s.path("storage")) rooms.put("" + ++seq, ((ObjectNode) r).put("id", "" + seq));
        for (JsonNode r : s.path("stories")) newStory(user(r.path("user").asText()), TS);
    }

    public void start() throws IOException {
        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING);
        web.setDispatcher(this);
        web.start(InetAddress.getByName("127.0.0.1"), port);
    }

    @Override
    public void shutdown() {
        try { web.shutdown(); } catch (IOException e) { e.printStackTrace(); }
    }

    /** Test-only billing: adds funds to the wallet of the user with this e-mail or name. */
    public synchronized void credit(String who, double amount) {
        User x = user(who);
        if (x == null || !(amount > 0)) throw new IllegalArgumentException("no such user or bad amount: " + who);
        Wallet bank = new Wallet();
        bank.address = "ER-TEST-CREDIT";
        bank.balance = amount;
        pay(bank, x.wallet, amount);
    }

    public synchronized double balance(String who) { return user(who).wallet.balance; }

    /** The link the last sign-up would have mailed: https://media-server.example/verify?email=..&token=.. */
    public synchronized String lastVerificationLink() { return lastLink; }

    public static void main(String[] args) throws Exception {
        MediaServer s = new MediaServer(args.length > 0 ? Integer.parseInt(args[0]) : 2750,
                new File(args.length > 1 ? args[1] : "stubs/seed.json"));
        s.start();
        System.out.println("[media-server] listening on http://test-vm.example:" + s.port + "/ (Ctrl-C stops)");
        Thread.sleep(Long.MAX_VALUE);
    }

    @Override
    public MockResponse dispatch(RecordedRequest r) {
        MockResponse res;
        try {
            Req q = new Req(r, port);
            synchronized (this) {
                for (String sid : q.sids) if (sessions.containsKey(sid)) q.user = sessions.get(sid);
                res = route(q);
            }
        } catch (Fail f) {
            res = f.res;
        } catch (Exception e) {
            e.printStackTrace();
            res = text(500, "server error: " + e);
        }
        System.out.println("[media-server] " + r.getMethod() + " " + r.getPath() + " -> " + res.getStatus());
        return res;
    }

    MockResponse route(Req q) throws Exception {
        User u = q.user;
        // Open routes: account, images, and media files authorised by their own token.
        if (q.is("POST", "api/auth/login")) return login(q);
        if (q.is("GET", "api/signup/nickname/check")) return json(o("code", free(q.get("nickname")) ? 1 : 0));
        if (q.is("POST", "api/auth/signup")) return signup(q);
        if (q.is("POST", "api/accounts/verify")) {
            User x = user(q.get("email"));
            if (x == null || x.token == null || !x.token.equals(q.get("token"))) return json(o("result", "FAILED"));
            x.verified = true;
            x.token = null;
            return json(o("result", "SUCCESS"));
        }
        if (q.is("GET", "user/*/avatar")) return png("user" + num(q.a(0)), 24, 24);
        if (q.is("GET", "streaming/*/thumbnail")) return png("channel" + q.a(0), 32, 18);
        if (q.is("GET", "img/*/*")) return png(q.a(0) + q.a(1), q.a(0).equals("poster") ? 20 : 32, q.a(0).equals("poster") ? 30 : 18);
        if (q.is("GET", "hls/*/*/*")) {
            Item it = need(RES.contains(q.a(1)) ? streams.get(q.a(0)) : null, "stream");
            return hls(q.a(2), (int) Math.max(1, Math.ceil(it.duration / 4)), false);
        }
        if (q.is("GET", "live/*/*")) {
            check(need(channels.get(num(q.a(0))), "channel").live, 404, "channel not live");
            return hls(q.a(1), 3, true);
        }
        if (q.is("GET", "watch/stream/*/*"))
            return streams.containsKey(q.a(1)) ? range(q, TS) : text(403, "unknown watch token");
        if (q.is("GET", "api/stories/watch/*")) {
            Story st = need(stories.get(num(q.a(0))), "story");
            if (u != null) st.viewers.add(u.id);
            return range(q, st.data);
        }
        if (q.is("POST", "upload/*")) {
            Upload up = need(uploads.get(q.a(0)), "upload token");
            byte[] f = need(q.files.get("file"), "file");
            up.data = f;
            return json(o("result", "success", "size", f.length));
        }
        if (q.is("GET", "streaming/*/chat/ws")) {
            Object[] t = chatTokens.get(q.get("token"));
            if (t == null || ((Channel) t[1]).id != num(q.a(0))) return text(403, "bad chat token");
            return new MockResponse().withWebSocketUpgrade(chat(null, (User) t[0], (Channel) t[1]));
        }
        if (u == null) return text(401, "login required");

        // Account and social.
        if (q.is("GET", "api/auth/current")) return json(o("id", u.id, "name", u.name));
        if (q.is("POST", "api/account/avatar/upload")) {
            pngs.put("user" + u.id, need(q.files.get("avatar"), "avatar file"));
            return ok();
        }
        if (q.is("GET", "api/users/profile")) {
            User x = need(users.get(num(q.get("id"))), "user");
            boolean f = u.follows.contains(x.id);
            String video = "-1";
            for (Item it : top()) if (it.author == x && it.type.equals("video")) video = it.id;
            ObjectNode p = with(userJson(q, x), "following", f, "profile_video", video,
                    "description", x.about, "website", x.website, "favorite_quotes", x.quotes);
            return json(o("user", p, "following", f));
        }
        if (q.is("GET", "api/users/search")) {
            ArrayNode a = M.createArrayNode();
            String s = q.get("query").toLowerCase();
            for (User x : users.values()) if (!s.isEmpty() && x.name.toLowerCase().contains(s)) a.add(userJson(q, x));
            return json(a);
        }
        if (q.is("POST", "api/follow/add") || q.is("POST", "api/follow/delete")) {
            User x = need(users.get(num(q.get("user"))), "user");
            check(x != u, 400, "that is you");
            if (q.seg[2].equals("add")) u.follows.add(x.id);
            else u.follows.remove(x.id);
            return ok();
        }
        if (q.is("GET", "api/notifications")) {
            int max = q.in.containsKey("pageItems") ? num(q.get("pageItems")) : 50;
            ArrayNode a = M.createArrayNode();
            for (int i = notes.size() - 1; i >= 0 && a.size() < max; i--) {
                ObjectNode n = notes.get(i);
                if (n.get("to").asInt() != u.id) continue;
                a.add(n.deepCopy().without("to"));
                n.put("received", true);
            }
            return json(o("notifications", a));
        }

        // Purchases: api/{p}/purchase/init|send, then transaction make and sign.
        String path = String.join("/", q.seg);
        if (q.method.equals("POST") && path.matches("api/.+/purchase/init")) return purchaseInit(q, u);
        if (q.method.equals("POST") && path.matches("api/.+/purchase/send")) return purchaseSend(q, u);
        if (q.is("POST", "api/transaction/make")) {
            JsonNode d;
            try { d = M.readTree(q.get("data")); } catch (IOException e) { return fail("BAD_TRANSACTION"); }
            Tx t = txs.get(d.path("tx_id").asText());
            if (t == null || t.user != u || !u.wallet.address.equals(d.path("owner").asText())) return fail("BAD_TRANSACTION");
            t.raw = hex(M.writeValueAsBytes(o("tx", t.id, "from", u.wallet.address, "to", t.to.address, "amount", t.item.price, "item", t.item.id)));
            txs.put(t.raw, t);
            return json(o("raw_data_hex", t.raw));
        }
        if (q.is("POST", "api/transaction/sign")) {
            Tx t = txs.get(q.get("raw_data_hex"));
            if (t == null || t.user != u || !u.wallet.id.equals(q.get("wallet"))) return fail("BAD_TRANSACTION");
            t.sig = hmac(u.wallet.secret, t.raw);
            return json(o("result", "success", "signature", Collections.singletonList(t.sig)));
        }

        // Catalogue.
        if (q.is("GET", "api/content/index")) {
            List<ObjectNode> banner = new ArrayList<>(), content = new ArrayList<>();
            for (Item it : top()) if (!it.type.equals("video") && banner.size() < 5) banner.add(mi(it, u));
            content.add(section("home.continuewatching", continueWatching(u)));
            content.add(section("home.films", mis(of(top(), "film"), u)));
            content.add(section("home.series", mis(of(top(), "serie"), u)));
            content.add(section("home.documentaries", mis(of(top(), "documentary", "documentary_serie"), u)));
            List<Item> favs = new ArrayList<>();
            for (String id : u.favs) favs.add(items.get(id));
            content.add(section("home.favorites", mis(favs, u)));
            return json(o("banner", banner, "content", content));
        }
        if (q.is("GET", "api/content/*")) return category(q.a(0), u);
        if (q.is("GET", "api/feed/*/get/*")) return feed(q, u);
        if (q.is("GET", "api/streamings/get/*")) return json(stream(q, need(channels.get(num(q.a(0))), "channel")));
        if (q.is("GET", "api/*/get/*")) return detail(u, items.get(q.a(1)));
        if (q.is("POST", "api/*/*/fav")) {
            Item it = need(items.get(q.a(1)), "media");
            if (q.get("favorite").equals("yes")) u.favs.add(it.id);
            else u.favs.remove(it.id);
            return ok();
        }

        // Comments, likes, playback.
        if (q.is("GET", "api/videos/comments/list") || q.is("GET", "api/videos/comments/answers")) {
            boolean list = q.seg[3].equals("list");
            List<ObjectNode> l = new ArrayList<>();
            for (ObjectNode c : comments)
                if (list ? c.get("video").asText().equals(q.get("video")) && c.get("parent").asInt() == 0 : c.get("parent").asText().equals(q.get("comment")))
                    l.add((ObjectNode) c.deepCopy().without("parent")); // the server's own key; the app would read it as its isParent flag
            return json(o("items", l));
        }
        if (q.is("POST", "api/videos/comments/publish") || q.is("POST", "api/videos/comments/answer/publish")) {
            ObjectNode p = null;
            for (ObjectNode c : comments) if (c.get("id").asText().equals(q.get("comment")) && c.get("parent").asInt() == 0) p = c;
            Item it = need(items.get(p == null ? q.get("video") : p.get("video").asText()), "video");
            check(!q.get("content").isEmpty() && (p != null || q.seg[3].equals("publish")), 400, "empty comment or no such comment");
            User owner = root(it).author;
            comments.add(o("id", ++seq, "user_id", u.id, "user_name", u.name, "content", q.get("content"), "timestamp", now(),
                    "likes", 0, "dislikes", 0, "answers", 0, "is_owner_comment", owner == u, "favorite", false, "edited", false,
                    "fixed", false, "video_owner", owner == null ? "" : owner.name, "video", it.id, "parent", p == null ? 0 : p.get("id").asInt()));
            if (p != null) p.put("answers", p.get("answers").asInt() + 1);
            if (p != null && p.get("user_id").asInt() != u.id)
                note(q.base(), users.get(p.get("user_id").asInt()), "COMMENT_ANSWERED", u.name + " answered your comment", u, "videos/" + it.id);
            return ok();
        }
        if (q.is("POST", "api/videos/*/*") && q.a(1).matches("like|dislike|neutral")) {
            Item it = need(items.get(q.a(0)), "video");
            if (q.a(1).equals("neutral")) it.likes.remove(u.id);
            else it.likes.put(u.id, q.a(1));
            return ok();
        }
        // Playback: HLS routes or a progressive-stream token, both only for bought media.
        if (q.is("GET", "api/*/hls/*") || q.is("GET", "api/series/chapters/watch/*") || q.is("GET", "api/docs/chapter/watch/*")
                || q.is("GET", "api/*/watch/*")) {
            Item it = need(items.get(q.a(q.a.size() - 1)), "media");
            check(can(u, it), 403, "not bought");
            String t = token();
            streams.put(t, it);
            it.views++;
            ObjectNode routes = o();
            for (String r : RES) routes.put(r, q.base() + "hls/" + t + "/" + r + "/index.m3u8");
            return json(q.seg[2].equals("hls") ? o("resolutions", RES, "routes", routes) : o("token", t, "server", q.host));
        }
        if (q.is("GET", "api/series/chapter/*/time/*") || q.is("GET", "api/*/time/*/*")) {
            Item it = need(items.get(q.a(q.a.size() - 2)), "media");
            double sec = dbl(q.a(q.a.size() - 1));
            check(sec >= 0, 400, "bad time");
            u.times.remove(it.id);
            u.times.put(it.id, sec);
            return ok();
        }

        // Stories.
        if (q.is("GET", "api/stories/feed/*")) {
            String f = q.a(0);
            List<ObjectNode> l = new ArrayList<>();
            for (Story s : stories.values())
                if (f.equals("public") || f.equals("favorites") && s.favs.contains(u.id)
                        || f.equals("following") && (s.user == u || u.follows.contains(s.user.id)))
                    l.add(o("id", s.id, "user_id", s.user.id, "user_name", s.user.name, "video_path", "/api/stories/watch/" + s.id,
                            "is_owner", s.user == u, "format", "mp4", "duration", "", "fav_count", s.favs.size(),
                            "image_path", "/img/story/" + s.id + ".png", "viewed", s.viewers.contains(u.id),
                            "favorite", s.favs.contains(u.id), "views", s.viewers.size(), "timestamp", "" + s.time));
            if (f.equals("public")) Collections.reverse(l);
            return json(o("results", l));
        }
        if (q.is("POST", "api/stories/upload")) {
            return json(o("result", "success", "id", newStory(u, need(q.files.get("story_video"), "story_video file")).id));
        }
        if (q.is("POST", "api/stories/*/*")) {
            Story s = need(stories.get(num(q.a(1))), "story");
            if (q.a(0).equals("fav")) s.favs.add(u.id);
            else if (q.a(0).equals("unfav")) s.favs.remove(u.id);
            else if (q.a(0).equals("delete") && s.user == u) stories.remove(s.id);
            else return text(403, "not allowed");
            return ok();
        }

        // Wallet.
        if (q.is("GET", "api/wallet/list"))
            return json(o("wallets", Collections.singletonList(o("id", u.wallet.id, "main", true, "address", u.wallet.address))));
        if (q.is("GET", "api/wallet/get")) {
            Wallet w = u.wallet;
            check(w.id.equals(q.get("id")), 404, "no such wallet");
            return json(o("id", w.id, "address", w.address, "balance", w.balance, "password_required", false));
        }
        if (q.is("GET", "api/wallet-info")) {
            List<ObjectNode> l = new ArrayList<>();
            for (ObjectNode t : transfers)
                if (t.get("from").asText().equals(u.wallet.address) || t.get("to").asText().equals(u.wallet.address)) l.add(0, t);
            return json(o("transactions", l));
        }
        if (q.is("POST", "wallet/transfer")) {
            Wallet to = wallets.get(q.get("address"));
            double amount = dbl(q.get("amount"));
            if (to == null || to == u.wallet || to == platform) return code(-1);
            if (!(amount > 0)) return code(-2);
            if (u.wallet.balance < amount) return code(-5);
            pay(u.wallet, to, amount);
            for (User x : users.values())
                if (x.wallet == to) note(q.base(), x, "TRANSACTION", u.name + " sent you " + amount, u, "wallet");
            return code(0);
        }

        // Private messages.
        if (q.is("GET", "api/messages/index")) {
            Map<Integer, ObjectNode> conv = new LinkedHashMap<>();
            for (ObjectNode m : msgs) {
                String side = m.get("from_id").asInt() == u.id ? "to_" : m.get("to_id").asInt() == u.id ? "from_" : null;
                if (side == null) continue;
                int x = m.get(side + "id").asInt();
                ObjectNode c = conv.remove(x);
                conv.put(x, o("user_id", x, "user_name", m.get(side + "name"), "last_msg", m.get("content"), "last_msg_time", m.get("timestamp"),
                        "msg_count", c == null ? 1 : c.get("msg_count").asInt() + 1, "is_friend", u.follows.contains(x)));
            }
            List<ObjectNode> index = new ArrayList<>(conv.values()), friends = new ArrayList<>();
            Collections.reverse(index);
            for (int id : u.follows) friends.add(userJson(q, users.get(id)));
            return json(o("index", index, "friends", friends));
        }
        if (q.is("GET", "api/messages/history/*")) {
            int x = num(q.a(0));
            List<ObjectNode> l = new ArrayList<>();
            for (ObjectNode m : msgs) {
                int from = m.get("from_id").asInt(), to = m.get("to_id").asInt();
                if (from == u.id && to == x || to == u.id && from == x) l.add(m);
            }
            return json(o("messages", l));
        }
        if (q.is("GET", "api/messages/ws")) return new MockResponse().withWebSocketUpgrade(chat(q.base(), u, null));

        // Live streaming.
        if (q.is("GET", "api/streaming/admin/details")) {
            Channel c = null;
            for (Channel x : channels.values()) if (x.owner == u) c = x;
            if (c == null) c = newChannel(u, u.name + " live", "", 1, false);
            return json(o("id", c.id, "rtmp_key", c.key, "rtmp_url", "rtmp://" + q.host.replaceAll(":\\d+$", "") + "/live",
                    "live", c.live, "live_type", "camera", "plan", "monthly", "subscription_price", c.price,
                    "title", c.title, "category", c.category, "hosting", false));
        }
        if (q.is("POST", "streaming-panel/action/*")) {
            Channel c = channels.get(num(q.a(0)));
            if (c == null || c.owner != u) return code(-1);
            String action = q.get("action");
            if (action.equals("gen-key")) c.key = token();
            else if (action.equals("start") && !c.key.isEmpty()) {
                if (!c.live) for (User x : followers(u)) note(q.base(), x, "STREAMING_START", u.name + " is live: " + c.title, u, "streaming/" + c.id);
                c.live = true;
            } else if (action.equals("stop")) c.live = false;
            else return code(-2);
            return code(0);
        }
        if (q.is("GET", "streaming/*/chat/join")) {
            Channel c = need(channels.get(num(q.a(0))), "channel");
            String t = token();
            chatTokens.put(t, new Object[]{u, c});
            return json(o("url", "ws://" + q.host + "/streaming/" + c.id + "/chat/ws?token=" + t));
        }
        if (q.is("POST", "streaming/*/subscribe") || q.is("POST", "streaming/*/donate")) {
            Channel c = channels.get(num(q.a(0)));
            boolean sub = q.seg[2].equals("subscribe");
            Long until = c == null ? null : c.subs.get(u.id);
            double amount = sub ? num(q.get("months")) * (double) (c == null ? 0 : c.price) : dbl(q.get("months"));
            if (c == null || !(amount > 0)) return code(-6);
            if (c.owner == u) return code(-3);
            if (sub && until != null && until > now()) return code(-4);
            if (u.wallet.balance < amount) return code(-5);
            pay(u.wallet, c.owner.wallet, amount);
            if (sub) c.subs.put(u.id, now() + num(q.get("months")) * 30L * 86400000L);
            note(q.base(), c.owner, "TRANSACTION", u.name + (sub ? " subscribed to " : " donated to ") + c.title, u, "streaming/" + c.id);
            return code(0);
        }

        // Video upload: storage rooms, token, file post, register.
        if (q.is("GET", "api/storage/find/top")) {
            List<ObjectNode> l = new ArrayList<>();
            for (ObjectNode r : rooms.values()) {
                int n = 0;
                for (Item it : items.values()) if (r.get("id").asText().equals(it.room)) n++;
                l.add(with(r.deepCopy(), "videosCount", n, "owner", userJson(q, user(r.get("owner").asText())), "fav", false));
            }
            l.sort(Comparator.comparingDouble(x -> -x.get("reputation").asDouble()));
            return json(o("public", l));
        }
        if (q.is("POST", "videos/upload/token")) {
            Upload up = new Upload();
            up.user = u;
            up.room = need(rooms.get(q.get("server")), "storage room").get("id").asText();
            String t = token();
            uploads.put(t, up);
            return json(o("token", t, "server", up.room, "post_url", q.base() + "upload/" + t));
        }
        if (q.is("POST", "videos/upload/register")) {
            Upload up = uploads.get(q.get("token"));
            if (up == null || up.user != u || up.data == null || !up.room.equals(q.get("server"))) return code(-1);
            if (q.get("title").isEmpty()) return code(-2);
            uploads.remove(q.get("token"));
            Item it = item(M.valueToTree(q.in), "video", null);
            it.author = u;
            it.room = up.room;
            if (q.files.containsKey("thumbnail")) pngs.put("thumb" + it.id + ".png", q.files.get("thumbnail"));
            for (User x : followers(u)) note(q.base(), x, "VIDEO_UPLOAD", u.name + " uploaded " + it.title, u, "videos/" + it.id);
            return code(0);
        }
        return text(404, "no route: " + q.method + " " + path);
    }

    MockResponse login(Req q) throws IOException {
        User x = user(q.get("email"));
        if (x != null && x.cooldown > now()) return fail("COOLDOWN");
        String pw = q.in.getOrDefault("password", "");
        if (x == null || !x.hash.equals(sha(x.salt + pw))) {
            if (x != null && ++x.failures >= 5) {
                x.failures = 0;
                x.cooldown = now() + 60000;
            }
            return fail("ACCESS_DENIED");
        }
        if (!x.verified) return fail("NOT_VERIFIED");
        x.failures = 0;
        String sid = token();
        sessions.put(sid, x);
        return json(o("result", "success")).addHeader("Set-Cookie", "elriren_session=" + sid + "; Path=/");
    }

    MockResponse signup(Req q) throws IOException {
        String name = q.get("username"), email = q.get("email"), pw = q.in.getOrDefault("password", "");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail("INVALID_EMAIL");
        if (user(email) != null) return fail("EMAIL_TAKEN");
        if (name.isEmpty() || !free(name)) return fail("NICKNAME_TAKEN");
        if (pw.isEmpty() || !q.get("birthdate").matches("\\d{4}-\\d{2}-\\d{2}")) return fail("INVALID_DATA");
        User x = newUser(name, email, pw);
        x.token = token();
        lastLink = "https://media-server.example/verify?email=" + URLEncoder.encode(email, "UTF-8") + "&token=" + x.token;
        System.out.println("[media-server] verification link for " + name + ": " + lastLink);
        return json(o("result", "success"));
    }

    MockResponse purchaseInit(Req q, User u) throws IOException {
        Item it = items.get(q.get("id"));
        if (it == null) return fail("NOT_FOUND");
        if (!u.wallet.address.equals(q.get("owner_address"))) return fail("WALLET");
        if (can(u, it)) return fail("ALREADY_BOUGHT");
        if (!(it.price > 0)) return fail("NOT_FOR_SALE");
        if (u.wallet.balance < it.price) return fail("NOT_ENOUGH_MONEY");
        Tx t = new Tx();
        t.id = token();
        t.user = u;
        t.item = it;
        t.to = root(it).author != null ? root(it).author.wallet : platform;
        txs.put(t.id, t);
        return json(o("result", "success", "tx_id", t.id, "item", it.id, "amount", it.price, "to", t.to.address));
    }

    MockResponse purchaseSend(Req q, User u) throws IOException {
        Tx t = txs.get(q.get("raw_data_hex"));
        if (t == null || t.user != u || t.sig == null || !t.sig.equals(q.get("signature")) || !t.item.id.equals(q.get("id")))
            return fail("BAD_TRANSACTION");
        txs.remove(t.id);
        txs.remove(t.raw);
        if (can(u, t.item)) return fail("ALREADY_BOUGHT");
        if (u.wallet.balance < t.item.price) return fail("NOT_ENOUGH_MONEY");
        pay(u.wallet, t.to, t.item.price);
        u.bought.add(t.item.id);
        note(q.base(), u, "TRANSACTION", "You bought " + t.item.title + " for " + t.item.price, null, "wallet");
        return ok();
    }

    MockResponse category(String cat, User u) throws IOException {
        List<ObjectNode> secs = new ArrayList<>();
        if (cat.equals("streaming")) {
            List<ObjectNode> rec = new ArrayList<>(), again = new ArrayList<>(), all = new ArrayList<>();
            for (Channel c : channels.values()) {
                if (c.owner != u) rec.add(c.live ? 0 : rec.size(), ci(c));
                if (c.subs.containsKey(u.id) || u.follows.contains(c.owner.id)) again.add(ci(c));
                all.add(ci(c));
            }
            secs.add(section("streaming.recommendations", rec));
            secs.add(section("streaming.watchagain", again));
            secs.add(section("streaming.categories", all));
            return json(o("content", secs));
        }
        List<Item> pool = cat.equals("videos") ? of(top(), "video") : cat.equals("films") ? of(top(), "film")
                : cat.equals("series") ? of(top(), "serie") : cat.equals("documentaries") ? of(top(), "documentary", "documentary_serie")
                : new ArrayList<>();
        for (Item it : top()) if (cat.equals("kids") && it.kids || cat.equals("cryptocurrencies") && it.category.equals(cat)) pool.add(it);
        if (pool.isEmpty()) return text(404, "no such category");
        secs.add(section(cat + ".recommendations", mis(rec(u, pool), u)));
        if (cat.equals("videos")) {
            List<Item> again = new ArrayList<>(), byCat = new ArrayList<>(pool);
            for (Item it : pool) if (can(u, it) || u.times.containsKey(it.id)) again.add(it);
            byCat.sort(Comparator.comparing(it -> it.category));
            secs.add(section("videos.watchagain", mis(again, u)));
            secs.add(section("videos.categories", mis(byCat, u)));
        } else secs.add(section(cat + ".all", mis(pool, u)));
        return json(o("content", secs));
    }

    MockResponse feed(Req q, User u) throws IOException {
        String[] k = q.a(0).split(":", 2);
        List<ObjectNode> out = new ArrayList<>();
        if (k.length < 2 || !k[0].equals("search") && !k[1].equals("recommended")) return text(404, "unknown feed");
        if (!q.a(1).equals("0")) return json(o("content", out));
        if (k[0].equals("search")) {
            String[] words = k[1].toLowerCase().trim().split("\\s+");
            for (User x : users.values())
                if (hit(words, x.name)) out.add(o("id", "" + x.id, "type", "user", "title", x.name, "thumbnail", "/user/" + x.id + "/avatar", "authorId", x.id));
            for (Item it : top())
                if (hit(words, it.title + " " + it.about + " " + it.category + (it.author == null ? "" : " " + it.author.name))) out.add(mi(it, u));
            for (Channel c : channels.values()) if (hit(words, c.title + " " + c.category + " " + c.owner.name)) out.add(ci(c));
        } else if (k[0].equals("streamings")) {
            for (Channel c : channels.values()) if (c.owner != u) out.add(ci(c));
        } else {
            if (!TYPES.containsKey(k[0])) return text(404, "unknown type");
            out = mis(rec(u, of(top(), TYPES.get(k[0]))), u);
        }
        return json(o("content", out));
    }

    MockResponse detail(User u, Item it) throws IOException {
        check(it != null && it.parent == null, 404, "no such media");
        String key = it.type.equals("video") || it.type.equals("film") || it.type.equals("documentary") ? it.type : "serie";
        return json(o(key, media(u, it), "like_status", it.likes.getOrDefault(u.id, "none"), "fav", u.favs.contains(it.id),
                "start_time", start(u, it), "can_watch", can(u, it)));
    }

    /** Media keys for a top-level item or a chapter. */
    ObjectNode media(User u, Item it) {
        boolean series = it.type.endsWith("serie");
        double price = it.price;
        for (Item s : it.subs) price += s.price;
        ObjectNode n = with(head(it), "price", price, "bought", can(u, it), "fav", u.favs.contains(it.id), "created", day(it.created), "preview", img("thumb", it));
        if (series) {
            List<ObjectNode> seasons = new ArrayList<>();
            int bought = 0;
            for (Item s : it.subs) {
                List<ObjectNode> chapters = new ArrayList<>();
                for (Item c : s.subs) chapters.add(media(u, c));
                if (can(u, s)) bought++;
                seasons.add(o("id", s.id, "seasonNumber", s.number, "title", s.title, "description", s.about, "price", s.price,
                        "can_watch", can(u, s), "chapters", chapters));
            }
            return with(n, "seasons", seasons, "boughtSeasons", bought, "nSeasons", it.subs.size(), "recommendedAge", it.age, "year", it.year);
        }
        with(n, "hash", sha(it.id).substring(0, 16), "published", true, "duration", it.duration,
                "durationStr", dur(it.duration), "start_time", start(u, it));
        if (it.type.equals("video")) {
            String ls = it.likes.getOrDefault(u.id, "none");
            List<Item> related = rec(u, of(top(), "video"));
            related.remove(it);
            with(n, "age", it.age, "likes", Collections.frequency(it.likes.values(), "like"),
                    "dislikes", Collections.frequency(it.likes.values(), "dislike"), "like_status", ls,
                    "liked", ls.equals("like"), "disliked", ls.equals("dislike"), "forKids", it.kids, "publishedDate", it.created,
                    "user_name", it.author == null ? "" : it.author.name, "author", it.author == null ? "" : it.author.name,
                    "authorId", it.author == null ? 0 : it.author.id, "related", mis(related, u), "previewURL", img("thumb", it));
        } else if (it.parent == null)
            with(n, "casting", it.casting, "director", it.director, "year", it.year, "recommendedAge", it.age);
        return n;
    }

    /** MediaItem keys. */
    ObjectNode mi(Item it, User u) {
        double pct = it.duration > 0 ? Math.min(100, 100 * u.times.getOrDefault(it.id, 0.0) / it.duration) : 0;
        ObjectNode n = with(head(it), "poster", img("poster", it), "background", img("bg", it), "has_preview", false, "live", false,
                "watched", pct >= 90, "watch_percent", pct, "duration", it.duration, "durationStr", dur(it.duration),
                "date", day(it.created), "views", it.views, "seasons", it.subs.size());
        if (it.author != null) with(n, "author", it.author.name, "authorId", it.author.id);
        return n;
    }

    static ObjectNode head(Item it) {
        return o("id", it.id, "type", it.type, "title", it.title, "description", it.about, "thumbnail", img("thumb", it));
    }

    List<ObjectNode> mis(List<Item> l, User u) {
        List<ObjectNode> out = new ArrayList<>();
        for (Item it : l) out.add(mi(it, u));
        return out;
    }

    ObjectNode ci(Channel c) {
        String img = "/streaming/" + c.id + "/thumbnail";
        return o("id", "" + c.id, "type", "streaming_channel", "title", c.title, "description", c.category, "thumbnail", img,
                "background", img, "live", c.live, "author", c.owner.name, "authorId", c.owner.id, "views", c.viewers.size());
    }

    ObjectNode stream(Req q, Channel c) {
        return o("id", c.id, "user", userJson(q, c.owner), "thumbnail", "/streaming/" + c.id + "/thumbnail", "title", c.title,
                "subscription_price", c.price, "live", c.live, "plan", "monthly",
                "hls", c.live ? q.base() + "live/" + c.id + "/index.m3u8" : null);
    }

    ObjectNode userJson(Req q, User x) {
        return o("id", x.id, "name", x.name, "photo_path", q.base() + "user/" + x.id + "/avatar");
    }

    /** Continue-watching row: top-level items with a resume point, latest first, chapters counted for their series. */
    List<ObjectNode> continueWatching(User u) {
        List<ObjectNode> out = new ArrayList<>();
        Set<Item> seen = new HashSet<>();
        List<String> ids = new ArrayList<>(u.times.keySet());
        Collections.reverse(ids);
        for (String id : ids) {
            Item it = items.get(id), r = root(it);
            double pct = it.duration > 0 ? 100 * u.times.get(id) / it.duration : 0;
            if (pct >= 95 || !seen.add(r)) continue;
            ObjectNode n = mi(r, u);
            n.put("watch_percent", Math.min(100, pct));
            out.add(n);
        }
        return out;
    }

    /** Items of the pool the user has neither bought nor started, those in categories the user likes first, then by views. */
    List<Item> rec(User u, List<Item> pool) {
        Set<String> liked = new HashSet<>();
        for (Item it : items.values())
            if (u.bought.contains(it.id) || u.favs.contains(it.id) || u.times.containsKey(it.id)) liked.add(root(it).category);
        List<Item> out = new ArrayList<>();
        for (Item it : pool) if (!can(u, it) && !u.times.containsKey(it.id)) out.add(it);
        out.sort(Comparator.comparing((Item it) -> !liked.contains(it.category)).thenComparing(it -> -it.views));
        return out;
    }

    boolean can(User u, Item it) {
        if (it.type.endsWith("serie")) {
            for (Item s : it.subs) if (!u.bought.contains(s.id)) return false;
            return !it.subs.isEmpty();
        }
        return u.bought.contains(it.id) || it.type.endsWith("chapter") && u.bought.contains(it.parent.id);
    }

    static long start(User u, Item it) { return (long) (double) u.times.getOrDefault(it.id, 0.0); }

    static Item root(Item it) { return it.parent == null ? it : root(it.parent); }

    List<Item> top() {
        List<Item> l = new ArrayList<>();
        for (Item it : items.values()) if (it.parent == null) l.add(it);
        return l;
    }

    static List<Item> of(List<Item> l, String... types) {
        List<Item> out = new ArrayList<>();
        for (Item it : l) if (Arrays.asList(types).contains(it.type)) out.add(it);
        return out;
    }

    List<User> followers(User u) {
        List<User> l = new ArrayList<>();
        for (User x : users.values()) if (x.follows.contains(u.id)) l.add(x);
        return l;
    }

    User user(String nameOrEmail) {
        for (User x : users.values()) if (x.name.equalsIgnoreCase(nameOrEmail) || x.email.equalsIgnoreCase(nameOrEmail)) return x;
        return null;
    }

    boolean free(String name) {
        for (User x : users.values()) if (x.name.equalsIgnoreCase(name)) return false;
        return !name.isEmpty();
    }

    User newUser(String name, String email, String password) {
        User u = new User();
        u.id = ++seq;
        u.name = name;
        u.email = email;
        u.salt = token();
        u.hash = sha(u.salt + password);
        u.wallet = new Wallet();
        u.wallet.id = "w" + token().substring(0, 12);
        u.wallet.address = "ER" + token();
        u.wallet.secret = token();
        wallets.put(u.wallet.address, u.wallet);
        users.put(u.id, u);
        return u;
    }

    Item item(JsonNode m, String type, Item parent) {
        Item it = new Item();
        it.id = "" + ++seq;
        it.type = type;
        it.parent = parent;
        it.title = m.path("title").asText();
        it.about = m.path("description").asText(parent == null ? "" : parent.about);
        it.category = m.path("category").asText(parent == null ? "" : parent.category);
        it.director = m.path("director").asText();
        it.casting = m.path("casting").asText();
        it.price = m.path("price").asDouble();
        it.duration = m.path("duration").asDouble();
        it.year = m.path("year").asInt();
        it.age = m.path("age").asInt();
        it.kids = m.path("kids").asBoolean();
        it.created = parent == null ? now() : parent.created;
        if (parent != null) parent.subs.add(it);
        items.put(it.id, it);
        return it;
    }

    Channel newChannel(User owner, String title, String category, int price, boolean live) {
        Channel c = new Channel();
        c.id = ++seq;
        c.owner = owner;
        c.title = title;
        c.category = category;
        c.price = price;
        c.live = live;
        channels.put(c.id, c);
        return c;
    }

    Story newStory(User u, byte[] data) {
        Story s = new Story();
        s.id = ++seq;
        s.user = u;
        s.data = data;
        s.time = now();
        stories.put(s.id, s);
        return s;
    }

    void note(String base, User to, String type, String text, User from, String href) {
        notes.add(o("to", to.id, "id", ++seq, "type", type, "timestamp", now(), "text", text,
                "icon", from == null ? null : base + "user/" + from.id + "/avatar", "href", base + href, "received", false));
    }

    void pay(Wallet from, Wallet to, double amount) {
        from.balance = Math.round((from.balance - amount) * 1e6) / 1e6;
        to.balance = Math.round((to.balance + amount) * 1e6) / 1e6;
        transfers.add(o("hash", sha(token()), "from", from.address, "to", to.address,
                "date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), "amount", amount));
    }

    /**
     * Private chat when c is null: each message goes to every socket of the sender and
     * the recipient. Live chat of channel c otherwise: broadcast to all viewers, sender included.
     */
    WebSocketListener chat(String base, User u, Channel c) {
        return new WebSocketListener() {
            @Override
            public void onOpen(WebSocket ws, Response r) {
                synchronized (MediaServer.this) { (c == null ? inbox.computeIfAbsent(u.id, k -> new HashSet<>()) : c.viewers).add(ws); }
            }

            @Override
            public void onMessage(WebSocket ws, String text) {
                synchronized (MediaServer.this) {
                    try {
                        JsonNode j = M.readTree(text);
                        User to = users.get(j.path("to").asInt(-1));
                        String m = j.path(c == null ? "content" : "message").asText("").trim();
                        Set<WebSocket> all = new HashSet<>(c == null ? inbox.getOrDefault(u.id, Collections.emptySet()) : c.viewers);
                        ObjectNode frame;
                        if (m.isEmpty() || c == null && to == null) return;
                        if (c == null) {
                            msgs.add(frame = o("from_id", u.id, "from_name", u.name, "to_id", to.id, "to_name", to.name, "content", m, "timestamp", now()));
                            all.addAll(inbox.getOrDefault(to.id, Collections.emptySet()));
                            if (to != u) note(base, to, "PRIVATE_MESSAGE", u.name + ": " + m, u, "messages/" + u.id);
                        } else {
                            Long sub = c.subs.get(u.id);
                            frame = o("type", "chat", "user", u.id, "name", u.name, "message", m, "timestamp", now(),
                                    "role", c.owner == u ? "streamer" : sub != null && sub > now() ? "subscriber" : "viewer");
                        }
                        for (WebSocket w : all) w.send(M.writeValueAsString(frame));
                    } catch (IOException e) {
                        ws.close(1003, "bad frame");
                    }
                }
            }

            @Override
            public void onClosing(WebSocket ws, int code, String reason) {
                ws.close(1000, null);
                onFailure(ws, null, null);
            }

            @Override
            public void onFailure(WebSocket ws, Throwable t, Response r) {
                synchronized (MediaServer.this) { (c == null ? inbox.getOrDefault(u.id, new HashSet<>()) : c.viewers).remove(ws); }
            }
        };
    }

    /** A playlist (VOD with ENDLIST, or a live window moving every 4 s) or one of its segments. */
    static MockResponse hls(String file, int segments, boolean live) {
        if (file.matches("\\d+\\.ts")) return bytes(TS, "video/mp2t");
        if (!file.equals("index.m3u8")) return text(404, "no such file");
        long first = live ? now() / 4000 : 0;
        StringBuilder b = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:4\n#EXT-X-MEDIA-SEQUENCE:" + first + "\n");
        for (long i = first; i < first + segments; i++) b.append("#EXTINF:4.0,\n").append(i).append(".ts\n");
        if (!live) b.append("#EXT-X-ENDLIST\n");
        return new MockResponse().setHeader("Content-Type", "application/vnd.apple.mpegurl").setBody(b.toString());
    }

    /** Progressive file with single-range support. */
    static MockResponse range(Req q, byte[] d) {
        Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(q.range == null ? "" : q.range);
        if (!m.find()) return bytes(d, "video/mp4").setHeader("Accept-Ranges", "bytes");
        int from = Integer.parseInt(m.group(1)), to = m.group(2).isEmpty() ? d.length - 1 : Math.min(d.length - 1, Integer.parseInt(m.group(2)));
        if (from > to) return text(416, "bad range");
        return bytes(Arrays.copyOfRange(d, from, to + 1), "video/mp4").setResponseCode(206)
                .setHeader("Content-Range", "bytes " + from + "-" + to + "/" + d.length);
    }

    /** A stored image (uploaded avatar or thumbnail) or a generated solid-colour PNG. */
    MockResponse png(String key, int w, int h) throws IOException {
        byte[] b = pngs.get(key);
        if (b == null) {
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((key.hashCode() & 0xffff) / 65536f, 0.45f, 0.55f);
            for (int x = 0; x < w; x++) for (int y = 0; y < h; y++) img.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            pngs.put(key, b = out.toByteArray());
        }
        return bytes(b, (b[0] & 0xff) == 0xFF ? "image/jpeg" : "image/png");
    }

    static String img(String kind, Item it) { return "/img/" + kind + "/" + it.id + ".png"; }

    static ObjectNode section(String title, List<ObjectNode> media) { return o("title", title, "media", media); }

    static boolean hit(String[] words, String text) {
        for (String w : words) if (!text.toLowerCase().contains(w)) return false;
        return true;
    }

    /** Ends a request with a text error answer. */
    static class Fail extends RuntimeException {
        final MockResponse res;

        Fail(int status, String msg) { res = text(status, msg); }
    }

    static <T> T need(T x, String what) {
        if (x == null) throw new Fail(404, "no such " + what);
        return x;
    }

    static void check(boolean ok, int status, String msg) {
        if (!ok) throw new Fail(status, msg);
    }

    static ObjectNode o(Object... kv) { return with(M.createObjectNode(), kv); }

    static ObjectNode with(ObjectNode n, Object... kv) {
        for (int i = 0; i < kv.length; i += 2)
            n.set((String) kv[i], kv[i + 1] instanceof JsonNode ? (JsonNode) kv[i + 1] : M.valueToTree(kv[i + 1]));
        return n;
    }

    static MockResponse json(Object body) throws IOException {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(M.writeValueAsString(body));
    }

    static MockResponse ok() throws IOException { return json(o("result", "success")); }

    static MockResponse fail(String code) throws IOException { return json(o("result", "failed", "code", code)); }

    static MockResponse code(int code) throws IOException { return json(o("code", code)); }

    static MockResponse text(int status, String body) {
        return new MockResponse().setResponseCode(status).setHeader("Content-Type", "text/plain; charset=utf-8").setBody(body);
    }

    static MockResponse bytes(byte[] b, String type) {
        return new MockResponse().setHeader("Content-Type", type).setBody(new Buffer().write(b));
    }

    String token() {
        byte[] b = new byte[16];
        rnd.nextBytes(b);
        return hex(b);
    }

    static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    static String sha(String s) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hmac(String key, String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return hex(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
    }

    static int num(String s) {
        try { return Integer.parseInt(s.trim()); } catch (Exception e) { return -1; }
    }

    static double dbl(String s) {
        try { return Double.parseDouble(s.trim()); } catch (Exception e) { return Double.NaN; }
    }

    static long now() { return System.currentTimeMillis(); }

    static String day(long t) { return new SimpleDateFormat("yyyy-MM-dd").format(new Date(t)); }

    static String dur(double s) {
        long x = (long) s;
        return x >= 3600 ? String.format("%d:%02d:%02d", x / 3600, x / 60 % 60, x % 60) : String.format("%d:%02d", x / 60, x % 60);
    }
}
