// Stand-in for the app's resource server (brush, filter, font and template downloads): a small
// HTTP server on loopback that answers GET /<path> with the file stubs/server/<path>, or 404.
package resourceserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class ResourceServer {

    /**
     * The served folder, relative to the project's root.
     */
    public static final String FOLDER = "stubs/server";

    private final HttpServer server;

    private ResourceServer(HttpServer server) {
        this.server = server;
    }

    /**
     * Serves the folder on a free loopback port and points the app's "mockup.server" at it.
     */
    public static ResourceServer start(String folder) throws IOException {
        File root = new File(folder);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            File file = new File(root, exchange.getRequestURI().getPath());
            if (file.isFile()) {
                exchange.sendResponseHeaders(200, file.length());
                try (OutputStream out = exchange.getResponseBody()) {
                    Files.copy(file.toPath(), out);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
        System.setProperty("mockup.server", "http://" + server.getAddress().getAddress().getHostAddress()
                + ":" + server.getAddress().getPort() + "/");
        return new ResourceServer(server);
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("mockup.server");
    }
}
