/*
 * All tokens, pending uploads and the file index live only in this object's maps, so a restart
 * loses them, though the stored bytes stay in dir. No access token ever expires here, although the
 * token response announces a lifetime that Baidu enforces.
 */
package com.braneria.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import static com.braneria.stubs.StubServer.json;
import static com.braneria.stubs.StubServer.map;
import static com.braneria.stubs.StubServer.md5;
import static com.braneria.stubs.StubServer.params;
import static com.braneria.stubs.StubServer.send;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.IntStream;

/**
 * Stand-in for Baidu pan's open API, not the real service. Answers OAuth authorize (out of band:
 * the code in the body) and token, precreate, the slice upload, create, filemetas (with a download
 * link it serves), list, listall, search and filemanager delete. Uploaded files are kept in the
 * given folder, their index and unfinished uploads in memory; every file call checks an access
 * token this stand-in issued.
 */
class BaiduStub {

    /** An item of a flat JSON array: a string or a number. */
    private static final Pattern ITEM = Pattern.compile("\"([^\"]*)\"|(\\d+)");

    private final File dir;
    private final String base;
    /** code -> appKey */
    private final Map<String, String> codes = new HashMap<>();
    /** access token -> appKey */
    private final Map<String, String> accessTokens = new HashMap<>();
    /** refresh token -> access token */
    private final Map<String, String> refreshTokens = new HashMap<>();
    private final Map<String, Upload> uploads = new HashMap<>();
    /** path -> file */
    private final Map<String, Entry> files = new TreeMap<>();
    private final Map<String, Long> dirIds = new HashMap<>();
    private long nextId = 1000;

    /** path and blocks (the md5 of each part) as precreate named them; parts and create must name the same path */
    private record Upload(String path, List<String> blocks, byte[][] parts) {
    }

    private record Entry(long fsId, String path, long size, String md5, long time, File data) {
    }

    private BaiduStub(File dir, String base) {
        this.dir = dir;
        this.base = base;
        dir.mkdirs();
    }

    static void register(HttpServer server, File dir, String base) {
        BaiduStub stub = new BaiduStub(dir, base);
        StubServer.context(server, "/oauth/", ex -> stub.oauth(ex, params(ex, ex.getRequestBody().readAllBytes())));
        StubServer.context(server, "/rest/", stub::rest);
    }

    private void oauth(HttpExchange ex, Map<String, String> p) throws Exception {
        String appKey = p.get("client_id");
        if (ex.getRequestURI().getPath().equals("/oauth/2.0/authorize")) {
            if (!"code".equals(p.get("response_type")) || appKey == null) {
                send(ex, 400, "text/plain", null);
                return;
            }
            String code = newId();
            codes.put(code, appKey);
            send(ex, 200, "text/plain", code.getBytes(StandardCharsets.UTF_8));
            return;
        }
        boolean byCode = "authorization_code".equals(p.get("grant_type"));
        String old = refreshTokens.get(p.get("refresh_token"));
        String granted = byCode ? codes.get(p.get("code")) : accessTokens.get(old);
        // Only the presence of client_secret is checked, not its value, so any secret passes where
        // Baidu rejects a wrong one.
        if (granted == null || !granted.equals(appKey) || p.get("client_secret") == null) {
            json(ex, 400, map("error", "invalid_grant", "error_description", "unknown code or refresh token"));
            return;
        }
        if (byCode) {
            codes.remove(p.get("code"));
        } else {
            refreshTokens.remove(p.get("refresh_token"));
            accessTokens.remove(old);
        }
        String access = newId();
        String refresh = newId();
        accessTokens.put(access, appKey);
        refreshTokens.put(refresh, access);
        json(ex, 200, map("access_token", access, "refresh_token", refresh, "expires_in", 2592000, "scope", "basic netdisk"));
    }

