package com.braneria.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the cloud object stores, not the real services: answers what the SDKs of Aliyun OSS,
 * Tencent COS and MinIO send (S3-style REST; the bucket in the path, or in the Host header as
 * bucket.host:port) and what Qiniu's sends (bucket list and create, form upload with an upload
 * token, delete by encoded entry). A bucket is a folder under dir, an object a file in it; a GET on
 * /bucket/key serves what was stored. Signatures are not checked.
 */
class CloudStub {

    private static final Pattern FIELD = Pattern.compile("name=\"([^\"]*)\"");

    static void register(HttpServer server, File dir, String base) {
        String authority = base.substring(base.indexOf("//") + 2);
        dir.mkdirs();
        server.createContext("/", ex -> {
            try {
                handle(ex, dir, authority);
            } catch (Exception e) {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                ex.close();
            }
        });
    }

    private static void handle(HttpExchange ex, File dir, String authority) throws Exception {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getQuery() == null ? null : ex.getRequestURI().getQuery().replace("=", "");
        byte[] body = ex.getRequestBody().readAllBytes();
        ex.getResponseHeaders().set("X-Reqid", UUID.randomUUID().toString());
        if (method.equals("POST")) {
            qiniu(ex, dir, path, body);
            return;
        }
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host != null && host.endsWith("." + authority)) {
            path = "/" + host.substring(0, host.length() - authority.length() - 1) + path;
        }
        String[] parts = path.substring(1).split("/", 2);
        File bucket = new File(dir, parts[0]);
        File acl = new File(dir, parts[0] + ".acl"), location = new File(dir, parts[0] + ".location");
        if (parts.length < 2 || parts[1].isEmpty()) {
            if (method.equals("PUT") && query == null) {
                bucket.mkdirs();
                String grant = first(ex, "x-oss-acl", "x-cos-acl", "x-amz-acl");
                Files.writeString(acl.toPath(), grant == null ? "private" : grant);
                Matcher m = Pattern.compile("<LocationConstraint>([^<]*)<").matcher(new String(body, StandardCharsets.UTF_8));
                Files.writeString(location.toPath(), m.find() ? m.group(1) : "");
                send(ex, 200, null, null);
            } else if (!bucket.isDirectory()) {
                error(ex, 404, "NoSuchBucket");
            } else if (method.equals("PUT") && "policy".equals(query)) {
                Files.write(new File(dir, parts[0] + ".policy").toPath(), body);
                send(ex, 204, null, null);
            } else if ("acl".equals(query)) {
                xml(ex, "<AccessControlPolicy><Owner><ID>" + parts[0] + "</ID><DisplayName>" + parts[0]
                        + "</DisplayName></Owner><AccessControlList><Grant>" + Files.readString(acl.toPath())
                        + "</Grant></AccessControlList></AccessControlPolicy>");
            } else if ("location".equals(query)) {
                xml(ex, "<LocationConstraint>" + Files.readString(location.toPath()) + "</LocationConstraint>");
            } else if (method.equals("HEAD")) {
                send(ex, 200, null, null);
            } else {
                error(ex, 501, "NotImplemented");
            }
            return;
        }
        File file = new File(bucket, parts[1]);
        if (!bucket.isDirectory()) {
            error(ex, 404, "NoSuchBucket");
        } else if (method.equals("PUT")) {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), body);
            ex.getResponseHeaders().set("ETag", "\"" + md5(body) + "\"");
            send(ex, 200, null, null);
        } else if (method.equals("DELETE")) {
            file.delete();
            send(ex, 204, null, null);
        } else if (!file.isFile()) {
            error(ex, 404, "NoSuchKey");
        } else {
            byte[] data = Files.readAllBytes(file.toPath());
            ex.getResponseHeaders().set("ETag", "\"" + md5(data) + "\"");
            send(ex, 200, "application/octet-stream", data);
        }
    }

    /** Qiniu: everything it sends is a POST. */
    private static void qiniu(HttpExchange ex, File dir, String path, byte[] body) throws Exception {
        if (path.equals("/buckets")) {
            List<String> names = new ArrayList<>();
            for (File f : dir.listFiles()) {
                if (f.isDirectory()) {
                    names.add("\"" + f.getName() + "\"");
                }
            }
            json(ex, 200, "[" + String.join(",", names) + "]");
        } else if (path.startsWith("/mkbucketv3/")) {
            new File(dir, path.split("/")[2]).mkdirs();
            json(ex, 200, "{}");
        } else if (path.startsWith("/delete/")) {
            String[] entry = new String(Base64.getUrlDecoder().decode(path.substring(8)), StandardCharsets.UTF_8).split(":", 2);
            boolean deleted = new File(new File(dir, entry[0]), entry[1]).delete();
            json(ex, deleted ? 200 : 612, deleted ? "{}" : "{\"error\":\"no such file or directory\"}");
        } else {
            Map<String, byte[]> form = multipart(ex.getRequestHeaders().getFirst("Content-Type"), body);
            String policy = new String(Base64.getUrlDecoder().decode(new String(form.get("token"), StandardCharsets.UTF_8).split(":")[2]), StandardCharsets.UTF_8);
            Matcher m = Pattern.compile("\"scope\":\"([^\":]*)").matcher(policy);
            File bucket = new File(dir, m.find() ? m.group(1) : "");
            String key = new String(form.get("key"), StandardCharsets.UTF_8);
            if (!bucket.isDirectory()) {
                json(ex, 631, "{\"error\":\"no such bucket\"}");
                return;
            }
            File file = new File(bucket, key);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), form.get("file"));
            json(ex, 200, "{\"key\":\"" + key + "\",\"hash\":\"" + md5(form.get("file")) + "\"}");
        }
    }

    private static Map<String, byte[]> multipart(String contentType, byte[] body) {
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

    private static String first(HttpExchange ex, String... names) {
        for (String name : names) {
            if (ex.getRequestHeaders().containsKey(name)) {
                return ex.getRequestHeaders().getFirst(name);
            }
        }
        return null;
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static void error(HttpExchange ex, int code, String error) throws IOException {
        send(ex, code, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + error + "</Code><Message>"
                + error + "</Message><RequestId>" + ex.getResponseHeaders().getFirst("X-Reqid") + "</RequestId><HostId>stub</HostId></Error>")
                .getBytes(StandardCharsets.UTF_8));
    }

    private static void xml(HttpExchange ex, String xml) throws IOException {
        send(ex, 200, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml).getBytes(StandardCharsets.UTF_8));
    }

    private static void json(HttpExchange ex, int code, String json) throws IOException {
        send(ex, code, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        if (type != null) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        boolean empty = body == null || ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(code, empty ? -1 : body.length);
        if (!empty) {
            ex.getResponseBody().write(body);
        }
    }
}
