/*
 * Serves mute, ban and report-mute from one class, with one instance per punishment type. Steps
 * run in a fixed order: permission, usage, duration parsing, the ban limit, and only then the
 * punishment store. A refused command therefore never reaches the store or the statistics. After
 * applying the punishment it records a statistic for the actor, confirms to the sender, and
 * notifies or kicks the target if that player is online.
 */
package dev.talrivex.command;

import dev.talrivex.TalriVexPlugin;
import dev.talrivex.data.Punishment;
import dev.talrivex.util.Access;
import dev.talrivex.util.Msg;
import dev.talrivex.util.TimeUtil;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Shared implementation for {@code /mute}, {@code /ban} and {@code /reportmute}.
 * Each command binds a different {@link Punishment.Type}.
 *
 * Usage: {@code /<action> <player> <duration> [reason...]}
 */
public final class PunishCommand implements CommandExecutor, TabCompleter {

    /** Upper bound (30 days) for bans by senders without {@code sms.ban.permanent}. */
    public static final long MAX_MOD_BAN_MS = 30L * 24 * 60 * 60 * 1000;

    private final TalriVexPlugin plugin;
    /**
     * Fixed at construction. This value chooses the permission rule, the usage key and the
     * messages in each switch below.
     */
    private final Punishment.Type type;

    public PunishCommand(TalriVexPlugin plugin, Punishment.Type type) {
        this.plugin = plugin;
        this.type = type;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label,
                             String[] args) {
        Msg msg = plugin.msg();

        // Mute and report-mute pass with either the node or Access.canUse for the command name. A
        // ban needs the sms.ban node itself.
        switch (type) {
            case MUTE -> {
                if (!sender.hasPermission("sms.mute") && !Access.canUse(plugin, sender, "mute"))
                    return deny(sender);
            }
            case BAN -> {
                if (!sender.hasPermission("sms.ban")) return deny(sender);
            }
            case MUTE_REPORT -> {
                if (!sender.hasPermission("sms.reportmute") && !Access.canUse(plugin, sender, "reportmute"))
                    return deny(sender);
            }
        }

        if (args.length < 2) {
            msg.send(sender, usageKey());
            return true;
        }

        String name = args[0];
        // Only the duration is validated. The name in args[0] is handed on as typed, whether or
        // not such a player is online.
        long duration = TimeUtil.parseDuration(args[1]);
        // INVALID is the parse-failure value. Other negative durations mean permanent, which the
        // ban limit below relies on.
        if (duration == TimeUtil.INVALID) {
            msg.send(sender, "common.invalid-duration");
            return true;
        }

        // Without sms.ban.permanent, permanent or over-long bans are refused.
        if (type == Punishment.Type.BAN && !sender.hasPermission("sms.ban.permanent")) {
            // The limit is 30 × 24 × 60 × 60 × 1000 = 2,592,000,000. A negative duration, which
            // means permanent, counts as too strong, as does anything above the limit.
            boolean tooStrong = duration < 0 || duration > MAX_MOD_BAN_MS;
            if (tooStrong) {
                msg.send(sender, "punish.ban-denied");
                return true;
            }
        }

        // Words from the third argument onward are joined with single spaces. With exactly two
        // arguments the localized default reason is used.
        String reason = args.length >= 3
                ? String.join(" ", Arrays.copyOfRange(args, 2, args.length))
                : msg.raw("punish.default-reason");
        String actor = sender instanceof Player p ? p.getName() : "CONSOLE";

        plugin.punishments().apply(type, name, actor, reason, duration);
        String time = TimeUtil.describe(duration, msg);

        // statistics
        if (sender instanceof Player actorPlayer) {
            // Counts are keyed by the type's enum name, such as "BAN". Console actions are
            // recorded with a null actor.
            plugin.stats().record(type.name(), actorPlayer.getUniqueId());
        } else {
            plugin.stats().record(type.name(), null);
        }

        // Only a player online under this exact name is notified. A ban kicks that player with a
        // screen showing the reason, the time and the appeal line.
        Player online = Bukkit.getPlayerExact(name);
        switch (type) {
            case MUTE -> {
                msg.send(sender, "punish.mute-success", "player", name, "time", time, "reason", reason);
                if (online != null) msg.send(online, "punish.mute-notify", "time", time, "reason", reason);
            }
            case BAN -> {
                msg.send(sender, "punish.ban-success", "player", name, "time", time, "reason", reason);
                if (online != null) {
                    msg.kick(online, msg.comp("punish.ban-screen",
                            "reason", reason, "time", time, "appeal", msg.appealLine()));
                }
            }
            case MUTE_REPORT -> {
                msg.send(sender, "punish.rmute-success", "player", name, "time", time, "reason", reason);
                if (online != null) msg.send(online, "punish.rmute-notify", "time", time, "reason", reason);
            }
        }
        // Only player senders get the success feedback.
        if (sender instanceof Player p) msg.success(p);
        return true;
    }

    private boolean deny(CommandSender sender) {
        plugin.msg().send(sender, "common.no-permission");
        return true;
    }

    private String usageKey() {
        // The switch covers every type, so every instance has a usage key.
        return switch (type) {
            case MUTE -> "punish.usage-mute";
            case BAN -> "punish.usage-ban";
            case MUTE_REPORT -> "punish.usage-rmute";
        };
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias,
                                      String[] args) {
        return complete(sender, args);
    }

    /**
     * Static so that other commands can reuse it: the first argument completes to names and the
     * second to durations.
     */
    public static List<String> complete(CommandSender sender, String[] args) {
        if (args.length == 1) return ReportCommand.tabCompleteNames(sender, args);
        if (args.length == 2) return ReportCommand.tabCompleteDurations(args[1]);
        return List.of();
    }
}