    /** The server has no executor, so calls run one at a time and the maps need no lock. */
    private void rest(HttpExchange ex) throws Exception {
        byte[] body = ex.getRequestBody().readAllBytes();
        Map<String, String> p = params(ex, body);
        if (!accessTokens.containsKey(p.get("access_token"))) {
            json(ex, 200, map("errno", -6));
            return;
        }
        switch (ex.getRequestURI().getPath().replace("/rest/2.0/", "") + "?" + p.get("method")) {
            case "xpan/file?precreate" -> precreate(ex, p);
            case "pcs/superfile2?upload" -> uploadPart(ex, p, body);
            case "xpan/file?create" -> create(ex, p);
            case "xpan/multimedia?filemetas" -> fileMetas(ex, p);
            case "xpan/file?list" -> json(ex, 200, map("errno", 0, "list", page(listing(p.get("dir"), false), p)));
            case "xpan/multimedia?listall" ->
                    json(ex, 200, map("errno", 0, "list", page(listing(p.get("path"), "1".equals(p.get("recursion"))), p)));
            // Matches only direct children of dir by a substring of the name and reads no
            // recursion flag, whereas Baidu's search can descend into subfolders.
            case "xpan/file?search" -> {
                List<Map<String, Object>> found = listing(p.get("dir"), false);
                found.removeIf(e -> !e.get("server_filename").toString().contains(p.get("key")));
                json(ex, 200, map("errno", 0, "list", found));
            }
            // Only opera=delete is handled; copy, move and rename, which Baidu's filemanager also
            // offers, get errno 2 here.
            case "xpan/file?filemanager" -> delete(ex, p);
            case "pcs/file?download" -> {
                Entry e = byId(p.get("fsid"));
                send(ex, e == null ? 404 : 200, null, e == null ? null : Files.readAllBytes(e.data.toPath()));
            }
            default -> json(ex, 200, map("errno", 2));
        }
    }

    private void precreate(HttpExchange ex, Map<String, String> p) throws Exception {
        List<String> blocks = items(p.get("block_list"));
        String uploadId = newId();
        uploads.put(uploadId, new Upload(path(p.get("path")), blocks, new byte[blocks.size()][]));
        json(ex, 200, map("errno", 0, "path", p.get("path"), "uploadid", uploadId, "return_type", 1,
                "block_list", IntStream.range(0, blocks.size()).boxed().toList()));
    }

    private void uploadPart(HttpExchange ex, Map<String, String> p, byte[] body) throws Exception {
        Upload upload = uploads.get(p.get("uploadid"));
        byte[] data = StubServer.multipart(ex.getRequestHeaders().getFirst("Content-Type"), body).get("file");
        int seq = Integer.parseInt(p.get("partseq"));
        if (upload == null || data == null || seq >= upload.parts.length || !upload.path.equals(path(p.get("path")))) {
            json(ex, 200, map("errno", 31299));
            return;
        }
        upload.parts[seq] = data;
        json(ex, 200, map("md5", md5(data)));
    }

    /** Joins the parts in order; a path already taken gets a new name, as rtype=1 asks. */
    private void create(HttpExchange ex, Map<String, String> p) throws Exception {
        // isdir is never read, so create cannot make an empty folder. Here folders exist only as
        // prefixes of file paths, while Baidu creates one for isdir=1.
        String uploadId = p.get("uploadid");
        Upload upload = uploads.get(uploadId);
        if (upload == null || !upload.blocks.equals(items(p.get("block_list"))) || !upload.path.equals(path(p.get("path")))) {
            json(ex, 200, map("errno", 2));
            return;
        }
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (int i = 0; i < upload.parts.length; i++) {
            if (upload.parts[i] == null || !md5(upload.parts[i]).equals(upload.blocks.get(i))) {
                json(ex, 200, map("errno", 31363));
                return;
            }
            all.write(upload.parts[i]);
        }
        if (all.size() != Long.parseLong(p.get("size"))) {
            json(ex, 200, map("errno", 31352));
            return;
        }
        long fsId = nextId++;
        String path = path(p.get("path"));
        if (files.containsKey(path)) {
            int dot = path.lastIndexOf('.') > path.lastIndexOf('/') ? path.lastIndexOf('.') : path.length();
            path = path.substring(0, dot) + "_" + fsId + path.substring(dot);
        }
        File data = new File(dir, String.valueOf(fsId));
        Files.write(data.toPath(), all.toByteArray());
        Entry entry = new Entry(fsId, path, all.size(), md5(all.toByteArray()), System.currentTimeMillis() / 1000, data);
        files.put(path, entry);
        uploads.remove(uploadId);
        json(ex, 200, map("errno", 0, "fs_id", fsId, "path", path, "size", entry.size, "md5", entry.md5));
    }

