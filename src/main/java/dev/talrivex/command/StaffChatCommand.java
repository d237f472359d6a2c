/*
 * Implements staff chat. With no arguments, a player toggles their UUID in the plugin's
 * staffChatToggled set. With arguments, the joined text is formatted and sent to everyone holding
 * sms.staffchat. The label in the format is rebuilt from the current theme on every message, so a
 * theme change shows on the next one.
 */
package dev.talrivex.command;

import dev.talrivex.TalriVexPlugin;
import dev.talrivex.theme.Themes;
import dev.talrivex.util.Msg;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public final class StaffChatCommand implements CommandExecutor, TabCompleter {

    private static final String PERM = "sms.staffchat";
    private final TalriVexPlugin plugin;

    public StaffChatCommand(TalriVexPlugin plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        final Msg msg = this.plugin.msg();
        if (!sender.hasPermission(PERM)) {
            msg.send(sender, "common.no-permission");
            return true;
        }
        if (args.length == 0) {
            if (sender instanceof Player player) {
                // Set.add returns false when the UUID is already present, so this one call both
                // turns the toggle on and detects an existing toggle, which is then removed.
                final boolean added = this.plugin.staffChatToggled().add(player.getUniqueId());
                if (!added) {
                    this.plugin.staffChatToggled().remove(player.getUniqueId());
                    msg.send(player, "staffchat.off");
                } else {
                    msg.send(player, "staffchat.on");
                }
                return true;
            }
            // Senders that are not players, such as the console, have nothing to toggle and get
            // the usage text instead.
            msg.send(sender, "staffchat.usage");
            return true;
        }

        // All arguments are rejoined with single spaces to rebuild the message text.
        final String message = String.join(" ", args);
        final Component line = msg.comp("staffchat.format",
                "label", label(), "player", sender.getName(), "message", message);
        msg.staffTo(line, PERM);
        return true;
    }

    private String label() {
        final Themes.Theme t = Themes.resolve(this.plugin.cfg().getTheme(), this.plugin.cfg());
        // Wraps the localized label in MiniMessage gradient and bold tags built from the resolved
        // theme's two colours.
        return "<gradient:" + t.c1() + ":" + t.c2() + "><bold>" + this.plugin.msg().raw("staffchat.label")
                + "</bold></gradient>";
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // An empty list rather than null keeps Bukkit from suggesting player names for the message
        // words.
        return List.of();
    }
}
