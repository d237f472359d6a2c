/*
 * Handles the admin command. A first argument of "reload", in any case, needs sms.admin.reload and
 * calls reloadAll, so console senders can use it too. Any other call needs a player with
 * sms.admin.menu and opens an AdminMenu for that player. Every path returns true, so the server
 * never prints the command's usage line.
 */
package dev.talrivex.command;

import dev.talrivex.TalriVexPlugin;
import dev.talrivex.gui.AdminMenu;
import dev.talrivex.util.Msg;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/** {@code /adminmenu [reload]} — opens the admin menu, or reloads config and messages. */
public final class AdminCommand implements CommandExecutor {

    private final TalriVexPlugin plugin;

    public AdminCommand(TalriVexPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        Msg msg = plugin.msg();
        // Reload works from the console too.
        if (args.length > 0 && args[0].equalsIgnoreCase("reload")) {
            if (!sender.hasPermission("sms.admin.reload")) {
                msg.send(sender, "common.no-permission");
                return true;
            }
            plugin.reloadAll();
            msg.send(sender, "admin.reload-done");
            return true;
        }
        // Past the reload branch only a player can be served, because a menu needs someone to show
        // it to; the console gets the player-only message.
        if (!(sender instanceof Player player)) {
            msg.send(sender, "common.player-only");
            return true;
        }
        if (!player.hasPermission("sms.admin.menu")) {
            msg.send(player, "common.no-permission");
            return true;
        }
        new AdminMenu(plugin, player);
        return true;
    }
}
