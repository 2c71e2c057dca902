/*
 * Buckets and objects are only folders and files under dir, plus per-bucket .acl and .location
 * files, so no content type or user metadata is kept. Every object read therefore answers
 * application/octet-stream, where the real stores return the stored type. A GET on a bucket
 * without an acl or location query, which the real stores answer with an object listing, gets 501
 * here.
 */
package com.braneria.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import static com.braneria.stubs.StubServer.json;
import static com.braneria.stubs.StubServer.map;
import static com.braneria.stubs.StubServer.md5;
import static com.braneria.stubs.StubServer.send;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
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

    static void register(HttpServer server, File dir, String base) {
        String authority = base.substring(base.indexOf("//") + 2);
        dir.mkdirs();
        StubServer.context(server, "/", ex -> handle(ex, dir, authority));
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
                    names.add(f.getName());
                }
            }
            json(ex, 200, names);
        } else if (path.startsWith("/mkbucketv3/")) {
            new File(dir, path.split("/")[2]).mkdirs();
            json(ex, 200, map());
        } else if (path.startsWith("/delete/")) {
            String[] entry = new String(Base64.getUrlDecoder().decode(path.substring(8)), StandardCharsets.UTF_8).split(":", 2);
            boolean deleted = new File(new File(dir, entry[0]), entry[1]).delete();
            json(ex, deleted ? 200 : 612, deleted ? map() : map("error", "no such file or directory"));
        } else {
            Map<String, byte[]> form = StubServer.multipart(ex.getRequestHeaders().getFirst("Content-Type"), body);
            String policy = new String(Base64.getUrlDecoder().decode(new String(form.get("token"), StandardCharsets.UTF_8).split(":")[2]), StandardCharsets.UTF_8);
            // Only the bucket part of the policy scope is read, and the token's deadline is
            // ignored, whereas Qiniu refuses an expired upload token.
            Matcher m = Pattern.compile("\"scope\":\"([^\":]*)").matcher(policy);
            File bucket = new File(dir, m.find() ? m.group(1) : "");
            String key = new String(form.get("key"), StandardCharsets.UTF_8);
            if (!bucket.isDirectory()) {
                json(ex, 631, map("error", "no such bucket"));
                return;
            }
            File file = new File(bucket, key);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), form.get("file"));
            json(ex, 200, map("key", key, "hash", md5(form.get("file"))));
        }
    }

    private static String first(HttpExchange ex, String... names) {
        for (String name : names) {
            if (ex.getRequestHeaders().containsKey(name)) {
                return ex.getRequestHeaders().getFirst(name);
            }
        }
        return null;
    }

    private static void error(HttpExchange ex, int code, String error) throws IOException {
        send(ex, code, "application/xml", ("<Error><Code>" + error + "</Code><Message>" + error + "</Message></Error>")
                .getBytes(StandardCharsets.UTF_8));
    }

    private static void xml(HttpExchange ex, String xml) throws IOException {
        send(ex, 200, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml).getBytes(StandardCharsets.UTF_8));
    }
}
