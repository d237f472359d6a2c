package org.bukkit.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the Modrinth version API (not the real service): a small HTTP server on the
 * loopback that answers {@code GET /v2/project/{id}/version?loaders=[..]&game_versions=[..]}
 * from a JSON file of versions, read again at each request. Entries carry {@code project_id},
 * {@code version_number}, {@code changelog}, {@code loaders}, {@code game_versions} and
 * {@code date_published}; a missing parameter does not filter. Any other path gets 404.
 */
final class VersionApiStandIn {

    private static final Pattern PATH = Pattern.compile("/v2/project/([^/]+)/version/?");

    private final HttpServer server;
    private final Path file;

    private VersionApiStandIn(HttpServer server, Path file) {
        this.server = server;
        this.file = file;
    }

    /** Starts the server on any free loopback port. */
    static VersionApiStandIn start(Path file) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        VersionApiStandIn api = new VersionApiStandIn(server, file);
        server.createContext("/", api::handle);
        server.start();
        return api;
    }

    /** For example "http://127.0.0.1:PORT". */
    String baseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            Matcher m = PATH.matcher(exchange.getRequestURI().getPath());
            if (!exchange.getRequestMethod().equals("GET") || !m.matches()) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] body;
            try {
                body = answer(m.group(1), query(exchange.getRequestURI().getRawQuery()))
                        .toString().getBytes(StandardCharsets.UTF_8);
            } catch (IOException | RuntimeException e) {
                exchange.sendResponseHeaders(500, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        }
    }

    /** The project's versions that pass the filters, newest first. */
    private JsonArray answer(String projectId, Map<String, List<String>> query) throws IOException {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : JsonParser.parseString(Files.readString(file)).getAsJsonArray()) {
            JsonObject v = e.getAsJsonObject();
            if (v.get("project_id").getAsString().equals(projectId)
                    && matches(v, "loaders", query.get("loaders"))
                    && matches(v, "game_versions", query.get("game_versions"))) {
                found.add(v);
            }
        }
        found.sort(Comparator.comparing((JsonObject v) -> Instant.parse(v.get("date_published").getAsString())).reversed());
        JsonArray answer = new JsonArray();
        found.forEach(answer::add);
        return answer;
    }

    /** Whether the entry's list field holds one of the asked values (no values asked: true). */
    private static boolean matches(JsonObject version, String field, List<String> asked) {
        if (asked == null) return true;
        for (JsonElement e : version.getAsJsonArray(field)) {
            if (asked.contains(e.getAsString())) return true;
        }
        return false;
    }

    /** Query parameters whose values are JSON arrays of strings. */
    private static Map<String, List<String>> query(String raw) {
        Map<String, List<String>> params = new HashMap<>();
        if (raw == null) return params;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            List<String> values = new ArrayList<>();
            String json = URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            JsonParser.parseString(json).getAsJsonArray().forEach(e -> values.add(e.getAsString()));
            params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), values);
        }
        return params;
    }
}
