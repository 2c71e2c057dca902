package com.braneria.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.File;

/**
 * Stand-in (placeholder, to be written).
 */
class BaiduStub {

    static void register(HttpServer server, File dir, String base) {
    }
}
