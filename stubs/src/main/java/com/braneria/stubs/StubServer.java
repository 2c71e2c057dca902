package com.braneria.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in server, not the real services: answers the calls that 004_oss makes to the cloud object
 * stores (Aliyun OSS, Tencent COS, MinIO, Qiniu) and to Baidu pan's open API, keeping the objects
 * in a folder. Start: java -jar stubs/target/commons-stubs-1.0.0-SNAPSHOT.jar [port] [folder]
 */
public class StubServer {

    private static final Pattern FIELD = Pattern.compile("name=\"([^\"]*)\"");

    private final HttpServer server;

    public StubServer(int port, File dir) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        BaiduStub.register(server, new File(dir, "baidu"), base);
        CloudStub.register(server, new File(dir, "cloud"), base);
    }

    public StubServer start() {
        server.start();
        return this;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9000;
        File dir = new File(args.length > 1 ? args[1] : "stub-data");
        new StubServer(port, dir).start();
        System.out.println("stub server on http://127.0.0.1:" + port + ", objects in " + dir.getAbsolutePath());
    }

    interface Handler {
        void handle(HttpExchange ex) throws Exception;
    }

    /** Serves path with handler; an exception answers 500 with its text. */
    static void context(HttpServer server, String path, Handler handler) {
        server.createContext(path, ex -> {
            try {
                handler.handle(ex);
            } catch (Exception e) {
                // Every failure answers 500 with the exception text as plain text, unlike the real
                // object stores and Baidu pan, which report errors with their own structured XML
                // or JSON bodies and error codes.
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                ex.close();
            }
        });
    }

    /** Sends status and body (none when null or for HEAD), with Content-Type when type is set. */
    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (type != null) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        boolean empty = body == null || ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(status, empty ? -1 : body.length);
        if (!empty) {
            ex.getResponseBody().write(body);
        }
    }

    static String md5(byte[] data) throws NoSuchAlgorithmException {
        return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(data));
    }

    /** The fields of a multipart/form-data body, by name. */
    static Map<String, byte[]> multipart(String contentType, byte[] body) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        Map<String, byte[]> form = new HashMap<>();
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher m = FIELD.matcher(split < 0 ? "" : part.substring(0, split));
            if (m.find()) {
                form.put(m.group(1), part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return form;
    }

    /** The pairs of a URL-encoded query or form body. */
    private static Map<String, String> form(String text) {
        Map<String, String> form = new HashMap<>();
        for (String pair : text == null ? new String[0] : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    /** The pairs of the query and, unless multipart, of a URL-encoded body. */
    static Map<String, String> params(HttpExchange ex, byte[] body) {
        Map<String, String> params = form(ex.getRequestURI().getRawQuery());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.startsWith("multipart/")) {
            params.putAll(form(new String(body, StandardCharsets.UTF_8)));
        }
        return params;
    }

    static void json(HttpExchange ex, int status, Object answer) throws IOException {
        send(ex, status, "application/json; charset=utf-8", toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    /** Maps, collections, strings and numbers as JSON. */
    static String toJson(Object o) {
        if (o instanceof Map<?, ?> map) {
            StringJoiner json = new StringJoiner(",", "{", "}");
            map.forEach((key, value) -> json.add(toJson(key) + ":" + toJson(value)));
            return json.toString();
        }
        if (o instanceof Collection<?> list) {
            StringJoiner json = new StringJoiner(",", "[", "]");
            list.forEach(value -> json.add(toJson(value)));
            return json.toString();
        }
        if (o instanceof String s) {
            return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
        }
        return String.valueOf(o);
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
