/*
 * Opens the pending-reports menu at page 1 for a player. The player needs sms.reports.view or
 * helper access for "reports"; console senders and players without access only get a message back.
 */
package dev.talrivex.command;

import dev.talrivex.TalriVexPlugin;
import dev.talrivex.gui.ReportsMenu;
import dev.talrivex.util.Access;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/** {@code /reports} — opens the pending-reports menu on page 1. */
public final class ReportsCommand implements CommandExecutor {

    private final TalriVexPlugin plugin;

    public ReportsCommand(TalriVexPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            plugin.msg().send(sender, "common.player-only");
            return true;
        }
        // Either the permission node or the helper access lets a player in; only lacking both is
        // refused.
        if (!player.hasPermission("sms.reports.view") && !Access.canUse(plugin, player, "reports")) {
            plugin.msg().send(player, "common.no-permission");
            return true;
        }
        new ReportsMenu(plugin, player, 1);
        return true;
    }
}
