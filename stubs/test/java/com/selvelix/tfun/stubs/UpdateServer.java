/*
 * Stand-in for the update server (http://updates.example/Files/Download/): serves the files of a
 * folder on 127.0.0.1:80. updates.example resolves to 127.0.0.1 through the hosts file given by
 * -Djdk.net.hosts.file (stubs/hosts).
 */
package com.selvelix.tfun.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class UpdateServer {

    private static final String PREFIX = "/Files/Download/";

    private final HttpServer server;

    /** Serves folder/NAME as http://updates.example/Files/Download/NAME until stop. */
    public UpdateServer(File folder) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext(PREFIX, exchange -> {
            File file = new File(folder, exchange.getRequestURI().getPath().substring(PREFIX.length()));
            boolean found = file.isFile() && file.getParentFile().getCanonicalFile().equals(folder.getCanonicalFile());
            byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }
}
