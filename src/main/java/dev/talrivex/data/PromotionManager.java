package dev.talrivex.data;

import dev.talrivex.TalriVexPlugin;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Persists promotion records in {@code promotions.yml}:
 * <ul>
 *   <li>previousPrimary/previousGroups — the rank a player held before a promotion,
 *       so it can be handed back later.</li>
 *   <li>pending — a stored group and command list per player; survives restarts
 *       until it is polled.</li>
 * </ul>
 */
public final class PromotionManager {

    /**
     * One player's stored group and command list. savePending stores its own copy of the command
     * list.
     */
    public record PendingPromo(String group, List<String> commands) { }

    private final TalriVexPlugin plugin;
    private final File file;

    private final Map<UUID, String> previousPrimary = new HashMap<>();
    private final Map<UUID, List<String>> previousGroups = new HashMap<>();
    private final Map<UUID, PendingPromo> pending = new HashMap<>();

    public PromotionManager(TalriVexPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "promotions.yml");
    }

    /** Loads promotions.yml into memory. */
    public void load() {
        // All three maps are cleared before reading, so a reload drops records that are no longer
        // in the file. A missing file leaves everything empty.
        previousPrimary.clear();
        previousGroups.clear();
        pending.clear();
        if (!file.exists()) return;
        YamlConfiguration yml = YamlConfiguration.loadConfiguration(file);

        ConfigurationSection prev = yml.getConfigurationSection("previous");
        if (prev != null) {
            for (String uuidStr : prev.getKeys(false)) {
                try {
                    // A key that is not a UUID throws IllegalArgumentException. The catch below
                    // skips only that entry.
                    UUID uuid = UUID.fromString(uuidStr);
                    ConfigurationSection sec = prev.getConfigurationSection(uuidStr);
                    if (sec == null) continue;
                    // A missing primary is stored as "", the same as savePreviousRank does for
                    // null, so hasPreviousRank still reports the record.
                    previousPrimary.put(uuid, sec.getString("primary", ""));
                    previousGroups.put(uuid, sec.getStringList("groups"));
                } catch (IllegalArgumentException ignored) {
                    // skip broken entries
                }
            }
        }

        ConfigurationSection pend = yml.getConfigurationSection("pending");
        if (pend != null) {
            for (String uuidStr : pend.getKeys(false)) {
                try {
                    UUID uuid = UUID.fromString(uuidStr);
                    ConfigurationSection sec = pend.getConfigurationSection(uuidStr);
                    if (sec == null) continue;
                    pending.put(uuid, new PendingPromo(
                            sec.getString("group", ""),
                            sec.getStringList("commands")));
                } catch (IllegalArgumentException ignored) {
                    // skip broken entries
                }
            }
        }
    }

    /** Writes all records to promotions.yml. */
    public synchronized void save() {
        // Each save builds a new document from the maps, so anything removed from memory also
        // disappears from the file. A write failure is only logged, and memory keeps the change.
        YamlConfiguration yml = new YamlConfiguration();
        for (Map.Entry<UUID, String> e : previousPrimary.entrySet()) {
            yml.set("previous." + e.getKey() + ".primary", e.getValue());
        }
        for (Map.Entry<UUID, List<String>> e : previousGroups.entrySet()) {
            yml.set("previous." + e.getKey() + ".groups", e.getValue());
        }
        for (Map.Entry<UUID, PendingPromo> e : pending.entrySet()) {
            yml.set("pending." + e.getKey() + ".group", e.getValue().group());
            yml.set("pending." + e.getKey() + ".commands", e.getValue().commands());
        }
        try {
            yml.save(file);
        } catch (IOException ex) {
            plugin.getLogger().warning("Could not save promotions.yml: " + ex.getMessage());
        }
    }

    // ================================ PREVIOUS RANK =================================

    /** Stores the player's current rank so it can be restored later. */
    public synchronized void savePreviousRank(UUID uuid, String primary, List<String> groups) {
        previousPrimary.put(uuid, primary == null ? "" : primary);
        // The list is copied, so later changes to the caller's list do not alter the stored
        // record. groups must not be null.
        previousGroups.put(uuid, new ArrayList<>(groups));
        save();
    }

    /** True if a previous-rank record exists for this player. */
    public boolean hasPreviousRank(UUID uuid) {
        // Only the primary map is checked. savePreviousRank and load always fill both maps for the
        // same UUID.
        return previousPrimary.containsKey(uuid);
    }

    /** Returns the saved rank and removes the record. */
    public synchronized PreviousRank takePreviousRank(UUID uuid) {
        // With no record, this returns "" and an empty list rather than null.
        PreviousRank rank = new PreviousRank(
                previousPrimary.getOrDefault(uuid, ""),
                previousGroups.getOrDefault(uuid, List.of()));
        previousPrimary.remove(uuid);
        previousGroups.remove(uuid);
        save();
        return rank;
    }

    public record PreviousRank(String primary, List<String> groups) { }

    // =================================== PENDING ====================================

    public boolean hasPending(UUID uuid) {
        return pending.containsKey(uuid);
    }

    /** Persists a pending group and command list for the player. */
    public synchronized void savePending(UUID uuid, String group, List<String> commands) {
        // This replaces any earlier pending record for the player. commands must not be null.
        pending.put(uuid, new PendingPromo(group, new ArrayList<>(commands)));
        save();
    }

    /** Removes and returns the pending record for the player, or null. */
    public synchronized PendingPromo pollPending(UUID uuid) {
        PendingPromo promo = pending.get(uuid);
        // The file is written only when a record was actually removed. Polling a player with
        // nothing pending does no I/O.
        if (promo != null) {
            pending.remove(uuid);
            save();
        }
        return promo;
    }
}
