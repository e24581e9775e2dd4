/*
 * Stand-in for the vendor's servers of the app: a small HTTP server on 127.0.0.1 (any free port)
 * serving the app-update list (/api/apps) and the product list (/api/products) built from the
 * releases the start or a test publishes, and the published files (APKs, firmware images) under
 * /files/. pointAppHere() sets the app's settings (UpdateNewVersion.allAppURL,
 * MyContent.PRODUCTS_URL) to it.
 */
package com.dormerio.swiss.host;

import com.dormerio.library.UpdateNewVersion;
import com.dormerio.swiss.mode.MyContent;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VendorServer implements AutoCloseable {

    private final HttpServer server;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, List<Map<String, Object>>> apps = new LinkedHashMap<>();
    private final Map<String, List<Map<String, Object>>> products = new LinkedHashMap<>();

    public VendorServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void pointAppHere() {
        UpdateNewVersion.allAppURL = url("/api/apps");
        MyContent.PRODUCTS_URL = url("/api/products");
    }

    /** Publishes version of app name with its APK: the newest release is the last published. */
    public synchronized void publishApp(String name, String version, byte[] apk) {
        String file = "/files/" + name + version + ".apk";
        files.put(file, apk);
        Map<String, Object> release = new LinkedHashMap<>();
        release.put("AppVersionNo", version);
        release.put("AndroidLink", url(file));
        apps.computeIfAbsent(name, k -> new ArrayList<>()).add(release);
    }

    /** Publishes a firmware version of product name with its image. */
    public synchronized void publishFirmware(String product, String version, byte[] image) {
        String file = "/files/" + product + "_" + version + ".bin";
        files.put(file, image);
        Map<String, Object> release = new LinkedHashMap<>();
        release.put("FirmwareVersionNo", version);
        release.put("FirmwareLink", url(file));
        products.computeIfAbsent(product, k -> new ArrayList<>()).add(release);
    }

    private synchronized byte[] list(Map<String, List<Map<String, Object>>> entries, String nameKey, String listKey) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map.Entry<String, List<Map<String, Object>>> e : entries.entrySet()) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put(nameKey, e.getKey());
            item.put(listKey, e.getValue());
            out.add(item);
        }
        return new Gson().toJson(out).getBytes(StandardCharsets.UTF_8);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        if (path.equals("/api/apps")) {
            body = list(apps, "AppName", "AppVersion");
        } else if (path.equals("/api/products")) {
            body = list(products, "ProductName", "FirmwareVersion");
        } else {
            body = files.get(path);
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
