/*
 * Replacement for the app's own HTTP/JSON backend, which can't be had here: a small server on the
 * JDK's com.sun.net.httpserver with its state in memory. It answers the paths the app's request
 * classes call (net.protos.*), with form-encoded POST bodies, the token in "Cookie: akn=...",
 * and JSON replies that always carry "ret" and "msg". Each area of the app has its endpoints in
 * one *Api class beside this one.
 * Run alone: mvn -q test-compile exec:java -Dexec.classpathScope=test
 *   -Dexec.mainClass=com.garvilor.dyapp.server.DyServer -Dexec.args=8080
 */
package com.garvilor.dyapp.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class DyServer {

    /** One endpoint: reads the request, fills the reply's JSON (ret 1 and msg are preset). */
    public interface Endpoint {
        void handle(Request req, JsonObject reply) throws IOException;
    }

    /** A guide's account and profile. */
    public static class User {
        public String uid, tel, name, certId, akn;
        public int gender;
        public long regTime;
        public String logoPicsId = "0", homepagePicsId = "0", picsId = "0";
        public String bankCardNo = "", bankName = "", bankCode = "", bankOwner = "";
    }

    public final HttpServer http;
    public final String base;
    private final Map<String, Endpoint> exact = new ConcurrentHashMap<>();
    private final Map<String, Endpoint> prefixes = new TreeMap<>();
    private final AtomicLong ids = new AtomicLong(1000);

    private final Map<String, Object> states = new ConcurrentHashMap<>();

    public final Map<String, User> usersByTel = new ConcurrentHashMap<>();
    public final Map<String, User> usersByAkn = new ConcurrentHashMap<>();

    public DyServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        http.createContext("/", this::dispatch);
        AccountApi.register(this);
        HomeApi.register(this);
        FileApi.register(this);
        SettingsApi.register(this);
        BankApi.register(this);
        WebShopApi.register(this);
        AddressApi.register(this);
        CarSaleNewsApi.register(this);
        TuanApi.register(this);
        TouristApi.register(this);
        SmsApi.register(this);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        DyServer server = new DyServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend stand-in listening on " + server.base);
    }

    public void stop() {
        http.stop(0);
    }

    public void on(String path, Endpoint e) {
        exact.put(path, e);
    }

    /** Paths that carry a value after the prefix, such as "/store/query_pay_status/<order>". */
    public void onPrefix(String prefix, Endpoint e) {
        synchronized (prefixes) {
            prefixes.put(prefix, e);
        }
    }

    /** An area's state on this server, made on first use; other areas reach it by the same name. */
    @SuppressWarnings("unchecked")
    public <T> T state(String name, java.util.function.Supplier<T> init) {
        return (T) states.computeIfAbsent(name, k -> init.get());
    }

    /** Where FileApi serves a stored image. */
    public String imageUrl(String picsId) {
        return base + "/file/img/" + picsId;
    }

    public String newId() {
        return String.valueOf(ids.incrementAndGet());
    }

    /** The request as the endpoints see it. */
    public class Request {
        public final HttpExchange ex;
        public final String path;
        public final Map<String, String> params = new HashMap<>();
        public byte[] body = new byte[0];
        public String fileName;
        public byte[] fileBytes;

        Request(HttpExchange ex) throws IOException {
            this.ex = ex;
            this.path = ex.getRequestURI().getPath();
            parseForm(ex.getRequestURI().getRawQuery());
            body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(type.substring(type.indexOf("boundary=") + 9).trim());
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8));
            }
        }

        private void parseForm(String raw) {
            if (raw == null || raw.isEmpty()) {
                return;
            }
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                String k = i < 0 ? pair : pair.substring(0, i);
                String v = i < 0 ? "" : pair.substring(i + 1);
                params.put(decode(k), decode(v));
            }
        }

        private void parseMultipart(String boundary) {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            int start = text.indexOf("--" + boundary);
            int headEnd = text.indexOf("\r\n\r\n", start);
            int end = text.indexOf("\r\n--" + boundary, headEnd);
            if (start < 0 || headEnd < 0 || end < 0) {
                return;
            }
            String head = text.substring(start, headEnd);
            int f = head.indexOf("filename=\"");
            fileName = f < 0 ? "" : head.substring(f + 10, head.indexOf('"', f + 10));
            fileBytes = text.substring(headEnd + 4, end).getBytes(StandardCharsets.ISO_8859_1);
        }

        /** The value of a form or query parameter; "" when absent or the text "null". */
        public String p(String key) {
            String v = params.get(key);
            return v == null || v.equals("null") ? "" : v.trim();
        }

        public String akn() {
            String cookie = ex.getRequestHeaders().getFirst("Cookie");
            if (cookie != null) {
                for (String part : cookie.split(";")) {
                    String[] kv = part.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals("akn")) {
                        return kv[1];
                    }
                }
            }
            return p("akn");
        }

        /** The logged-in guide, or null after setting ret 90 on the reply. */
        public User user(JsonObject reply) {
            User u = usersByAkn.get(akn());
            if (u == null) {
                fail(reply, 90, "登录已失效，请重新登录");
            }
            return u;
        }
    }

    public static void fail(JsonObject reply, int ret, String msg) {
        reply.addProperty("ret", ret);
        reply.addProperty("msg", msg);
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Raw bytes, for images and downloads. */
    public static void sendBytes(HttpExchange ex, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        ex.sendResponseHeaders(200, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    private void dispatch(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Endpoint e = exact.get(path);
            if (e == null) {
                synchronized (prefixes) {
                    for (Map.Entry<String, Endpoint> p : prefixes.entrySet()) {
                        if (path.startsWith(p.getKey())) {
                            e = p.getValue();
                        }
                    }
                }
            }
            if (e == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("ret", 1);
            reply.addProperty("msg", "成功");
            e.handle(new Request(ex), reply);
            if (ex.getResponseCode() < 0) {
                sendBytes(ex, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException | IOException err) {
            err.printStackTrace();
            if (ex.getResponseCode() < 0) {
                ex.sendResponseHeaders(500, -1);
            }
        } finally {
            ex.close();
        }
    }
}
