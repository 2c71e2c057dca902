package com.braneria.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Stand-in for Baidu pan's open API, not the real service. Answers OAuth authorize and token
 * (/oauth/2.0/), precreate, create, list, search and filemanager delete (/rest/2.0/xpan/file),
 * filemetas and listall (/rest/2.0/xpan/multimedia), the slice upload (/rest/2.0/pcs/superfile2)
 * and the download links it hands out (/baidu-dl/). Uploaded files are kept in the given folder,
 * their index in memory; every file call checks an access token this stand-in issued.
 */
class BaiduStub {

    private static final long EXPIRES_IN = 2592000;

    private final File dir;
    private final String base;
    /** code -> {appKey, redirectUri} */
    private final Map<String, String[]> codes = new HashMap<>();
    private final Map<String, String> secrets = new HashMap<>();
    /** access token -> appKey */
    private final Map<String, String> accessTokens = new HashMap<>();
    /** refresh token -> access token */
    private final Map<String, String> refreshTokens = new HashMap<>();
    private final Map<String, Upload> uploads = new HashMap<>();
    /** path -> file */
    private final Map<String, Entry> files = new TreeMap<>();
    private final Map<String, Long> dirIds = new HashMap<>();
    private long nextId = 1000;

    private record Upload(List<String> blocks, Map<Integer, File> parts) {
    }

    private record Entry(long fsId, String path, long size, String md5, long time, File data) {
    }

    private interface Handler {
        void handle(HttpExchange ex, Map<String, String> p, byte[] body) throws IOException;
    }

    private BaiduStub(File dir, String base) {
        this.dir = dir;
        this.base = base;
        new File(dir, "parts").mkdirs();
        new File(dir, "files").mkdirs();
    }

    static void register(HttpServer server, File dir, String base) {
        BaiduStub stub = new BaiduStub(dir, base);
        stub.context(server, "/oauth/", stub::oauth);
        stub.context(server, "/rest/", stub::rest);
        stub.context(server, "/baidu-dl/", stub::download);
    }

