/*
 * Shows the check settings and lets an admin change them. The check location is taken directly
 * from where the admin stands. Quit-ban duration, quit-ban reason and appeal link are each entered
 * through a chat prompt after the menu closes. The info head in slot 4 sums up all four values
 * using the same formatting helpers as the individual buttons. Setting the location rebuilds the
 * menu, and the back button returns to AdminMenu.
 */
package dev.talrivex.gui;

import dev.talrivex.TalriVexPlugin;
import dev.talrivex.theme.Themes;
import dev.talrivex.util.Items;
import dev.talrivex.util.Msg;
import dev.talrivex.util.TimeUtil;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;

/** Check settings: destination, quit-ban duration and reason, and the appeal link. */
public final class CheckMenu extends BaseMenu {

    public CheckMenu(TalriVexPlugin plugin, Player viewer) {
        super(plugin, viewer);
        create(54, plugin.msg().comp("gui.check-title"));
        draw();
        open();
    }

    /** The configured menu tag in the active theme's two-color gradient. */
    private String tagGradient() {
        Themes.Theme t = Themes.resolve(plugin.cfg().getTheme(), plugin.cfg());
        return "<gradient:" + t.c1() + ":" + t.c2() + "><bold>" + plugin.cfg().getTag() + "</bold></gradient>";
    }

    /** Displays the ban-quit duration, or a "disabled" note when it is set to 0. */
    private String banQuitText() {
        Msg msg = plugin.msg();
        long qb = plugin.cfg().getCheckQuitBanMillis();
        return qb == 0L ? "<red>" + msg.raw("common.disabled") + "</red>"
                : "<white>" + TimeUtil.describe(qb, msg) + "</white>";
    }

    /** Displays the ban-quit reason, or a neutral "not set" note when it is empty. */
    private String banReasonText() {
        String reason = plugin.cfg().getCheckQuitBanReason();
        // Only an empty string counts as unset, so a reason made only of spaces is shown as set.
        return reason.isEmpty() ? "<dark_gray>" + plugin.msg().raw("common.not-set") + "</dark_gray>"
                : "<white>" + reason + "</white>";
    }

    private void draw() {
        fillRing();
        Msg msg = plugin.msg();
        Location cp = plugin.cfg().checkLocation();
        // A set location shows as world name and block coordinates. For example, a point at x
        // 10.7, y 64, z -3.2 in "world" becomes "world 10, 64, -4", since block coordinates round
        // down.
        String locText = cp == null
                ? msg.raw("common.not-set")
                : "<white>" + cp.getWorld().getName() + " " + cp.getBlockX() + ", " + cp.getBlockY()
                        + ", " + cp.getBlockZ() + "</white>";
        // The appeal link counts as unset when it is blank, not only when it is empty.
        String appealText = plugin.cfg().appealLink().isBlank()
                ? msg.raw("common.not-set")
                : "<aqua>" + plugin.cfg().appealLink() + "</aqua>";
        set(4, Items.icon(Material.COMPASS, msg.comp("gui.check-info-name", "tag", tagGradient()),
                msg.compList("gui.check-info-lore", "location", locText,
                        "banquit", banQuitText(), "banreason", banReasonText(), "appeal", appealText)));

        set(20, Items.icon(Material.ENDER_PEARL, msg.comp("gui.check-loc"),
                msg.compList("gui.check-loc-lore", "location", locText)));
        set(22, Items.icon(Material.IRON_BARS, msg.comp("gui.check-banquit"),
                msg.compList("gui.check-banquit-lore", "value", banQuitText())));
        set(23, Items.icon(Material.PAPER, msg.comp("gui.check-banquit-reason"),
                msg.compList("gui.check-banquit-reason-lore", "value", banReasonText())));
        set(24, Items.icon(Material.WRITABLE_BOOK, msg.comp("gui.check-appeal"),
                msg.compList("gui.check-appeal-lore", "link", appealText)));

        set(49, Items.icon(Material.ARROW, msg.comp("gui.back-admin"), null));
    }

    @Override
    public void click(int slot, ClickType type) {
        Msg msg = plugin.msg();
        switch (slot) {
            case 20 -> {
                // Stores the admin's current position as the check location, then rebuilds the
                // menu so the summary and the button show it.
                plugin.cfg().setCheckLocation(viewer.getLocation());
                msg.send(viewer, "admin.checkloc-done");
                new CheckMenu(plugin, viewer);
            }
            case 22 -> {
                // Each prompt button registers the viewer in its own prompt collection, closes the
                // menu and echoes the current value in the prompt message.
                plugin.banQuitPrompts().add(viewer.getUniqueId());
                close();
                msg.send(viewer, "admin.banquit-prompt", "value", banQuitText());
            }
            case 23 -> {
                plugin.banQuitReasonPrompts().add(viewer.getUniqueId());
                close();
                msg.send(viewer, "admin.banquit-reason-prompt", "value", banReasonText());
            }
            case 24 -> {
                plugin.appealPrompts().add(viewer.getUniqueId());
                close();
                String current = plugin.cfg().appealLink();
                // Formats the link the same way appealText does in draw().
                String shown = current.isBlank() ? msg.raw("common.not-set") : "<aqua>" + current + "</aqua>";
                msg.send(viewer, "admin.appeal-prompt", "value", shown);
            }
            case 49 -> new AdminMenu(plugin, viewer);
            default -> {}
        }
    }
}
