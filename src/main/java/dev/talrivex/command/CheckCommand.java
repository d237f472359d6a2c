/*
 * Parses /check. "setloc" stores the sender's location as the check spot in the config. "stop"
 * alone ends the check the sender runs, while "stop <player>" ends the check on that online player
 * whoever runs it. Any other first word names the online player to check. Only players may use it.
 * Tab completion offers the keywords that match the typed prefix, followed by ReportCommand's name
 * suggestions.
 */
package dev.talrivex.command;

import dev.talrivex.TalriVexPlugin;
import dev.talrivex.util.Access;
import dev.talrivex.util.Msg;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/** {@code /check <player>} | {@code /check stop [player]} | {@code /check setloc}. */
public final class CheckCommand implements CommandExecutor, TabCompleter {

    private final TalriVexPlugin plugin;

    public CheckCommand(TalriVexPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            plugin.msg().send(sender, "common.player-only");
            return true;
        }
        Msg msg = plugin.msg();
        // setloc has its own node; every other form needs sms.check or helper access.
        boolean setloc = args.length > 0 && args[0].equalsIgnoreCase("setloc");
        // Access is tested before the empty-argument usage reply, so a sender without access never
        // sees the usage. For setloc only sms.check.setloc counts; for every other form either
        // sms.check or helper access for "check" is enough.
        if (setloc ? !player.hasPermission("sms.check.setloc")
                : !player.hasPermission("sms.check") && !Access.canUse(plugin, player, "check")) {
            msg.send(player, "common.no-permission");
            return true;
        }
        if (args.length == 0) {
            msg.send(player, "check.usage");
            return true;
        }
        if (setloc) {
            plugin.cfg().setCheckLocation(player.getLocation());
            msg.send(player, "admin.checkloc-done");
            return true;
        }
        if (args[0].equalsIgnoreCase("stop")) {
            if (args.length == 1) {
                if (plugin.checks().byMod(player.getUniqueId()) == null) msg.send(player, "check.none");
                else plugin.checks().endByMod(player);
                return true;
            }
            Player target = Bukkit.getPlayerExact(args[1]);
            if (target == null) {
                msg.send(player, "common.not-found", "player", args[1]);
                return true;
            }
            // This branch tests only that the target is accused, not who runs the check, so any
            // staff member with access can end another moderator's check.
            if (!plugin.checks().isChecked(target.getUniqueId())) msg.send(player, "check.none");
            else plugin.checks().endByAccused(target.getUniqueId());
            return true;
        }
        Player target = Bukkit.getPlayerExact(args[0]);
        if (target == null) {
            msg.send(player, "common.not-found", "player", args[0]);
            return true;
        }
        if (target.equals(player)) {
            msg.send(player, "common.yourself");
            return true;
        }
        // start() sends its own messages, including refusals.
        plugin.checks().start(player, target);
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length != 1) return List.of();
        List<String> out = new ArrayList<>();
        for (String s : List.of("stop", "setloc")) {
            // Only the typed text is lowercased, so "St" still matches "stop".
            if (s.startsWith(args[0].toLowerCase())) out.add(s);
        }
        out.addAll(ReportCommand.tabCompleteNames(sender, args));
        return out;
    }
}
