/*
 * Relays a /checkchat line within an ongoing check. The arguments are joined with single spaces.
 * If the sender is the accused, the text goes to the check manager as the accused's words; if the
 * sender runs a check, it goes as the moderator's. Anyone else, and a call with no text, only gets
 * a message back.
 */
package dev.talrivex.command;

import dev.talrivex.TalriVexPlugin;

import java.util.UUID;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * {@code /checkchat <message...>} — private chat between the accused and the mod of a check.
 * No permission node, so the accused can always use it.
 */
public final class CheckChatCommand implements CommandExecutor {

    private final TalriVexPlugin plugin;

    public CheckChatCommand(TalriVexPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            plugin.msg().send(sender, "common.player-only");
            return true;
        }
        if (args.length == 0) {
            plugin.msg().send(player, "check.chat-usage");
            return true;
        }
        String text = String.join(" ", args);
        UUID uuid = player.getUniqueId();
        // The accused role is looked up first, so a player found in both roles would speak as the
        // accused.
        var s = plugin.checks().byAccused(uuid);
        if (s != null) {
            plugin.checks().accusedSay(s, text);
        } else if ((s = plugin.checks().byMod(uuid)) != null) {
            plugin.checks().modSay(s, text);
        } else {
            plugin.msg().send(player, "check.not-in-check");
        }
        return true;
    }
}
