/*
 * Holds the plugin's settings in memory, reading them from config.yml in the data folder and
 * writing them back. The constructor only sets the file path, so load must run before the getters
 * reflect the file. load first copies out the shipped default file if none exists, then fills each
 * field, with a default for any missing key. Every setter changes its field and at once calls
 * save, which rewrites the whole file from the current fields. Getters guard against null, and
 * some replace empty values with built-in defaults.
 */
package dev.talrivex.config;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public final class PluginConfig {

    private final JavaPlugin plugin;
    private final File file;

    /**
     * These initial values are in force until load runs, and load falls back to matching defaults
     * for missing keys.
     */
    private String tag = "SpaceHub";
    private String language = "ru";
    private String theme = "blue";
    private boolean broadcastReports = true;
    private int reportCooldown = 60;
    private List<String> reportReasons = List.of();
    private boolean sounds = true;

    private String serverOverride = "";

    private String checkLocationRaw = "";

    /**
     * Seven days in milliseconds: 7 × 24 × 60 × 60 × 1000 = 604,800,000, computed as a long
     * because of the L suffix.
     */
    private long checkQuitBanMillis = 7L * 24 * 60 * 60 * 1000;
    private String checkQuitBanReason = "";
    private String appealLink = "";

    private String themeCustomC1 = "#3B82F6";
    private String themeCustomC2 = "#8B5CF6";

    private boolean updateChecker = true;
    private String updateCheckerProjectId = "pVN99zwf";
    private List<String> updateCheckerLoaders = List.of("paper");
    private List<String> updateCheckerGameVersions = List.of("1.21.1");

    private boolean statsEnabled = true;

    private List<String> promotionChain = new ArrayList<>();
    /**
     * Keyed by group name in lower case: load and setPromotionCommands lowercase the keys, and
     * getPromotionCommands lowercases its argument, so lookups ignore case.
     */
    private Map<String, List<String>> promotionCommands = new HashMap<>();

    private List<String> helperCommands = List.of("mute", "history", "reportmute", "spectate", "reports");

    private boolean autoModEnabled = true;
    private List<String> autoModWords = List.of();
    private String autoModNotifyMessage = "";

    private String promotionCustomMessage = "";

    public PluginConfig(JavaPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "config.yml");
    }

    public void load() {
        // saveResource copies config.yml from the plugin jar only when the file is missing; the
        // false flag keeps it from overwriting an existing file.
        if (!this.file.exists()) {
            this.plugin.saveResource("config.yml", false);
        }
        final YamlConfiguration yml = YamlConfiguration.loadConfiguration(this.file);
        this.tag = yml.getString("tag", "SpaceHub");
        // Language and theme are lowercased, so "RU" and "ru" are stored identically.
        this.language = yml.getString("language", "ru").toLowerCase();
        this.theme = yml.getString("theme", "blue").toLowerCase();
        this.broadcastReports = yml.getBoolean("broadcast-reports", true);
        // Negative cooldowns are clamped to zero; for example, -5 becomes 0.
        this.reportCooldown = Math.max(0, yml.getInt("report-cooldown-seconds", 60));
        // An empty list is kept as is here; getReportReasons substitutes its built-in reasons when
        // the value is read.
        this.reportReasons = yml.getStringList("report-reasons");
        if (this.reportReasons == null) {
            this.reportReasons = List.of();
        }
        this.sounds = yml.getBoolean("sounds", true);
        this.serverOverride = yml.getString("server-name-override", "");
        this.checkLocationRaw = yml.getString("check-location", "");
        this.checkQuitBanMillis = yml.getLong("check-quit-ban-millis", 7L * 24 * 60 * 60 * 1000);
        this.checkQuitBanReason = yml.getString("check-quit-ban-reason", "");
        this.appealLink = yml.getString("appeal-link", "");
        this.themeCustomC1 = yml.getString("theme-custom-c1", "#3B82F6");
        this.themeCustomC2 = yml.getString("theme-custom-c2", "#8B5CF6");
        this.updateChecker = yml.getBoolean("update-checker", true);
        this.updateCheckerProjectId = yml.getString("update-checker-project-id", "pVN99zwf");
        this.updateCheckerLoaders = yml.getStringList("update-checker-loaders");
        // Empty loader and game-version lists fall back to their defaults at load time, unlike
        // report reasons.
        if (this.updateCheckerLoaders.isEmpty()) {
            this.updateCheckerLoaders = List.of("paper");
        }
        this.updateCheckerGameVersions = yml.getStringList("update-checker-game-versions");
        if (this.updateCheckerGameVersions.isEmpty()) {
            this.updateCheckerGameVersions = List.of("1.21.1");
        }
        this.statsEnabled = yml.getBoolean("stats-enabled", true);
        this.promotionChain = yml.getStringList("promotion-chain");
        if (this.promotionChain == null) {
            this.promotionChain = new ArrayList<>();
        }
        // Cleared before refilling, so a reload drops groups removed from the file.
        this.promotionCommands.clear();
        final ConfigurationSection pcSec = yml.getConfigurationSection("promotion-commands");
        if (pcSec != null) {
            for (final String group : pcSec.getKeys(false)) {
                this.promotionCommands.put(group.toLowerCase(), pcSec.getStringList(group));
            }
        }
        // Both null and empty fall back to the default helper command list.
        this.helperCommands = yml.getStringList("helper-commands");
        if (this.helperCommands == null || this.helperCommands.isEmpty()) {
            this.helperCommands = List.of("mute", "history", "reportmute", "spectate", "reports");
        }
        this.autoModEnabled = yml.getBoolean("auto-moderation.enabled", true);
        final List<String> words = yml.getStringList("auto-moderation.words");
        this.autoModWords = words == null ? List.of() : words;
        this.autoModNotifyMessage = yml.getString("auto-moderation.notify-message", "");
        this.promotionCustomMessage = yml.getString("promotion-custom-message", "");
    }

    public void save() {
        // A fresh YamlConfiguration is filled from the fields and saved over the file. Any keys or
        // comments in config.yml that are not written here are lost on the first save.
        final YamlConfiguration yml = new YamlConfiguration();
        yml.set("tag", this.tag);
        yml.set("language", this.language);
        yml.set("theme", this.theme);
        yml.set("broadcast-reports", this.broadcastReports);
        yml.set("report-cooldown-seconds", this.reportCooldown);
        yml.set("report-reasons", this.reportReasons);
        yml.set("sounds", this.sounds);
        yml.set("server-name-override", this.serverOverride);
        yml.set("check-location", this.checkLocationRaw);
        yml.set("check-quit-ban-millis", this.checkQuitBanMillis);
        yml.set("check-quit-ban-reason", this.checkQuitBanReason);
        yml.set("appeal-link", this.appealLink);
        yml.set("theme-custom-c1", this.themeCustomC1);
        yml.set("theme-custom-c2", this.themeCustomC2);
        yml.set("update-checker", this.updateChecker);
        yml.set("update-checker-project-id", this.updateCheckerProjectId);
        yml.set("update-checker-loaders", this.updateCheckerLoaders);
        yml.set("update-checker-game-versions", this.updateCheckerGameVersions);
        yml.set("stats-enabled", this.statsEnabled);
        yml.set("promotion-chain", this.promotionChain);
        // createSection makes the section even when no promotion groups exist, so the key is
        // always written, possibly empty.
        final ConfigurationSection pcSec = yml.createSection("promotion-commands");
        for (final Map.Entry<String, List<String>> e : this.promotionCommands.entrySet()) {
            pcSec.set(e.getKey(), e.getValue());
        }
        yml.set("helper-commands", this.helperCommands);
        yml.set("auto-moderation.enabled", this.autoModEnabled);
        yml.set("auto-moderation.words", this.autoModWords);
        yml.set("auto-moderation.notify-message", this.autoModNotifyMessage);
        yml.set("promotion-custom-message", this.promotionCustomMessage);
        // A failed write is only logged: the calling setter still returns normally, and the
        // in-memory value stays changed.
        try {
            yml.save(this.file);
        } catch (final IOException e) {
            this.plugin.getLogger().warning("Could not save config.yml: " + e.getMessage());
        }
    }

    /**
     * Место проверки, сохранённое как "world;x;y;z;yaw;pitch", или null.
     */
    public Location checkLocation() {
        // Example: "world;10.5;64.0;-3.25" yields x 10.5, y 64.0 and z -3.25, with yaw and pitch 0
        // because only four parts are present.
        final String raw = this.checkLocationRaw;
        if (raw == null || raw.isBlank()) {
            return null;
        }
        final String[] p = raw.split(";");
        // Fewer than four parts, an unloaded or unknown world, or a non-numeric part each give
        // null instead of an exception.
        if (p.length < 4) {
            return null;
        }
        final World world = Bukkit.getWorld(p[0]);
        if (world == null) {
            return null;
        }
        try {
            final double x = Double.parseDouble(p[1]);
            final double y = Double.parseDouble(p[2]);
            final double z = Double.parseDouble(p[3]);
            final float yaw = p.length > 4 ? Float.parseFloat(p[4]) : 0f;
            final float pitch = p.length > 5 ? Float.parseFloat(p[5]) : 0f;
            return new Location(world, x, y, z, yaw, pitch);
        } catch (final NumberFormatException e) {
            return null;
        }
    }

    /**
     * Coordinates, yaw and pitch are rounded to two decimals and saved at once; the world name is
     * stored unchanged, since checkLocation resolves it with Bukkit.getWorld.
     */
    public void setCheckLocation(final Location loc) {
        this.checkLocationRaw = loc.getWorld().getName() + ";"
                + round(loc.getX()) + ";" + round(loc.getY()) + ";" + round(loc.getZ()) + ";"
                + round(loc.getYaw()) + ";" + round(loc.getPitch());
        save();
    }

    /**
     * Rounds to two places through a scale of 100: 10.456 becomes 1045.6, then 1046, then 10.46.
     * Whole numbers print with ".0", as in "64.0", which Double.parseDouble reads back.
     */
    private static String round(final double v) {
        return String.valueOf(Math.round(v * 100.0) / 100.0);
    }

    public String getTag() { return this.tag; }
    /**
     * Each setter writes the whole file through save, so several changes in a row rewrite
     * config.yml once per call.
     */
    public void setTag(final String tag) { this.tag = tag; save(); }
    public String getLanguage() { return this.language; }
    public void setLanguage(final String language) { this.language = language; save(); }
    public String getTheme() { return this.theme; }
    public void setTheme(final String theme) { this.theme = theme; save(); }
    public boolean broadcastReports() { return this.broadcastReports; }
    public void setBroadcastReports(final boolean b) { this.broadcastReports = b; save(); }
    public boolean sounds() { return this.sounds; }
    public void setSounds(final boolean b) { this.sounds = b; save(); }
    public int reportCooldown() { return this.reportCooldown; }
    /**
     * Falls back to four built-in reasons whenever the configured list is null or empty; a
     * non-empty list is returned as is.
     */
    public List<String> getReportReasons() {
        return this.reportReasons == null || this.reportReasons.isEmpty()
                ? List.of("Читы", "Оскорбления", "Реклама", "Спам")
                : this.reportReasons;
    }
    /** Переопределение имени сервера; никогда не null. */
    public String serverOverride() { return this.serverOverride == null ? "" : this.serverOverride; }
    /** Длительность бана за выход во время проверки, мс. */
    public long getCheckQuitBanMillis() { return this.checkQuitBanMillis; }
    /**
     * The value is stored as given, with no clamp like the one load applies to the report
     * cooldown.
     */
    public void setCheckQuitBanMillis(final long millis) { this.checkQuitBanMillis = millis; save(); }
    /** Причина бана за выход во время проверки; никогда не null. */
    public String getCheckQuitBanReason() { return this.checkQuitBanReason == null ? "" : this.checkQuitBanReason; }
    /**
     * Null becomes the empty string and other values are trimmed; setAppealLink does the same,
     * while the auto-moderation and promotion message setters keep surrounding spaces.
     */
    public void setCheckQuitBanReason(final String reason) { this.checkQuitBanReason = reason == null ? "" : reason.trim(); save(); }
    /** Ссылка для обжалования; никогда не null. */
    public String appealLink() { return this.appealLink == null ? "" : this.appealLink; }
    public void setAppealLink(final String link) { this.appealLink = link == null ? "" : link.trim(); save(); }

    public String getThemeCustomC1() { return this.themeCustomC1; }
    public String getThemeCustomC2() { return this.themeCustomC2; }
    /**
     * Both colours are assigned before the single save, so one call never writes a new colour
     * beside an old one.
     */
    public void setThemeCustomColors(final String c1, final String c2) { this.themeCustomC1 = c1; this.themeCustomC2 = c2; save(); }

    public boolean updateChecker() { return this.updateChecker; }
    public String getUpdateCheckerProjectId() { return this.updateCheckerProjectId; }
    /**
     * Null falls back to the same defaults that load uses for an empty list.
     */
    public List<String> getUpdateCheckerLoaders() { return this.updateCheckerLoaders == null ? List.of("paper") : this.updateCheckerLoaders; }
    public List<String> getUpdateCheckerGameVersions() { return this.updateCheckerGameVersions == null ? List.of("1.21.1") : this.updateCheckerGameVersions; }

    public boolean statsEnabled() { return this.statsEnabled; }

    public List<String> getPromotionChain() { return this.promotionChain == null ? List.of() : this.promotionChain; }
    /**
     * The list is copied into a new ArrayList, so later changes to the caller's list do not reach
     * the config.
     */
    public void setPromotionChain(final List<String> chain) { this.promotionChain = new ArrayList<>(chain); save(); }
    /**
     * The group is lowercased to match the stored keys; an unknown group gives an empty list, and
     * a null group throws NullPointerException.
     */
    public List<String> getPromotionCommands(final String group) {
        return this.promotionCommands.getOrDefault(group.toLowerCase(), List.of());
    }
    public void setPromotionCommands(final String group, final List<String> commands) {
        this.promotionCommands.put(group.toLowerCase(), new ArrayList<>(commands));
        save();
    }
    /** Все группы, для которых заданы команды повышения (ключи в нижнем регистре). */
    public Set<String> getPromotionGroups() { return this.promotionCommands.keySet(); }

    /**
     * Null yields an empty list here, whereas load itself replaces null or empty with the default
     * helper commands.
     */
    public List<String> getHelperCommands() { return this.helperCommands == null ? List.of() : this.helperCommands; }

    public boolean autoModEnabled() { return this.autoModEnabled; }
    public void setAutoModEnabled(final boolean enabled) { this.autoModEnabled = enabled; save(); }
    public List<String> getAutoModWords() { return this.autoModWords == null ? List.of() : this.autoModWords; }
    /**
     * Null clears the word list; any other list is copied.
     */
    public void setAutoModWords(final List<String> words) { this.autoModWords = words == null ? List.of() : new ArrayList<>(words); save(); }
    public String getAutoModNotifyMessage() { return this.autoModNotifyMessage == null ? "" : this.autoModNotifyMessage; }
    /**
     * Null becomes empty text; other messages are stored untrimmed.
     */
    public void setAutoModNotifyMessage(final String message) { this.autoModNotifyMessage = message == null ? "" : message; save(); }

    public String getPromotionCustomMessage() { return this.promotionCustomMessage == null ? "" : this.promotionCustomMessage; }
    public void setPromotionCustomMessage(final String message) { this.promotionCustomMessage = message == null ? "" : message; save(); }
}
