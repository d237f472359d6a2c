/*
 * Lets a player file a report, and holds tab-completion helpers that other commands share.
 * onCommand routes by argument count. With no arguments it opens ReportMenu, with one it opens
 * ReportReasonMenu for an online target, and with more it joins the rest into a reason for
 * submitReport. submitReport refuses report-muted players and those still on cooldown. Otherwise
 * it stores the report, confirms it, and, if enabled, broadcasts it to staff with alerts.
 */
package dev.talrivex.command;

import dev.talrivex.TalriVexPlugin;
import dev.talrivex.data.Punishment;
import dev.talrivex.data.Report;
import dev.talrivex.gui.ReportMenu;
import dev.talrivex.gui.ReportReasonMenu;
import dev.talrivex.util.Msg;
import dev.talrivex.util.TimeUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * {@code /report} — with no args opens the GUI flow; with
 * {@code /report <player> <reason...>} files a report directly.
 */
public final class ReportCommand implements CommandExecutor, TabCompleter {

    /**
     * Static, so every instance shares it. It maps a reporter's UUID to the time in milliseconds
     * of their last accepted report, and entries are overwritten rather than removed here.
     */
    private static final Map<UUID, Long> COOLDOWN = new ConcurrentHashMap<>();

    private final TalriVexPlugin plugin;

    public ReportCommand(TalriVexPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The player check runs before the permission check, so console always gets the
        // player-only message.
        if (!(sender instanceof Player player)) {
            plugin.msg().send(sender, "common.player-only");
            return true;
        }
        Msg msg = plugin.msg();
        if (!player.hasPermission("sms.report")) {
            msg.send(player, "common.no-permission");
            return true;
        }
        if (args.length == 0) {
            new ReportMenu(plugin, player);
            return true;
        }
        // The target must be online under this exact name, even on the menu route.
        Player target = Bukkit.getPlayerExact(args[0]);
        if (target == null) {
            msg.send(player, "common.not-found", "player", args[0]);
            return true;
        }
        // A self-report is refused before any menu opens.
        if (target.equals(player)) {
            msg.send(player, "report.self");
            return true;
        }
        if (args.length == 1) {
            new ReportReasonMenu(plugin, player, target);
            return true;
        }
        String reason = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
        submitReport(player, target, reason);
        return true;
    }

    /** Validate, store and broadcast a report. */
    public void submitReport(Player reporter, Player target, String reason) {
        Msg msg = plugin.msg();
        // The report-mute is looked up by the reporter's name, not by UUID.
        Punishment reportMute = plugin.punishments().getActive(Punishment.Type.MUTE_REPORT, reporter.getName());
        if (reportMute != null) {
            msg.send(reporter, "report.muted",
                    "time", TimeUtil.describe(reportMute.remaining(), msg));
            return;
        }
        // The configured value is in seconds. A value of zero or below disables the cooldown
        // check.
        long cooldownMs = plugin.cfg().reportCooldown() * 1000L;
        Long last = COOLDOWN.get(reporter.getUniqueId());
        long now = System.currentTimeMillis();
        // Example: with a 60 s cooldown and the last report 15,500 ms ago, 44,500 ms remain, and
        // 44,500 / 1000 + 1 = 45 seconds is shown.
        if (last != null && cooldownMs > 0 && now - last < cooldownMs) {
            msg.send(reporter, "report.cooldown",
                    "seconds", String.valueOf((cooldownMs - (now - last)) / 1000 + 1));
            return;
        }
        // The timestamp is stored only after both checks pass, so a rejected attempt does not
        // restart the cooldown.
        COOLDOWN.put(reporter.getUniqueId(), now);

        // A null server name falls back to the localized unknown-server text.
        String server = plugin.serverNames().get(reporter);

        Report report = plugin.reports().create(reporter.getName(), target.getName(), reason,
                server != null ? server : msg.raw("common.unknown-server"));
        msg.send(reporter, "report.success", "id", String.valueOf(report.id));

        if (plugin.cfg().broadcastReports()) {
            msg.staff(msg.comp("report.broadcast",
                    "id", String.valueOf(report.id), "reporter", report.reporter,
                    "target", report.target, "server", report.server, "reason", report.reason));
            // Alert sound and action bar for other online staff with sms.reports.notify.
            for (Player staff : Bukkit.getOnlinePlayers()) {
                // The reporter is skipped even if they hold the notify permission, so they get no
                // alert for their own report.
                if (staff.getUniqueId().equals(reporter.getUniqueId())) continue;
                if (!staff.hasPermission("sms.reports.notify")) continue;
                msg.alert(staff);
                msg.sendActionBar(staff, msg.comp("report.alert", "id", String.valueOf(report.id)));
            }
        }
        msg.success(reporter);
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias,
                                      String[] args) {
        return tabCompleteNames(sender, args);
    }

    /** Shared online-player tab completion used by several commands. */
    public static List<String> tabCompleteNames(CommandSender sender, String[] args) {
        // Only the first argument is completed, with a case-insensitive prefix match on online
        // names.
        if (args.length == 1) {
            return Bukkit.getOnlinePlayers().stream()
                    .map(Player::getName)
                    .filter(n -> n.toLowerCase().startsWith(args[0].toLowerCase()))
                    .collect(Collectors.toList());
        }
        return List.of();
    }

    /** Tab completion for duration arguments. */
    public static List<String> tabCompleteDurations(String current) {
        // The options are already lowercase, so lowercasing the typed text suffices. Typing "1"
        // gives 1h, 12h and 1d, and an empty string gives all eight.
        List<String> options = List.of("30m", "1h", "6h", "12h", "1d", "7d", "30d", "permanent");
        return options.stream().filter(o -> o.startsWith(current.toLowerCase())).toList();
    }
}
