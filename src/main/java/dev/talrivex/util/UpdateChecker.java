/*
 * Looks up the newest release for the configured project, loaders and game versions. Joining
 * players with sms.admin.menu are told when it differs from the running version. checkAsync sends
 * one HTTP request and, on a 200 reply, stores the first entry's version_number and changelog. The
 * join handler and getChangelog read these from other threads. Failures are only logged and never
 * set latest, and while latest is null nothing is announced.
 */
package dev.talrivex.util;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import dev.talrivex.TalriVexPlugin;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CompletionException;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Asks the Modrinth version API for the newest release and tells admins about it on join.
 * The base address comes from the system property {@code talrivex.update-api}.
 */
public final class UpdateChecker implements Listener {

    private final TalriVexPlugin plugin;
    /**
     * Written on the HTTP client's threads and read on the server thread, hence volatile.
     */
    private volatile String latest;
    private volatile String changelog = "";

    public UpdateChecker(TalriVexPlugin plugin) {
        this.plugin = plugin;
    }

    /** Starts the request on the HTTP client's own threads; failures are only logged. */
    public void checkAsync() {
        String running = plugin.getDescription().getVersion();
        URI uri = versionsUri(System.getProperty("talrivex.update-api", "https://api.modrinth.com"),
                plugin.cfg().getUpdateCheckerProjectId(), plugin.cfg().getUpdateCheckerLoaders(),
                plugin.cfg().getUpdateCheckerGameVersions());
        HttpRequest request = HttpRequest.newBuilder(uri).timeout(Duration.ofSeconds(10))
                .header("User-Agent", "TalriVex/" + running).GET().build();
        // A new client is made for each check and shut down once the chain has finished, whether
        // it succeeded or failed.
        HttpClient http = HttpClient.newHttpClient();
        http.sendAsync(request, HttpResponse.BodyHandlers.ofString()).thenAccept(response -> {
            // Throwing here hands the failure to exceptionally, so a bad status, an empty list or
            // malformed JSON all end in the same logged warning.
            if (response.statusCode() != 200) throw new IllegalStateException("HTTP " + response.statusCode());
            JsonArray versions = JsonParser.parseString(response.body()).getAsJsonArray();
            if (versions.isEmpty()) throw new IllegalStateException("no versions found");
            // Only the first element is used, as the newest; this relies on the order of the API's
            // list.
            JsonObject newest = versions.get(0).getAsJsonObject();
            JsonElement notes = newest.get("changelog");
            changelog = notes == null || notes.isJsonNull() ? "" : notes.getAsString();
            latest = newest.get("version_number").getAsString();
            if (!latest.equals(running)) {
                plugin.getLogger().info("A new version is available: " + latest + " (running " + running + ")");
            }
        }).exceptionally(e -> {
            // Exceptions thrown inside thenAccept arrive wrapped in a CompletionException;
            // unwrapping logs the real cause, such as the HTTP 404 thrown above.
            Throwable cause = e instanceof CompletionException && e.getCause() != null ? e.getCause() : e;
            plugin.getLogger().warning("Update check failed (" + request.uri() + "): " + cause);
            return null;
        }).whenComplete((ignored, e) -> http.shutdown());
    }

    /** {@code {base}/v2/project/{id}/version?loaders=[..]&game_versions=[..]}, arrays as URL-encoded JSON. */
    static URI versionsUri(String base, String projectId, List<String> loaders, List<String> gameVersions) {
        Gson gson = new Gson();
        // Loaders [paper] become the JSON text ["paper"] and then %5B%22paper%22%5D in the query.
        return URI.create(base + "/v2/project/" + projectId + "/version"
                + "?loaders=" + URLEncoder.encode(gson.toJson(loaders), StandardCharsets.UTF_8)
                + "&game_versions=" + URLEncoder.encode(gson.toJson(gameVersions), StandardCharsets.UTF_8));
    }

    /** Changelog of the newest version, "" when none is known. */
    public String getChangelog() {
        return changelog;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // The field is read once into a local, so the null test and the comparison see the same
        // value.
        String newest = latest;
        String running = plugin.getDescription().getVersion();
        if (newest != null && !newest.equals(running) && player.hasPermission("sms.admin.menu")) {
            plugin.msg().send(player, "update.available", "version", newest, "current", running);
        }
    }
}
