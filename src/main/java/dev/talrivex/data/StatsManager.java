package dev.talrivex.data;

import dev.talrivex.TalriVexPlugin;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/** Persists every moderation action and provides period-scoped aggregates. */
public final class StatsManager {

    /** Sentinel {@code since} meaning "all recorded history". */
    public static final long ALL_TIME = Long.MIN_VALUE;

    /** One moderation action with a millisecond timestamp. */
    public record StatEntry(UUID actor, String action, long time) {}

    /** Aggregates over a time window (or all time when scoped by {@link #ALL_TIME}). */
    public static final class PeriodStats {
        /**
         * Counted per entry in the window; for ALL_TIME the legacy total is added on top.
         */
        public int totalActions;
        /**
         * Action name to count; LinkedHashMap keeps first-seen order, with log actions before
         * legacy-only ones.
         */
        public final Map<String, Integer> global = new LinkedHashMap<>();
        public final Map<UUID, Map<String, Integer>> perPlayer = new LinkedHashMap<>();
        public final long since;
        private PeriodStats(long since) { this.since = since; }
    }

    private final TalriVexPlugin plugin;
    private final File file;
    private final List<StatEntry> entries = new ArrayList<>();

    /** Aggregates imported from the pre-timestamp stats.yml format (all-time). */
    private int legacyTotal = 0;
    private final Map<String, Integer> legacyGlobal = new HashMap<>();
    private final Map<UUID, Map<String, Integer>> legacyPlayer = new HashMap<>();

