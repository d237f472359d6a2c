/*
 * Main Bukkit plugin class that wires the rest of the program together. onEnable loads the
 * configuration first, then builds each manager, registers the update checker if enabled,
 * registers four event listeners and binds each command name to its executor. onDisable saves the
 * four managers that keep data on disk. The class also holds session-only sets of player UUIDs.
 * Other classes reach the managers and these live sets through the accessors at the end.
 */
package dev.talrivex;

import dev.talrivex.check.CheckManager;
import dev.talrivex.command.AdminCommand;
import dev.talrivex.command.CheckChatCommand;
import dev.talrivex.command.CheckCommand;
import dev.talrivex.command.HistoryCommand;
import dev.talrivex.command.KickCommand;
import dev.talrivex.command.ModeratorStatsCommand;
import dev.talrivex.command.PromotionCommand;
import dev.talrivex.command.PunishCommand;
import dev.talrivex.command.ReportCommand;
import dev.talrivex.command.ReportsCommand;
import dev.talrivex.command.SpectateCommand;
import dev.talrivex.command.StaffChatCommand;
import dev.talrivex.command.UnPunishCommand;
import dev.talrivex.config.PluginConfig;
import dev.talrivex.data.PromotionManager;
import dev.talrivex.data.Punishment;
import dev.talrivex.data.PunishmentManager;
import dev.talrivex.data.ReportManager;
import dev.talrivex.data.ServerNames;
import dev.talrivex.data.SpectateManager;
import dev.talrivex.data.StatsManager;
import dev.talrivex.gui.GuiListener;
import dev.talrivex.listener.ChatListener;
import dev.talrivex.listener.CheckProtectionListener;
import dev.talrivex.listener.ConnectionListener;
import dev.talrivex.util.Msg;
import dev.talrivex.util.UpdateChecker;

import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.command.CommandExecutor;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Entry point. Owns all managers and registers the listeners and commands.
 */
public final class TalriVexPlugin extends JavaPlugin {

    /**
     * Each field is assigned only in onEnable and stays null until it runs. This is why onDisable
     * checks each manager before saving it.
     */
    private PluginConfig cfg;
    private Msg msg;
    private PunishmentManager punishments;
    private ReportManager reports;
    private ServerNames serverNames;
    private SpectateManager spectate;
    private CheckManager checks;
    private StatsManager stats;
    private UpdateChecker updateChecker;
    private PromotionManager promotions;
    // Session-only volatile sets (not persisted)
    private final Set<UUID> tagPrompts = ConcurrentHashMap.newKeySet();
    private final Set<UUID> banQuitPrompts = ConcurrentHashMap.newKeySet();
    // Players whose next chat message is the auto-ban-on-quit reason.
    private final Set<UUID> banQuitReasonPrompts = ConcurrentHashMap.newKeySet();
    private final Set<UUID> appealPrompts = ConcurrentHashMap.newKeySet();
    // Players whose next chat message is the theme input.
    private final Set<UUID> themePrompts = ConcurrentHashMap.newKeySet();
    // Players with staff chat toggled on.
    private final Set<UUID> staffChatToggled = ConcurrentHashMap.newKeySet();
    // Promotion wizard prompts.
    private final Set<UUID> promotionRolePrompts = ConcurrentHashMap.newKeySet();
    // Players whose next chat message is the command for the role
    // stored for them in promotionCmdPromptRole.
    private final Set<UUID> promotionCmdPrompts = ConcurrentHashMap.newKeySet();
    // Players whose next chat message is the promotion message for the
    // role stored in promotionCmdPromptRole.
    private final Set<UUID> promotionMessagePrompts = ConcurrentHashMap.newKeySet();
    /** The role each player in promotionCmdPrompts adds a command to. */
    private final Map<UUID, String> promotionCmdPromptRole = new ConcurrentHashMap<>();
    // Players whose next chat message is a report reason; each one's
    // reported player is kept in reportPromptTarget.
    private final Set<UUID> reportReasonPrompts = ConcurrentHashMap.newKeySet();
    /** Like promotionCmdPromptRole, the target of each player in reportReasonPrompts. */
    private final Map<UUID, String> reportPromptTarget = new ConcurrentHashMap<>();
    // Auto-mod free-text prompts (filter word and message).
    private final Set<UUID> autoModWordPrompts = ConcurrentHashMap.newKeySet();
    private final Set<UUID> autoModMessagePrompts = ConcurrentHashMap.newKeySet();
    /**
     * Kept as a field so that reportCommand() returns the same instance that is bound to "report".
     */
    private ReportCommand reportCommand;

