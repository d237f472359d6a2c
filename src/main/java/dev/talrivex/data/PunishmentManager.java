package dev.talrivex.data;

import dev.talrivex.TalriVexPlugin;
import dev.talrivex.util.TimeUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Persists player punishments in {@code punishments.yml}. Serves two roles:
 * <ol>
 *   <li><b>Current state:</b> {@link #getActive(Punishment.Type, String)} returns the
 *       currently-active mute/ban record for a player (case-insensitive by name).</li>
 *   <li><b>History:</b> issued punishments are appended to a history list
 *       per player, capped in size and age.</li>
 * </ol>
 * <p>
 * Mutes and bans support both permanent and timed punishments: a timed record
 * has an {@code expires} timestamp; once expired, {@link #getActive} no longer
 * returns it and marks it inactive.
 */
public final class PunishmentManager {

    /** Max stored history records per player (prevents unbounded growth). */
    private static final int MAX_HISTORY_PER_PLAYER = 50;

    /** History older than this, but for still-active records, is dropped on load and on apply: 90 days ≈ 3 months. */
    public static final long RETENTION_MILLIS = 90L * 24 * 60 * 60 * 1000;

    private final TalriVexPlugin plugin;
    private final File file;

    // lowercased-name -> list of punishment events for this player (oldest first)
    private final Map<String, List<Punishment>> history = new HashMap<>();

    public PunishmentManager(TalriVexPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "punishments.yml");
    }

    public void load() {
        history.clear();
        if (!file.exists()) return;
        YamlConfiguration yml = YamlConfiguration.loadConfiguration(file);
        ConfigurationSection root = yml.getConfigurationSection("history");
        if (root == null) return;
        for (String key : root.getKeys(false)) {
            // Each player key holds a list of maps. Every field is read through String.valueOf, so
            // the numbers and booleans written by save parse back.
            List<Map<?, ?>> raw = root.getMapList(key);
            List<Punishment> list = new ArrayList<>(raw.size());
            for (Map<?, ?> m : raw) {
                // A missing or malformed field makes valueOf or parseLong throw. Only that record
                // is skipped.
                try {
                    list.add(new Punishment(
                            Punishment.Type.valueOf(String.valueOf(m.get("type"))),
                            String.valueOf(m.get("name")),
                            String.valueOf(m.get("actor")),
                            String.valueOf(m.get("reason")),
                            Long.parseLong(String.valueOf(m.get("created"))),
                            Long.parseLong(String.valueOf(m.get("expires"))),
                            Boolean.parseBoolean(String.valueOf(m.get("active")))
                    ));
                } catch (Exception e) {
                    plugin.getLogger().warning("Skipping broken punishment record for " + key);
                }
            }
            // Drop records older than RETENTION (does not affect current-state lookups keyed by name).
            pruneExpired(list);
            // Keys are lowercased so lookups match any casing. If two stored keys differ only in
            // case, the later one replaces the earlier.
            if (!list.isEmpty()) history.put(key.toLowerCase(Locale.ROOT), list); // don't create empty history keys
        }
    }

    /** Removes entries older than RETENTION from a single history list. Returns true if anything changed. */
    private static boolean pruneExpired(List<Punishment> list) {
        // The cutoff is now minus 7,776,000,000 ms (90 days). Records go by creation time, but a
        // still-active one, such as a permanent ban, stays.
        long cutoff = System.currentTimeMillis() - RETENTION_MILLIS;
        return list.removeIf(p -> p.created < cutoff && !(p.active && !p.expired()));
    }

    public synchronized void save() {
        YamlConfiguration yml = new YamlConfiguration();
        for (Map.Entry<String, List<Punishment>> e : history.entrySet()) {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Punishment p : e.getValue()) {
                Map<String, Object> m = new HashMap<>();
                m.put("type", p.type.name());
                m.put("name", p.name);
                m.put("actor", p.actor);
                m.put("reason", p.reason);
                m.put("created", p.created);
                m.put("expires", p.expires);
                m.put("active", p.active);
                out.add(m);
            }
            yml.set("history." + e.getKey(), out);
        }
        try {
            yml.save(file);
        } catch (IOException ex) {
            plugin.getLogger().warning("Could not save punishments.yml: " + ex.getMessage());
        }
    }

    // ============================== WRITE ==============================

    /** Adds a new active punishment, deactivating any previous active record of the same type. */
    public synchronized void apply(Punishment.Type type, String name, String actor, String reason, long durationMs) {
        // Only the map key is lowercased. The record keeps the name as given.
        String key = name.toLowerCase(Locale.ROOT);
        long now = System.currentTimeMillis();
        // A negative duration means permanent (-1). A duration of 3,600,000 ms expires one hour
        // from now. A duration of 0 gives expires=now, which expired() already treats as expired.
        long expires = durationMs < 0 ? TimeUtil.PERMANENT : now + durationMs;
        List<Punishment> list = history.computeIfAbsent(key, k -> new ArrayList<>());
        pruneExpired(list); // keep DB tidy: drop records older than retention
        // Deactivate any currently active record of the same type.
        for (Punishment old : list) {
            // Every active record of this type is switched off, expired or not. After apply, the
            // new record is the only active one of its type.
            if (old.active && old.type == type) old.active = false;
        }
        list.add(new Punishment(type, name, actor, reason, now, expires, true));
        // Trim history to cap size.
        while (list.size() > MAX_HISTORY_PER_PLAYER) list.removeFirst();
        save();
    }

    /** Returns the currently-active punishment of the given type, or null. Lazily marks expired records inactive. */
    public synchronized Punishment getActive(Punishment.Type type, String name) {
        String key = name.toLowerCase(Locale.ROOT);
        List<Punishment> list = history.get(key);
        if (list == null || list.isEmpty()) return null;
        Punishment found = null;
        boolean dirty = false;
        // Walk newest -> oldest so the most recent active record wins.
        for (int i = list.size() - 1; i >= 0; i--) {
            Punishment p = list.get(i);
            if (!p.active || p.type != type) continue;
            if (p.expired()) {
                p.active = false;
                dirty = true;
                continue;
            }
            // Only the newest unexpired active record is returned.
            if (found == null) found = p;
        }
        if (dirty) save();
        return found;
    }

    /** Lifts all unexpired active records of the given type. Returns true if any was lifted. */
    public synchronized boolean removeActive(Punishment.Type type, String name) {
        String key = name.toLowerCase(Locale.ROOT);
        List<Punishment> list = history.get(key);
        if (list == null) return false;
        boolean removed = false;
        for (int i = list.size() - 1; i >= 0; i--) {
            Punishment p = list.get(i);
            // Expired records are left for getActive to deactivate. If only expired ones remain,
            // this returns false.
            if (p.active && p.type == type && !p.expired()) {
                p.active = false;
                removed = true;
            }
        }
        if (removed) save();
        return removed;
    }

    // ============================== READ (history) ==============================

    /** @return all stored punishments for a player, most-recent first. */
    public synchronized List<Punishment> recent(String name) {
        List<Punishment> list = history.get(name.toLowerCase(Locale.ROOT));
        if (list == null || list.isEmpty()) return List.of();
        // The result is a copy, so reversing it or modifying it leaves storage untouched. Storage
        // is oldest first, so the reversed copy is newest first.
        List<Punishment> out = new ArrayList<>(list);
        Collections.reverse(out);
        return out;
    }

    /** All non-blank actor names that have issued at least one stored punishment, distinct, in encounter order. */
    public synchronized Set<String> allActors() {
        Set<String> out = new LinkedHashSet<>();
        for (List<Punishment> list : history.values()) {
            for (Punishment p : list) {
                // Names are distinct case-sensitively, so "Mod" and "mod" both appear. Their order
                // follows HashMap iteration.
                if (p.actor != null && !p.actor.isBlank()) out.add(p.actor);
            }
        }
        return out;
    }

    /** All stored punishments issued by a single actor (case-insensitive), most-recent first (across all players). */
    public synchronized List<Punishment> byActor(String actorName) {
        List<Punishment> out = new ArrayList<>();
        if (actorName == null) return out;
        for (List<Punishment> list : history.values()) {
            for (Punishment p : list) {
                if (p.actor != null && p.actor.equalsIgnoreCase(actorName)) out.add(p);
            }
        }
        out.sort((a, b) -> Long.compare(b.created, a.created));
        return out;
    }

    // ============================== HELPERS ==============================

    public boolean isMuted(String name) {
        // These checks go through getActive, so they may write the file when they find expired
        // records.
        return getActive(Punishment.Type.MUTE, name) != null;
    }

    public boolean isBanned(String name) {
        return getActive(Punishment.Type.BAN, name) != null;
    }

    public boolean isReportMuted(String name) {
        return getActive(Punishment.Type.MUTE_REPORT, name) != null;
    }
}
