package server;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.RecordedRequest;

/**
 * One parsed request for MediaServer: path segments, query and form fields (url-encoded or
 * multipart), uploaded files, the session cookie values and the Host the client used.
 */
class Req {
    final String method, host, range;
    final String[] seg;
    final Map<String, String> in = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final List<String> sids = new ArrayList<>();
    final List<String> a = new ArrayList<>();
    MediaServer.User user;

    Req(RecordedRequest r, int port) {
        method = r.getMethod();
        String full = r.getPath();
        int qi = full.indexOf('?');
        seg = full.substring(1, qi < 0 ? full.length() : qi).split("/", -1);
        for (int i = 0; i < seg.length; i++) seg[i] = decode(seg[i].replace("+", "%2B"));
        if (qi >= 0) form(full.substring(qi + 1));
        String type = r.getHeader("Content-Type");
        byte[] body = r.getBody().readByteArray();
        if (type != null && type.startsWith("multipart/")) multipart(body, type.replaceAll(".*boundary=\"?([^\";]*).*", "$1"));
        else if (body.length > 0) form(new String(body, StandardCharsets.UTF_8));
        range = r.getHeader("Range");
        String h = r.getHeader("Host");
        host = h != null ? h : "127.0.0.1:" + port;
        // HttpURLConnection sends RFC 2965 cookies ($Version, quoted values); loopj and OkHttp plain ones.
        for (String c : r.getHeaders().values("Cookie"))
            for (String kv : c.split("[;,]")) {
                String[] p = kv.trim().split("=", 2);
                if (p.length == 2 && p[0].equals("elriren_session")) sids.add(p[1].replace("\"", ""));
            }
    }

    /** True when method and path match; "*" matches one segment, captured into a. */
    boolean is(String m, String pattern) {
        String[] p = pattern.split("/");
        if (!method.equals(m) || p.length != seg.length) return false;
        a.clear();
        for (int i = 0; i < p.length; i++) {
            if (p[i].equals("*")) a.add(seg[i]);
            else if (!p[i].equals(seg[i])) return false;
        }
        return true;
    }

    String a(int i) { return a.get(i); }

    String get(String k) { String v = in.get(k); return v == null ? "" : v.trim(); }

    String base() { return "http://" + host + "/"; }

    static String decode(String s) {
        try { return URLDecoder.decode(s, "UTF-8"); } catch (Exception e) { return s; }
    }

    void form(String s) {
        for (String kv : s.split("&")) {
            String[] p = kv.split("=", 2);
            if (!p[0].isEmpty()) in.put(decode(p[0]), p.length > 1 ? decode(p[1]) : "");
        }
    }

    void multipart(byte[] body, String boundary) {
        Pattern name = Pattern.compile("[; ]name=\"([^\"]*)\"");
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h), val = part.substring(h + 4);
            if (val.endsWith("\r\n")) val = val.substring(0, val.length() - 2);
            Matcher m = name.matcher(head);
            if (!m.find()) continue;
            byte[] data = val.getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=")) files.put(m.group(1), data);
            else in.put(m.group(1), new String(data, StandardCharsets.UTF_8));
        }
    }
}