    private void context(HttpServer server, String path, Handler handler) {
        server.createContext(path, ex -> {
            try (ex) {
                byte[] body = ex.getRequestBody().readAllBytes();
                Map<String, String> p = form(ex.getRequestURI().getRawQuery());
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                if (type == null || !type.startsWith("multipart/")) {
                    p.putAll(form(new String(body, StandardCharsets.UTF_8)));
                }
                synchronized (this) {
                    handler.handle(ex, p, body);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    private void oauth(HttpExchange ex, Map<String, String> p, byte[] body) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.equals("/oauth/2.0/authorize")) {
            if (!"code".equals(p.get("response_type")) || blank(p.get("client_id"))) {
                send(ex, 400, "text/plain", "invalid_request".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String code = newId();
            String redirect = p.get("redirect_uri");
            codes.put(code, new String[]{p.get("client_id"), redirect});
            if (redirect == null || redirect.equals("oob")) {
                send(ex, 200, "text/plain", code.getBytes(StandardCharsets.UTF_8));
            } else {
                ex.getResponseHeaders().set("Location", redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code);
                send(ex, 302, "text/plain", new byte[0]);
            }
            return;
        }
        if (!path.equals("/oauth/2.0/token")) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        String appKey = p.get("client_id");
        String secret = p.get("client_secret");
        if (blank(appKey) || blank(secret) || !secrets.computeIfAbsent(appKey, k -> secret).equals(secret)) {
            json(ex, 401, map("error", "invalid_client", "error_description", "unknown client id or secret"));
            return;
        }
        String grant = p.get("grant_type");
        if ("authorization_code".equals(grant)) {
            String[] code = codes.get(p.get("code"));
            if (code == null || !code[0].equals(appKey) || !String.valueOf(code[1]).equals(String.valueOf(p.get("redirect_uri")))) {
                json(ex, 400, map("error", "invalid_grant", "error_description", "Invalid authorization code: " + p.get("code")));
                return;
            }
            codes.remove(p.get("code"));
        } else if ("refresh_token".equals(grant)) {
            String old = refreshTokens.get(p.get("refresh_token"));
            if (old == null || !appKey.equals(accessTokens.get(old))) {
                json(ex, 400, map("error", "invalid_grant", "error_description", "refresh token has been used"));
                return;
            }
            refreshTokens.remove(p.get("refresh_token"));
            accessTokens.remove(old);
        } else {
            json(ex, 400, map("error", "unsupported_grant_type", "error_description", "unsupported grant type"));
            return;
        }
        String access = newId();
        String refresh = newId();
        accessTokens.put(access, appKey);
        refreshTokens.put(refresh, access);
        json(ex, 200, map("access_token", access, "refresh_token", refresh, "expires_in", EXPIRES_IN,
                "scope", "basic netdisk", "session_key", "", "session_secret", ""));
    }

    private void rest(HttpExchange ex, Map<String, String> p, byte[] body) throws IOException {
        if (!accessTokens.containsKey(p.get("access_token"))) {
            json(ex, 200, error(-6, "access token invalid"));
            return;
        }
        String call = ex.getRequestURI().getPath() + "?" + p.get("method");
        switch (call) {
            case "/rest/2.0/xpan/file?precreate" -> precreate(ex, p);
            case "/rest/2.0/pcs/superfile2?upload" -> uploadPart(ex, p, body);
            case "/rest/2.0/xpan/file?create" -> create(ex, p);
            case "/rest/2.0/xpan/multimedia?filemetas" -> fileMetas(ex, p);
            case "/rest/2.0/xpan/file?list" -> json(ex, 200, map("errno", 0, "guid_info", "", "guid", 0,
                    "list", page(listing(path(p.get("dir")), false), p), "request_id", nextId++));
            case "/rest/2.0/xpan/multimedia?listall" -> {
                List<Map<String, Object>> all = listing(path(p.get("path")), "1".equals(p.get("recursion")));
                List<Map<String, Object>> list = page(all, p);
                long end = num(p.get("start"), 0) + list.size();
                json(ex, 200, map("errno", 0, "list", list, "has_more", end < all.size() ? 1 : 0, "cursor", end));
            }
            case "/rest/2.0/xpan/file?search" -> {
                List<Map<String, Object>> found = new ArrayList<>();
                for (Map<String, Object> e : listing(path(p.get("dir")), "1".equals(p.get("recursion")))) {
                    if (((String) e.get("server_filename")).contains(String.valueOf(p.get("key")))) {
                        found.add(e);
                    }
                }
                json(ex, 200, map("errno", 0, "list", found, "has_more", 0, "request_id", nextId++));
            }
            case "/rest/2.0/xpan/file?filemanager" -> delete(ex, p);
            default -> json(ex, 200, error(2, "unsupported call " + call));
        }
    }

    private void precreate(HttpExchange ex, Map<String, String> p) throws IOException {
        List<String> blocks = array(p.get("block_list"));
        if (blank(p.get("path")) || blocks.isEmpty() || num(p.get("size"), -1) < 0) {
            json(ex, 200, error(2, "path, size and block_list are required"));
            return;
        }
        String uploadId = newId();
        uploads.put(uploadId, new Upload(blocks, new HashMap<>()));
        List<Integer> todo = new ArrayList<>();
        for (int i = 0; i < blocks.size(); i++) {
            todo.add(i);
        }
        json(ex, 200, map("errno", 0, "path", p.get("path"), "uploadid", uploadId, "return_type", 1,
                "block_list", todo, "request_id", nextId++));
    }

    private void uploadPart(HttpExchange ex, Map<String, String> p, byte[] body) throws IOException {
        Upload upload = uploads.get(p.get("uploadid"));
        byte[] data = filePart(body, ex.getRequestHeaders().getFirst("Content-Type"));
        int seq = (int) num(p.get("partseq"), -1);
        if (upload == null || data == null || seq < 0 || seq >= upload.blocks.size()) {
            json(ex, 200, error(31299, "unknown uploadid, partseq or missing file part"));
            return;
        }
        File part = new File(dir, "parts/" + p.get("uploadid") + "." + seq);
        Files.write(part.toPath(), data);
        upload.parts.put(seq, part);
        json(ex, 200, map("md5", md5(data), "request_id", nextId++));
    }

    private void create(HttpExchange ex, Map<String, String> p) throws IOException {
        Upload upload = uploads.get(p.get("uploadid"));
        if (upload == null || !upload.blocks.equals(array(p.get("block_list")))) {
            json(ex, 200, error(2, "unknown uploadid or block_list differs from precreate"));
            return;
        }
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (int i = 0; i < upload.blocks.size(); i++) {
            File part = upload.parts.get(i);
            byte[] data = part == null ? null : Files.readAllBytes(part.toPath());
            if (data == null || !md5(data).equals(upload.blocks.get(i))) {
                json(ex, 200, error(31363, "part " + i + " missing or its md5 differs"));
                return;
            }
            all.write(data);
        }
        if (all.size() != num(p.get("size"), -1)) {
            json(ex, 200, error(31352, "size " + p.get("size") + " differs from the " + all.size() + " bytes uploaded"));
            return;
        }
        String path = path(p.get("path"));
        if (files.containsKey(path)) {
            if ("0".equals(p.get("rtype"))) {
                json(ex, 200, error(-8, "file already exists"));
                return;
            }
            if ("3".equals(p.get("rtype"))) {
                files.remove(path).data.delete();
            } else {
                int dot = path.lastIndexOf('.') > path.lastIndexOf('/') ? path.lastIndexOf('.') : path.length();
                path = path.substring(0, dot) + "_" + nextId + path.substring(dot);
            }
        }
        long fsId = nextId++;
        File data = new File(dir, "files/" + fsId);
        Files.write(data.toPath(), all.toByteArray());
        Entry entry = new Entry(fsId, path, all.size(), md5(all.toByteArray()), System.currentTimeMillis() / 1000, data);
        files.put(path, entry);
        uploads.remove(p.get("uploadid"));
        upload.parts.values().forEach(File::delete);
        Map<String, Object> answer = info(entry);
        answer.put("errno", 0);
        answer.put("name", path);
        json(ex, 200, answer);
    }

    private void fileMetas(HttpExchange ex, Map<String, String> p) throws IOException {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String id : array(p.get("fsids"))) {
            for (Entry e : files.values()) {
                if (String.valueOf(e.fsId).equals(id)) {
                    Map<String, Object> meta = info(e);
                    meta.put("filename", meta.get("server_filename"));
                    if ("1".equals(p.get("dlink"))) {
                        meta.put("dlink", base + "/baidu-dl/file?fsid=" + e.fsId);
                    }
                    list.add(meta);
                }
            }
        }
        json(ex, 200, map("errno", 0, "errmsg", "succ", "list", list, "request_id", nextId++));
    }

    private void delete(HttpExchange ex, Map<String, String> p) throws IOException {
        if (!"delete".equals(p.get("opera"))) {
            json(ex, 200, error(2, "only opera=delete is supported"));
            return;
        }
        List<Map<String, Object>> info = new ArrayList<>();
        int errno = 0;
        for (String path : array(p.get("filelist"))) {
            String target = path(path);
            List<Entry> gone = files.values().stream()
                    .filter(e -> e.path.equals(target) || e.path.startsWith(target + "/")).toList();
            gone.forEach(e -> files.remove(e.path).data.delete());
            info.add(map("errno", gone.isEmpty() ? -9 : 0, "path", target));
            errno = gone.isEmpty() ? 12 : errno;
        }
        json(ex, 200, map("errno", errno, "info", info, "request_id", nextId++));
    }

    private void download(HttpExchange ex, Map<String, String> p, byte[] body) throws IOException {
        if (!accessTokens.containsKey(p.get("access_token"))) {
            send(ex, 403, "text/plain", "access token invalid".getBytes(StandardCharsets.UTF_8));
            return;
        }
        for (Entry e : files.values()) {
            if (String.valueOf(e.fsId).equals(p.get("fsid"))) {
                send(ex, 200, "application/octet-stream", Files.readAllBytes(e.data.toPath()));
                return;
            }
        }
        send(ex, 404, "text/plain", new byte[0]);
    }

    /** Entries under dir: its files and folders, or everything below it when recursive. */
    private List<Map<String, Object>> listing(String dir, boolean recursive) {
        String prefix = dir.endsWith("/") ? dir : dir + "/";
        Map<String, Map<String, Object>> out = new TreeMap<>();
        for (Entry e : files.values()) {
            if (!e.path.startsWith(prefix)) {
                continue;
            }
            String[] rest = e.path.substring(prefix.length()).split("/");
            String folder = prefix.substring(0, prefix.length() - 1);
            for (int i = 0; i < rest.length - 1 && (recursive || i == 0); i++) {
                folder += "/" + rest[i];
                String f = folder;
                out.putIfAbsent(f, map("fs_id", dirIds.computeIfAbsent(f, k -> nextId++), "path", f,
                        "server_filename", rest[i], "isdir", 1, "size", 0, "category", 6));
            }
            if (recursive || rest.length == 1) {
                out.put(e.path, info(e));
            }
        }
        return new ArrayList<>(out.values());
    }

    private static Map<String, Object> info(Entry e) {
        return map("fs_id", e.fsId, "path", e.path, "server_filename", e.path.substring(e.path.lastIndexOf('/') + 1),
                "size", e.size, "md5", e.md5, "isdir", 0, "category", 6, "server_ctime", e.time, "server_mtime", e.time,
                "local_ctime", e.time, "local_mtime", e.time);
    }

    private static List<Map<String, Object>> page(List<Map<String, Object>> all, Map<String, String> p) {
        int start = (int) Math.min(num(p.get("start"), 0), all.size());
        return new ArrayList<>(all.subList(start, (int) Math.min(all.size(), start + num(p.get("limit"), 1000))));
    }

    private static String path(String path) {
        return path == null ? "/" : path.startsWith("/") ? path : "/" + path;
    }

    /** The content of the multipart field "file". */
    private static byte[] filePart(byte[] body, String type) {
        if (type == null || !type.contains("boundary=")) {
            return null;
        }
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int at = text.indexOf("name=\"file\"");
        if (at < 0) {
            return null;
        }
        int start = text.indexOf("\r\n\r\n", at) + 4;
        int end = text.indexOf("\r\n--" + type.substring(type.indexOf("boundary=") + 9), start);
        return start < 4 || end < 0 ? null : java.util.Arrays.copyOfRange(body, start, end);
    }

    private static Map<String, String> form(String s) {
        Map<String, String> p = new HashMap<>();
        if (s != null && !s.isEmpty()) {
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    p.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                }
            }
        }
        return p;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** Items of a flat JSON array of strings or numbers. */
    private static List<String> array(String s) {
        List<String> out = new ArrayList<>();
        for (int i = 0; s != null && i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"') {
                StringBuilder b = new StringBuilder();
                for (i++; s.charAt(i) != '"'; i++) {
                    char d = s.charAt(i);
                    if (d == '\\') {
                        d = s.charAt(++i);
                        if (d == 'u') {
                            d = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
                            i += 4;
                        }
                    }
                    b.append(d);
                }
                out.add(b.toString());
            } else if (c == '-' || Character.isDigit(c)) {
                int j = i;
                while (j < s.length() && (s.charAt(j) == '-' || Character.isDigit(s.charAt(j)))) {
                    j++;
                }
                out.add(s.substring(i, j));
                i = j - 1;
            }
        }
        return out;
    }

    private static String toJson(Object o) {
        if (o instanceof Map<?, ?> m) {
            StringJoiner j = new StringJoiner(",", "{", "}");
            m.forEach((k, v) -> j.add(toJson(k) + ":" + toJson(v)));
            return j.toString();
        }
        if (o instanceof Collection<?> c) {
            StringJoiner j = new StringJoiner(",", "[", "]");
            c.forEach(v -> j.add(toJson(v)));
            return j.toString();
        }
        if (o instanceof String s) {
            StringBuilder b = new StringBuilder("\"");
            for (char c : s.toCharArray()) {
                b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
            return b.append('"').toString();
        }
        return String.valueOf(o);
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private Map<String, Object> error(int errno, String message) {
        return map("errno", errno, "errmsg", message, "request_id", nextId++);
    }

    private static void json(HttpExchange ex, int status, Object answer) throws IOException {
        send(ex, status, "application/json; charset=utf-8", toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            ex.getResponseBody().write(body);
        }
    }

    private static String md5(byte[] data) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(data));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static long num(String s, long otherwise) {
        try {
            return Long.parseLong(s);
        } catch (Exception e) {
            return otherwise;
        }
    }

    private static boolean blank(String s) {
        return s == null || s.isBlank();
    }
}
