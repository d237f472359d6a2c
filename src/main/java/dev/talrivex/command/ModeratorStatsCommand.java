/*
 * Opens a staff statistics menu for a named player. Before doing so it checks the sender's
 * permission, that the sender is a player, that a name argument was given, and that the all-time
 * statistics hold any entry for that player's UUID. Tab completion suggests online player names
 * for the first argument.
 */
package dev.talrivex.command;

import dev.talrivex.TalriVexPlugin;
import dev.talrivex.data.StatsManager;
import dev.talrivex.gui.ModeratorStatsMenu;
import dev.talrivex.gui.StatsMenu;
import dev.talrivex.util.Msg;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Shows a staff member's activity statistics in a menu.
 *
 * <p>Requires {@code sms.stats}; the player name argument is mandatory.
 */
public final class ModeratorStatsCommand implements CommandExecutor, TabCompleter {

    private final TalriVexPlugin plugin;

    public ModeratorStatsCommand(TalriVexPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        Msg msg = plugin.msg();
        if (!sender.hasPermission("sms.stats")) {
            msg.send(sender, "common.no-permission");
            return true;
        }

        // Console senders reach the player-only message only after passing the permission check.
        if (sender instanceof Player player) {
            if (args.length < 1) {
                msg.send(sender, "stats.usage");
                return true;
            }
            OfflinePlayer target = Bukkit.getOfflinePlayer(args[0]);
            if (target == null) {
                msg.send(sender, "common.not-found", "player", args[0]);
                return true;
            }
            // Statistics are keyed by UUID, so the name argument is resolved to a UUID here.
            UUID uuid = target.getUniqueId();
            // Check if player has any data
            var summary = plugin.stats().compute(StatsManager.ALL_TIME);
            // The whole all-time summary is computed on each call. A UUID with no entry falls back
            // to an empty map, so an absent player and a player with zero data both get the
            // no-data message.
            if (summary.perPlayer.getOrDefault(uuid, Map.of()).isEmpty()) {
                msg.send(sender, "stats.no-data", "player", args[0]);
                return true;
            }
            // The menu is given the all-time period, which matches the data check just above.
            new ModeratorStatsMenu(plugin, player, uuid, StatsMenu.PERIOD_ALL);
            return true;
        }
        msg.send(sender, "common.player-only");
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Only the first argument is completed. Both the name and the typed text are lowercased,
        // so "al" matches "Alex".
        if (args.length == 1) {
            return Bukkit.getOnlinePlayers().stream()
                    .map(Player::getName)
                    .filter(n -> n.toLowerCase().startsWith(args[0].toLowerCase()))
                    .collect(Collectors.toList());
        }
        return List.of();
    }
}