    private void fileMetas(HttpExchange ex, Map<String, String> p) throws Exception {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String id : items(p.get("fsids"))) {
            Entry e = byId(id);
            if (e != null) {
                Map<String, Object> meta = map("fs_id", e.fsId, "path", e.path, "filename", name(e.path), "size", e.size);
                if ("1".equals(p.get("dlink"))) {
                    meta.put("dlink", base + "/rest/2.0/pcs/file?method=download&fsid=" + e.fsId);
                }
                list.add(meta);
            }
        }
        json(ex, 200, map("errno", 0, "list", list));
    }

    private void delete(HttpExchange ex, Map<String, String> p) throws Exception {
        if (!"delete".equals(p.get("opera"))) {
            json(ex, 200, map("errno", 2));
            return;
        }
        int errno = 0;
        for (String item : items(p.get("filelist"))) {
            String target = path(item);
            List<Entry> gone = files.values().stream()
                    .filter(e -> e.path.equals(target) || e.path.startsWith(target + "/")).toList();
            gone.forEach(e -> files.remove(e.path).data.delete());
            errno = gone.isEmpty() ? 12 : errno;
        }
        json(ex, 200, map("errno", errno));
    }

    /** Entries under dir: its files and folders, or everything below it when recursive. */
    private List<Map<String, Object>> listing(String dir, boolean recursive) {
        String prefix = path(dir).endsWith("/") ? path(dir) : path(dir) + "/";
        Map<String, Map<String, Object>> out = new TreeMap<>();
        for (Entry e : files.values()) {
            if (!e.path.startsWith(prefix)) {
                continue;
            }
            String[] rest = e.path.substring(prefix.length()).split("/");
            String folder = prefix.substring(0, prefix.length() - 1);
            for (int i = 0; i < rest.length - 1 && (recursive || i == 0); i++) {
                folder += "/" + rest[i];
                long id = dirIds.computeIfAbsent(folder, k -> nextId++);
                out.putIfAbsent(folder, map("fs_id", id, "path", folder, "server_filename", rest[i], "isdir", 1, "size", 0));
            }
            if (recursive || rest.length == 1) {
                out.put(e.path, map("fs_id", e.fsId, "path", e.path, "server_filename", name(e.path), "isdir", 0,
                        "size", e.size, "md5", e.md5, "server_ctime", e.time, "server_mtime", e.time));
            }
        }
        return new ArrayList<>(out.values());
    }

    private static List<Map<String, Object>> page(List<Map<String, Object>> all, Map<String, String> p) {
        int start = Math.min(Integer.parseInt(p.getOrDefault("start", "0")), all.size());
        int limit = Integer.parseInt(p.getOrDefault("limit", "1000"));
        return all.subList(start, Math.min(all.size(), start + limit));
    }

    private Entry byId(String fsId) {
        return files.values().stream().filter(e -> String.valueOf(e.fsId).equals(fsId)).findFirst().orElse(null);
    }

    private static String path(String path) {
        return path == null ? "/" : path.startsWith("/") ? path : "/" + path;
    }

    private static String name(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static List<String> items(String jsonArray) {
        List<String> items = new ArrayList<>();
        Matcher m = ITEM.matcher(jsonArray == null ? "" : jsonArray);
        while (m.find()) {
            items.add(m.group(1) != null ? m.group(1) : m.group(2));
        }
        return items;
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
