/*
 * Lets a player choose another online player to report. The constructor snapshots all online
 * players except the viewer and draws their heads into the inner grid of a 54-slot menu. A click
 * on a head opens ReportReasonMenu for that player, and slot 49 closes the menu. The snapshot is
 * taken once, so players who join afterwards are not listed until the menu is opened again.
 */
package dev.talrivex.gui;

import dev.talrivex.TalriVexPlugin;
import dev.talrivex.util.Items;
import dev.talrivex.util.Msg;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

public final class ReportMenu extends BaseMenu {

    /**
     * The list's order fixes which slot each player occupies, in both draw and click.
     */
    private final List<Player> targets = new ArrayList<>();

    public ReportMenu(TalriVexPlugin plugin, Player viewer) {
        super(plugin, viewer);
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (!p.getUniqueId().equals(viewer.getUniqueId())) targets.add(p);
        }
        create(54, plugin.msg().comp("gui.report-select-title"));
        draw();
        open();
    }

    private void draw() {
        fillRing();
        Msg msg = plugin.msg();
        set(4, Items.icon(Material.ENDER_EYE, msg.comp("gui.report-select-name"), msg.compList("gui.report-select-lore")));
        if (targets.isEmpty()) set(22, Items.icon(Material.BARRIER, msg.comp("gui.report-empty"), null));
        int idx = 0;
        for (int row = 1; row <= 4; row++) {
            for (int col = 1; col <= 7; col++) {
                // Rows 1–4 and columns 1–7 give slots 10 through 43, for example row 2 col 1 → 19.
                // That holds at most 28 heads, and further players are not shown.
                int slot = row * 9 + col;
                // The break leaves only the column loop. Each later row then breaks at once, so no
                // more heads are placed.
                if (idx >= targets.size()) break;
                set(slot, head(targets.get(idx++)));
            }
        }
        set(49, Items.icon(Material.BARRIER, msg.comp("gui.close"), null));
    }

    private ItemStack head(Player target) {
        Msg msg = plugin.msg();
        ItemStack item = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) item.getItemMeta();
        meta.setOwningPlayer(target);
        Items.displayName(meta, msg.comp("gui.report-target", "target", target.getName()));
        Items.lore(meta, msg.compList("gui.report-target-lore", "target", target.getName()));
        item.setItemMeta(meta);
        return item;
    }

    @Override
    public void click(int slot, ClickType type) {
        if (slot == 49) { close(); return; }
        int idx = 0;
        // This walks the same grid in the same order as draw, so idx matches the head drawn in
        // that slot. For example, slot 19 is reached after the seven row-1 slots, giving index 7.
        for (int row = 1; row <= 4; row++) {
            for (int col = 1; col <= 7; col++) {
                int free = row * 9 + col;
                if (slot == free && idx < targets.size()) { new ReportReasonMenu(plugin, viewer, targets.get(idx)); return; }
                idx++;
            }
        }
    }
}
