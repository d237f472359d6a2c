/*
 * Serves three un-punish commands with one class: each instance is bound to a Punishment.Type, and
 * its permission, usage text and result messages are all picked by that type. After the permission
 * and argument checks, the first argument goes as a name to the punishment store's removeActive.
 * Its boolean result selects the success or the none message.
 */
package dev.talrivex.command;

import dev.talrivex.TalriVexPlugin;
import dev.talrivex.data.Punishment;
import dev.talrivex.util.Msg;

import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public final class UnPunishCommand implements CommandExecutor {

    private final TalriVexPlugin plugin;
    private final Punishment.Type type;

    public UnPunishCommand(TalriVexPlugin plugin, Punishment.Type type) {
        this.plugin = plugin;
        this.type = type;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        final Msg msg = this.plugin.msg();
        // A passing check simply leaves the switch and continues below; only a failed check
        // returns early.
        switch (this.type) {
            case MUTE -> {
                if (!sender.hasPermission("sms.unmute")) {
                    return deny(sender);
                }
            }
            case BAN -> {
                if (!sender.hasPermission("sms.unban")) {
                    return deny(sender);
                }
            }
            case MUTE_REPORT -> {
                if (!sender.hasPermission("sms.unreportmute")) {
                    return deny(sender);
                }
            }
        }

        if (args.length < 1) {
            // Switch expressions over the enum must cover every constant, so adding a
            // Punishment.Type will not compile until keys are added here and in doneKey and
            // noneKey.
            msg.send(sender, switch (this.type) {
                case MUTE -> "punish.usage-unmute";
                case BAN -> "punish.usage-unban";
                case MUTE_REPORT -> "punish.usage-unrmute";
            });
            return true;
        }

        // Only the first argument is used and extra words are ignored; the name is passed as
        // typed, with no online-player lookup.
        final String name = args[0];
        final boolean ok = this.plugin.punishments().removeActive(this.type, name);
        if (!ok) {
            // A false result means removeActive found no active punishment of this type for the
            // name.
            msg.send(sender, noneKey(), "player", name);
            return true;
        }
        msg.send(sender, doneKey(), "player", name);
        // The click sound plays only for player senders, and only on success.
        if (sender instanceof Player p) {
            msg.sound(p, Sound.UI_BUTTON_CLICK);
        }
        return true;
    }

    /**
     * Returns true so Bukkit does not also print the command's usage string.
     */
    private boolean deny(CommandSender sender) {
        this.plugin.msg().send(sender, "common.no-permission");
        return true;
    }

    private String doneKey() {
        return switch (this.type) {
            case MUTE -> "punish.unmute-success";
            case BAN -> "punish.unban-success";
            case MUTE_REPORT -> "punish.unrmute-success";
        };
    }

    private String noneKey() {
        return switch (this.type) {
            case MUTE -> "punish.unmute-none";
            case BAN -> "punish.unban-none";
            case MUTE_REPORT -> "punish.unrmute-none";
        };
    }
}
