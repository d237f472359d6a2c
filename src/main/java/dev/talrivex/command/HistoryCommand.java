/*
 * Prints a player's stored punishments. After the sms.history or helper-access test it fetches the
 * list for the name as typed, then sends a header with the count and one line per entry. Each line
 * fills the type, reason, actor, creation time in the server's zone, length and state into message
 * templates.
 */
package dev.talrivex.command;

import dev.talrivex.TalriVexPlugin;
import dev.talrivex.data.Punishment;
import dev.talrivex.util.Access;
import dev.talrivex.util.Msg;
import dev.talrivex.util.TimeUtil;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

/** {@code /history <player>} — lists a player's stored punishments, newest first. */
public final class HistoryCommand implements CommandExecutor, TabCompleter {

    /**
     * Day.month.year followed by 24-hour time.
     */
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm");

    private final TalriVexPlugin plugin;

    public HistoryCommand(TalriVexPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        Msg msg = plugin.msg();
        if (!sender.hasPermission("sms.history") && !Access.canUse(plugin, sender, "history")) {
            msg.send(sender, "common.no-permission");
            return true;
        }
        if (args.length < 1) {
            msg.send(sender, "history.usage");
            return true;
        }
        String name = args[0];
        List<Punishment> list = plugin.punishments().recent(name);
        if (list.isEmpty()) {
            msg.send(sender, "history.empty", "player", name);
            return true;
        }
        msg.send(sender, "history.header", "player", name, "count", String.valueOf(list.size()));
        for (Punishment p : list) {
            // An entry counts as active only while its flag is set and it has not run out; the
            // flag alone would show an expired ban as active.
            boolean active = p.active && !p.expired();
            // A negative expires marks a permanent punishment and is shown as TimeUtil.PERMANENT.
            // Otherwise the length is expires minus created: created 1 000 and expires 604 801 000
            // give 604 800 000 ms, which is seven days.
            msg.send(sender, "history.entry",
                    "type", msg.raw("stats.type-" + p.type.name()),
                    "reason", p.reason,
                    "actor", p.actor,
                    "date", DATE.format(Instant.ofEpochMilli(p.created).atZone(ZoneId.systemDefault())),
                    "time", TimeUtil.describe(p.expires < 0 ? TimeUtil.PERMANENT : p.expires - p.created, msg),
                    "state", msg.raw(active ? "history.state-active" : "history.state-ended"));
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        return ReportCommand.tabCompleteNames(sender, args);
    }
}
