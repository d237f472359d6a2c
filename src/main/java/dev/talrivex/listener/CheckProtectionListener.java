/*
 * Blocks commands for players under a check. It runs at the lowest priority, ahead of other
 * handlers. For a checked player it takes the label from the command line and cancels anything but
 * checkchat, sending the blocked message and error feedback.
 */
package dev.talrivex.listener;

import dev.talrivex.TalriVexPlugin;

import java.util.Locale;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

/** Keeps the accused inside a check: every command but /checkchat is refused. */
public final class CheckProtectionListener implements Listener {

    private final TalriVexPlugin plugin;

    public CheckProtectionListener(TalriVexPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onCommand(PlayerCommandPreprocessEvent event) {
        if (!plugin.checks().isChecked(event.getPlayer().getUniqueId())) return;
        // The leading slash is cut, the label is the text up to the first space, and it is
        // lowercased with the root locale: "/CheckChat hi" gives "checkchat".
        String label = event.getMessage().substring(1).split(" ", 2)[0].toLowerCase(Locale.ROOT);
        if (label.equals("checkchat")) return;
        event.setCancelled(true);
        plugin.msg().send(event.getPlayer(), "check.command-blocked");
        plugin.msg().error(event.getPlayer());
    }
}
