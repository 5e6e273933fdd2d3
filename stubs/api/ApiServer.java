package api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the provider's API server, which is not to be had here: serves on loopback what the app asks.
 * connect*.php hands out a free server of data/servers.txt under a new id (an empty list when none is free),
 * disconnect.php?id=ID frees it again, files/NAME.ovpn serves that profile from data/ chunked, with no length,
 * as a script that streams it does; a profile that data/ lacks (de-frankfurt's) is answered 404.
 */
public class ApiServer {

    private final HttpServer server;
    private final File data;
    private final List<String> servers;
    private final Map<String, String> taken = new HashMap<>();
    private final List<String> paths = new ArrayList<>();
    private int lastId;

    private ApiServer(int port, File data) throws IOException {
        this.data = data;
        servers = Files.readAllLines(new File(data, "servers.txt").toPath());
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * starts the stand-in on this port of loopback, with the servers and profiles of stubs/api/data
     */
    public static ApiServer start(int port) throws IOException {
        return new ApiServer(port, new File("stubs/api/data"));
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * @return the ids of the connections that are not released yet
     */
    public synchronized Set<String> takenIds() {
        return new HashSet<>(taken.keySet());
    }

    /**
     * @return the paths asked for so far, in order
     */
    public synchronized List<String> paths() {
        return new ArrayList<>(paths);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        paths.add(path);
        File profile = new File(data, new File(path).getName());
        byte[] body;
        if (path.startsWith("/connect") && path.endsWith(".php")) {
            body = connect().getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/disconnect.php") && query != null && query.startsWith("id=")) {
            taken.remove(query.substring(3));
            body = "{\"status\":\"released\"}".getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/files/") && profile.isFile()) {
            body = Files.readAllBytes(profile.toPath());
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, path.startsWith("/files/") ? 0 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * a line of servers.txt is "icon|file|name"
     */
    private String connect() {
        for (String line : servers) {
            if (!line.isEmpty() && !taken.containsValue(line)) {
                String id = String.valueOf(++lastId);
                taken.put(id, line);
                String[] fields = line.split("\\|");
                return String.format("{\"connections\":[{\"id\":\"%s\",\"server\":\"%s\",\"icon\":\"%s\",\"file\":\"%s\"}]}",
                        id, fields[2], fields[0], fields[1]);
            }
        }
        return "{\"connections\":[]}";
    }
}