    /**
     * cfg is loaded before anything else because the next log line and the update-checker decision
     * read it.
     */
    @Override public void onEnable() {
        cfg = new PluginConfig(this);
        cfg.load();
        getLogger().info(">>> SMS onEnable start (update-checker=" + cfg.updateChecker() + ", project=" + cfg.getUpdateCheckerProjectId() + ")");

        msg = new Msg(this);
        // Punishments, reports, stats and promotions each load persisted data right after they are
        // built, and onDisable saves the same four. SpectateManager and CheckManager get no load
        // or save here, so their state lasts only for the session.
        punishments = new PunishmentManager(this); punishments.load();
        reports = new ReportManager(this); reports.load();
        serverNames = new ServerNames(this); serverNames.register();
        spectate = new SpectateManager(this);
        checks = new CheckManager(this);
        stats = new StatsManager(this); stats.load();
        promotions = new PromotionManager(this); promotions.load();

        // The checker is built even when disabled, so updateChecker() does not return null after a
        // successful enable. It only listens for events and checks when the config allows it.
        updateChecker = new UpdateChecker(this);
        if (cfg.updateChecker()) {
            getServer().getPluginManager().registerEvents(updateChecker, this);
            updateChecker.checkAsync();
        } else {
            getLogger().info("Update checker is disabled (update-checker: false in config.yml).");
        }

        getServer().getPluginManager().registerEvents(new ChatListener(this), this);
        getServer().getPluginManager().registerEvents(new ConnectionListener(this), this);
        getServer().getPluginManager().registerEvents(new CheckProtectionListener(this), this);
        getServer().getPluginManager().registerEvents(new GuiListener(this), this);

        // Each reg call throws if the name is missing from plugin.yml. The exception leaves
        // onEnable, and any command after it is never bound.
        reportCommand = new ReportCommand(this);
        reg("report", reportCommand);
        reg("reports", new ReportsCommand(this));
        // One executor class serves several commands, told apart by the punishment type passed in.
        // For example, "ban" and "mute" both use PunishCommand.
        reg("mute", new PunishCommand(this, Punishment.Type.MUTE));
        reg("ban", new PunishCommand(this, Punishment.Type.BAN));
        reg("reportmute", new PunishCommand(this, Punishment.Type.MUTE_REPORT));
        reg("unmute", new UnPunishCommand(this, Punishment.Type.MUTE));
        reg("unban", new UnPunishCommand(this, Punishment.Type.BAN));
        reg("unreportmute", new UnPunishCommand(this, Punishment.Type.MUTE_REPORT));
        reg("kick", new KickCommand(this));
        reg("check", new CheckCommand(this));
        reg("checkchat", new CheckChatCommand(this));
        reg("spectate", new SpectateCommand(this));
        reg("staffchat", new StaffChatCommand(this));
        reg("history", new HistoryCommand(this));
        reg("adminmenu", new AdminCommand(this));
        reg("promotion", new PromotionCommand(this));
        reg("moderatorstats", new ModeratorStatsCommand(this));

        getLogger().info(getDescription().getName() + " " + getDescription().getVersion()
                + " enabled · tag: " + cfg.getTag() + " · lang: " + cfg.getLanguage()
                + " · theme: " + cfg.getTheme());
    }

    /**
     * The null checks cover a failed enable. If, say, building ReportManager threw, punishments is
     * saved while the other three are skipped.
     */
    @Override public void onDisable() {
        if (punishments != null) punishments.save();
        if (reports != null) reports.save();
        if (stats != null) stats.save();
        if (promotions != null) promotions.save();
    }

    /**
     * Objects.requireNonNull turns a missing plugin.yml entry into an exception whose message
     * names the command, instead of a later null dereference.
     */
    private void reg(String command, CommandExecutor exec) {
        PluginCommand c = Objects.requireNonNull(getCommand(command), "command not in plugin.yml: " + command);
        c.setExecutor(exec);
        // The tab completer is set only when the executor also implements TabCompleter. Otherwise
        // the server's default completion applies.
        if (exec instanceof TabCompleter t) c.setTabCompleter(t);
    }

    /** Reload config and language files. */
    public void reloadAll() {
        // Refreshes Bukkit's stored config.yml from disk before cfg and the language messages are
        // reloaded. Managers and the prompt sets are not touched, so punishments, reports and open
        // prompts are kept.
        reloadConfig();
        cfg.load();
        msg.reload();
    }

    public PluginConfig cfg() { return cfg; }
    public Msg msg() { return msg; }
    public PunishmentManager punishments() { return punishments; }
    public ReportManager reports() { return reports; }
    public ServerNames serverNames() { return serverNames; }
    public SpectateManager spectate() { return spectate; }
    public CheckManager checks() { return checks; }
    public StatsManager stats() { return stats; }
    public PromotionManager promotions() { return promotions; }
    public UpdateChecker updateChecker() { return updateChecker; }
    /**
     * These return the live concurrent sets, not copies. Callers add and remove UUIDs directly to
     * mark whose next chat message answers a prompt.
     */
    public Set<UUID> tagPrompts() { return tagPrompts; }
    public Set<UUID> banQuitPrompts() { return banQuitPrompts; }
    public Set<UUID> banQuitReasonPrompts() { return banQuitReasonPrompts; }
    public Set<UUID> appealPrompts() { return appealPrompts; }
    public Set<UUID> themePrompts() { return themePrompts; }
    public Set<UUID> staffChatToggled() { return staffChatToggled; }
    public Set<UUID> promotionRolePrompts() { return promotionRolePrompts; }
    public Set<UUID> promotionCmdPrompts() { return promotionCmdPrompts; }
    public Set<UUID> promotionMessagePrompts() { return promotionMessagePrompts; }
    /**
     * Returns null when no role has been stored for the player.
     */
    public String promotionCmdPromptRole(UUID player) { return promotionCmdPromptRole.get(player); }
    /**
     * put replaces any role stored earlier for the same player, so only the latest choice counts.
     */
    public void setPromotionCmdPromptRole(UUID player, String role) { promotionCmdPromptRole.put(player, role); }
    /**
     * Returns null if called before onEnable has created the command.
     */
    public ReportCommand reportCommand() { return reportCommand; }
    public Set<UUID> reportReasonPrompts() { return reportReasonPrompts; }
    /**
     * Returns null when no target has been stored for the player.
     */
    public String reportPromptTarget(UUID player) { return reportPromptTarget.get(player); }
    /**
     * Like setPromotionCmdPromptRole, this overwrites any earlier target for the same player.
     */
    public void setReportPromptTarget(UUID player, String target) { reportPromptTarget.put(player, target); }
    /**
     * The same live-set access applies to the auto-mod word and message prompts.
     */
    public Set<UUID> autoModWordPrompts() { return autoModWordPrompts; }
    public Set<UUID> autoModMessagePrompts() { return autoModMessagePrompts; }
}
