/*
 * Stand-in for the vendor's SN licence server that PermissionChecker asks: a tiny HTTP server on
 * 127.0.0.1 that reads the form the SDK posts and always refuses. start() points
 * SdkConfig.SERVER_URL at it; stop() puts the former address back.
 */
package com.solvifen.swiss.standin;

import com.solvifen.swiss.sdk.PermissionChecker;
import com.solvifen.swiss.sdk.product.SdkConfig;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandInLicenceServer {
    private final HttpServer server;
    private final String formerUrl = SdkConfig.SERVER_URL;
    private final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<>());

    private StandInLicenceServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(PermissionChecker.PATH, exchange -> {
            Map<String, String> form = new HashMap<>();
            for (String pair : read(exchange.getRequestBody()).split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            requests.add(form);
            byte[] body = ("{\"support\":false,\"message\":\"serial number " + form.get("sn") + " is not licensed\"}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        SdkConfig.SERVER_URL = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static StandInLicenceServer start() throws IOException {
        return new StandInLicenceServer();
    }

    /** The forms posted so far (client_id, client_secret, sn, machine_code). */
    public List<Map<String, String>> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public void stop() {
        server.stop(0);
        SdkConfig.SERVER_URL = formerUrl;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}
