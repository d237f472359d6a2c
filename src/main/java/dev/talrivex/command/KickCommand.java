/*
 * Kicks an online player named exactly. With sms.kick it builds the reason from the remaining
 * arguments or the configured default, disconnects the target with the kick-screen text and
 * confirms to the sender. It then records a KICK in the stats and, for a player sender, plays the
 * success feedback.
 */
package dev.talrivex.command;

import dev.talrivex.TalriVexPlugin;
import dev.talrivex.util.Msg;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/** {@code /kick <player> [reason...]} — kicks an online player. */
public final class KickCommand implements CommandExecutor, TabCompleter {

    private final TalriVexPlugin plugin;

    public KickCommand(TalriVexPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        Msg msg = plugin.msg();
        if (!sender.hasPermission("sms.kick")) {
            msg.send(sender, "common.no-permission");
            return true;
        }
        if (args.length < 1) {
            msg.send(sender, "punish.usage-kick");
            return true;
        }
        Player target = Bukkit.getPlayerExact(args[0]);
        if (target == null) {
            msg.send(sender, "common.not-found", "player", args[0]);
            return true;
        }
        // /kick Bob spam in chat gives the reason "spam in chat", while /kick Bob alone uses
        // punish.default-reason.
        String reason = args.length >= 2
                ? String.join(" ", Arrays.copyOfRange(args, 1, args.length))
                : msg.raw("punish.default-reason");
        // The name is taken before the kick, while the target is still online, and used in the
        // confirmation afterwards.
        String name = target.getName();
        msg.kick(target, msg.comp("punish.kick-screen", "reason", reason));
        msg.send(sender, "punish.kick-success", "player", name, "reason", reason);
        // Console kicks are recorded with a null UUID.
        plugin.stats().record("KICK", sender instanceof Player p ? p.getUniqueId() : null);
        if (sender instanceof Player p) msg.success(p);
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        return ReportCommand.tabCompleteNames(sender, args);
    }
}