    public StatsManager(TalriVexPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "stats.yml");
    }

    /** Load the event log; imports a legacy aggregate-format file as all-time data. */
    public synchronized void load() {
        // Reset everything first so a repeated load replaces the earlier state instead of adding
        // to it.
        entries.clear();
        legacyTotal = 0;
        legacyGlobal.clear();
        legacyPlayer.clear();
        // With no file the manager starts empty and nothing is written.
        if (!file.exists()) return;
        YamlConfiguration yml = YamlConfiguration.loadConfiguration(file);
        // An absent "entries" key, as in an old aggregate-format file, yields an empty list.
        List<Map<?, ?>> raw = yml.getMapList("entries");
        if (!raw.isEmpty()) {
            for (Map<?, ?> m : raw) {
                // A malformed entry, such as a bad UUID or a non-numeric time, is dropped on its
                // own; the rest of the log still loads.
                try {
                    String uuidStr = String.valueOf(m.get("actor"));
                    // save() writes a missing actor as the text "null", so that text maps back to
                    // a null actor here.
                    UUID uuid = (uuidStr == null || uuidStr.isBlank() || "null".equals(uuidStr)) ? null : UUID.fromString(uuidStr);
                    entries.add(new StatEntry(uuid, String.valueOf(m.get("action")), Long.parseLong(String.valueOf(m.get("time")))));
                } catch (Exception ignored) {}
            }
        }
        // Legacy format: preserve old aggregates as all-time totals and rewrite in the new format;
        // save() keeps them beside the event log, the total as "legacy-total".
        legacyTotal = yml.getInt("legacy-total", yml.getInt("total", 0));
        ConfigurationSection global = yml.getConfigurationSection("global");
        if (global != null) for (String key : global.getKeys(false)) legacyGlobal.put(key, global.getInt(key));
        ConfigurationSection players = yml.getConfigurationSection("players");
        if (players != null) {
            for (String uuidStr : players.getKeys(false)) {
                // A player key that is not a valid UUID is skipped; other players still import.
                try {
                    UUID uuid = UUID.fromString(uuidStr);
                    ConfigurationSection sec = players.getConfigurationSection(uuidStr);
                    if (sec == null) continue;
                    Map<String, Integer> stats = new HashMap<>();
                    for (String action : sec.getKeys(false)) stats.put(action, sec.getInt(action));
                    legacyPlayer.put(uuid, stats);
                } catch (IllegalArgumentException ignored) {}
            }
        }
        // A legacy file whose total is 0 or missing is left as it is on disk, as is an event-log file.
        if (legacyTotal > 0 && yml.get("entries") == null) save();
    }

    public synchronized void save() {
        YamlConfiguration yml = new YamlConfiguration();
        List<Map<String, Object>> out = new ArrayList<>();
        for (StatEntry e : entries) {
            Map<String, Object> m = new HashMap<>();
            // Written as "null" so that load() reads it back as a null actor.
            m.put("actor", e.actor() == null ? "null" : e.actor().toString());
            m.put("action", e.action());
            // Epoch milliseconds, the same scale compute() compares against since.
            m.put("time", e.time());
            out.add(m);
        }
        yml.set("entries", out);
        yml.set("legacy-total", legacyTotal);
        legacyGlobal.forEach((action, n) -> yml.set("global." + action, n));
        legacyPlayer.forEach((uuid, stats) -> stats.forEach((action, n) -> yml.set("players." + uuid + "." + action, n)));
        try {
            yml.save(file);
        } catch (IOException ex) {
            // A failed write is only logged; entries stay in memory and the next save rewrites
            // them all.
            plugin.getLogger().warning("Could not save stats.yml: " + ex.getMessage());
        }
    }

    /** Record one staff action and immediately persist. */
    public synchronized void record(String action, UUID playerUuid) {
        // Every call rewrites the whole file, so each record costs more as the log grows.
        entries.add(new StatEntry(playerUuid, action, System.currentTimeMillis()));
        save();
    }

    /** Epoch-millis cutoff that is {@code days} days ago. */
    public static long sinceDays(int days) {
        // Example: days = 7 gives now minus 604,800,000 ms. The long literal keeps the product in
        // long; int arithmetic would overflow past 24 days.
        return System.currentTimeMillis() - days * 86400000L;
    }

    /** Aggregate the actions recorded at or after {@code since}. */
    public synchronized PeriodStats compute(long since) {
        PeriodStats stats = new PeriodStats(since);
        for (StatEntry e : entries) {
            // Entries older than since are skipped; no timestamp is below ALL_TIME
            // (Long.MIN_VALUE), so all-time counts every entry.
            if (e.time() < since) continue;
            stats.totalActions++;
            stats.global.merge(e.action(), 1, Integer::sum);
            // An action with no actor counts toward the total and the global counts but toward no
            // player.
            if (e.actor() != null) {
                stats.perPlayer.computeIfAbsent(e.actor(), k -> new LinkedHashMap<>()).merge(e.action(), 1, Integer::sum);
            }
        }
        // Legacy aggregates have no timestamps, so they are merged only into all-time results,
        // never into a bounded window.
        if (since == ALL_TIME) {
            stats.totalActions += legacyTotal;
            for (Map.Entry<String, Integer> e : legacyGlobal.entrySet()) {
                stats.global.merge(e.getKey(), e.getValue(), Integer::sum);
            }
            for (Map.Entry<UUID, Map<String, Integer>> e : legacyPlayer.entrySet()) {
                Map<String, Integer> target = stats.perPlayer.computeIfAbsent(e.getKey(), k -> new LinkedHashMap<>());
                for (Map.Entry<String, Integer> inner : e.getValue().entrySet()) {
                    target.merge(inner.getKey(), inner.getValue(), Integer::sum);
                }
            }
        }
        return stats;
    }

    /** All-time aggregates. */
    public int getTotalActions() { return compute(ALL_TIME).totalActions; }

    /**
     * Each all-time getter rebuilds the aggregates from the whole log on every call.
     */
    public Map<String, Integer> getGlobalStats() { return compute(ALL_TIME).global; }

    public Map<UUID, Map<String, Integer>> getPlayerStats(UUID uuid) { return compute(ALL_TIME).perPlayer; }
}
