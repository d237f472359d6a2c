/*
 * Handles the spectate command for players: it checks access, then either leaves spectating when
 * the first argument is an exit word, or looks up an online player by exact name and hands that
 * player's location to the plugin's SpectateManager. Entering and leaving both go through the
 * manager, which tracks whether a player is spectating. A player who is already spectating and
 * names a new target is moved, not refused. Tab completion offers the exit word plus names
 * supplied by ReportCommand.
 */
package dev.talrivex.command;

import dev.talrivex.TalriVexPlugin;
import dev.talrivex.data.SpectateManager;
import dev.talrivex.util.Access;
import dev.talrivex.util.Msg;
import dev.talrivex.util.SchedulerUtil;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * /spectate [ник|off] — режим наблюдения за игроком.
 */
public final class SpectateCommand implements CommandExecutor, TabCompleter {

    private final TalriVexPlugin plugin;

    public SpectateCommand(TalriVexPlugin plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof final Player player)) {
            this.plugin.msg().send(sender, "common.player-only");
            return true;
        }
        final Msg msg = this.plugin.msg();
        // Either the sms.spectate permission or a pass from Access.canUse for the "spectate" key
        // is enough; the player is refused only when both fail.
        if (!player.hasPermission("sms.spectate") && !Access.canUse(this.plugin, player, "spectate")) {
            msg.send(player, "common.no-permission");
            return true;
        }
        if (args.length == 0) {
            msg.send(player, "spectate.usage");
            return true;
        }

        // Exit words are matched case-insensitively, so an online player whose name is one of
        // them, such as "Off", is taken as an exit request and cannot be spectated by name.
        if (args[0].equalsIgnoreCase("off")
                || args[0].equalsIgnoreCase("exit")
                || args[0].equalsIgnoreCase("stop")
                || args[0].equalsIgnoreCase("выход")) {
            final SpectateManager spectate = this.plugin.spectate();
            if (!spectate.isActive(player)) {
                msg.send(player, "spectate.not-active");
                return true;
            }
            spectate.exit(player);
            msg.send(player, "spectate.exited");
            msg.sound(player, Sound.ENTITY_ENDERMAN_TELEPORT);
            return true;
        }

        // Only a full name resolves, and only for an online player; partial names give the
        // not-found reply with the typed text.
        final Player target = Bukkit.getPlayerExact(args[0]);
        if (target == null) {
            msg.send(player, "common.not-found", "player", args[0]);
            return true;
        }
        if (target.equals(player)) {
            msg.send(player, "common.yourself");
            return true;
        }

        // Read before the task is scheduled, so the reply reflects the state when the command ran:
        // "spectate.moved" if the player was already spectating, "spectate.entered" if not.
        final boolean already = this.plugin.spectate().isActive(player);
        // The target's location is read inside the task given to SchedulerUtil.runNow with the
        // target as its context; enter and the reply run in that same task.
        SchedulerUtil.runNow(this.plugin, target, () -> {
            final Location loc = target.getLocation();
            this.plugin.spectate().enter(player, loc);
            msg.send(player, already ? "spectate.moved" : "spectate.entered", "player", target.getName());
        });
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length != 1) {
            return List.of();
        }
        final List<String> out = new ArrayList<>();
        // Of the exit words only "off" is suggested; the typed prefix is lowercased first, so "OF"
        // matches, and an empty argument matches too.
        for (final String s : List.of("off")) {
            if (s.startsWith(args[0].toLowerCase())) {
                out.add(s);
            }
        }
        out.addAll(ReportCommand.tabCompleteNames(sender, args));
        return out;
    }
}
