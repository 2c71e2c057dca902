package com.braneria.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;

/**
 * Stand-in server, not the real services: answers the calls that 004_oss makes to the cloud object
 * stores (Aliyun OSS, Tencent COS, MinIO, Qiniu) and to Baidu pan's open API, keeping the objects
 * in a folder. Start: java -jar stubs/target/commons-stubs-1.0.0-SNAPSHOT.jar [port] [folder]
 */
public class StubServer {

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
}
