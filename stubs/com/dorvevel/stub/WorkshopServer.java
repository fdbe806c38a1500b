/*
 * A plain stand-in for the server of the workshop list (WarsztatyActivity), which can't be had:
 * an HTTP server on this machine's loopback, port 80, that serves the list's data file shipped
 * beside it, stubs/com/dorvevel/stub/warsztaty.xml, at its name. A run points the host name in
 * the app's address at this machine with the JVM's hosts file (-Djdk.net.hosts.file=stubs/hosts).
 */
package com.dorvevel.stub;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class WorkshopServer {

    private final HttpServer server;

    private WorkshopServer(final File list) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
        server.createContext("/" + list.getName(), exchange -> {
            byte[] body = Files.readAllBytes(list.toPath());
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** Serves the shipped workshop list until stop(). */
    public static WorkshopServer start() throws IOException {
        return new WorkshopServer(new File("stubs/com/dorvevel/stub/warsztaty.xml"));
    }

    public void stop() {
        server.stop(0);
    }
}
