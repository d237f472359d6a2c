/*
 * Keeps player reports in memory and writes the whole store to reports.yml after each change. load
 * must run first: it replaces the list and restores the id counter that create hands out. pending
 * lists open reports newest first, while resolve and delete change a report by id and save only
 * when something changed.
 */
package dev.talrivex.data;

import dev.talrivex.TalriVexPlugin;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

public final class ReportManager {

    private final TalriVexPlugin plugin;
    private final File file;

    /**
     * Next id create will hand out; saved as next-id so ids keep rising across restarts, and
     * delete never lowers it, so ids are not reused.
     */
    private int nextId = 1;
    /**
     * Copy-on-write lets get and pending iterate without the lock while synchronized methods add,
     * change or remove reports.
     */
    private final List<Report> reports = new CopyOnWriteArrayList<>();

    public ReportManager(TalriVexPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "reports.yml");
    }

    public void load() {
        reports.clear();
        // Reset before the existence check, so a missing file leaves an empty store that starts at
        // id 1.
        nextId = 1;
        if (!file.exists()) return;
        YamlConfiguration yml = YamlConfiguration.loadConfiguration(file);
        // A zero or negative stored value becomes 1, e.g. -5 gives max(1, -5) = 1.
        nextId = Math.max(1, yml.getInt("next-id", 1));
        ConfigurationSection root = yml.getConfigurationSection("reports");
        if (root == null) return;
        for (String key : root.getKeys(false)) {
            try {
                ConfigurationSection s = root.getConfigurationSection(key);
                if (s == null) continue;
                // Each key under reports is the id; missing fields fall back to "?" for the
                // parties, "-" for reason and server, and load time for created, and a non-numeric
                // key is logged and skipped.
                reports.add(new Report(
                        Integer.parseInt(key),
                        s.getString("reporter", "?"),
                        s.getString("target", "?"),
                        s.getString("reason", "-"),
                        s.getString("server", "-"),
                        s.getLong("created", System.currentTimeMillis()),
                        s.getBoolean("resolved", false),
                        s.getString("resolved-by", "")
                ));
            } catch (NumberFormatException e) {
                plugin.getLogger().warning("Skipping broken report id " + key);
            }
        }
    }

    public synchronized void save() {
        // Built fresh each time, so deleted reports drop out of the file; an IOException is only
        // logged, leaving memory ahead of disk.
        YamlConfiguration yml = new YamlConfiguration();
        yml.set("next-id", nextId);
        for (Report r : reports) {
            String base = "reports." + r.id + ".";
            yml.set(base + "reporter", r.reporter);
            yml.set(base + "target", r.target);
            yml.set(base + "reason", r.reason);
            yml.set(base + "server", r.server);
            yml.set(base + "created", r.created);
            yml.set(base + "resolved", r.resolved);
            // A null resolver is written as an empty string.
            yml.set(base + "resolved-by", r.resolvedBy == null ? "" : r.resolvedBy);
        }
        try {
            yml.save(file);
        } catch (IOException ex) {
            plugin.getLogger().warning("Could not save reports.yml: " + ex.getMessage());
        }
    }

    public synchronized Report create(String reporter, String target, String reason, String server) {
        // Post-increment: with nextId 7 the report gets id 7 and 8 is left for the next call; a
        // null or blank server is stored as "-".
        Report r = new Report(nextId++, reporter, target, reason,
                server == null || server.isBlank() ? "-" : server,
                System.currentTimeMillis(), false, "");
        reports.add(r);
        save();
        return r;
    }

    /**
     * Linear scan by id; returns null when no report matches.
     */
    public Report get(int id) {
        for (Report r : reports) {
            if (r.id == id) return r;
        }
        return null;
    }

    public List<Report> pending() {
        List<Report> out = new ArrayList<>();
        for (Report r : reports) if (!r.resolved) out.add(r);
        // Sorted by creation time descending, so the newest open report comes first.
        out.sort(Comparator.comparingLong((Report r) -> r.created).reversed());
        return out;
    }

    public synchronized boolean resolve(int id, String by) {
        Report r = get(id);
        // Returns false for unknown ids and already resolved reports, so a second resolve keeps
        // the first resolver.
        if (r == null || r.resolved) return false;
        r.resolved = true;
        r.resolvedBy = by == null ? "" : by;
        save();
        return true;
    }

    /** Permanently deletes a report record. */
    public synchronized boolean delete(int id) {
        boolean removed = reports.removeIf(r -> r.id == id);
        if (removed) save();
        return removed;
    }
}
