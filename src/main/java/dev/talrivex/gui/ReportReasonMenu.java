/*
 * Builds a 54-slot menu for picking a reason to report one player, with the target's head in slot
 * 4, a custom-reason book in slot 22 and a back arrow in slot 49. The constructor stores the
 * target before it creates, draws and opens the menu, because draw() reads it. Clicking the book
 * stores the target's name under the viewer's UUID and adds that UUID to the plugin's prompt set,
 * then closes the menu and prompts the viewer.
 */
package dev.talrivex.gui;

import dev.talrivex.TalriVexPlugin;
import dev.talrivex.util.Items;
import dev.talrivex.util.Msg;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

public final class ReportReasonMenu extends BaseMenu {

    private static final int CUSTOM = 22;
    private static final int BACK = 49;

    private final Player target;

    public ReportReasonMenu(TalriVexPlugin plugin, Player viewer, Player target) {
        super(plugin, viewer);
        this.target = target;
        // The title takes the target's name as its "target" placeholder.
        create(54, plugin.msg().comp("gui.report-reason-title", "target", target.getName()));
        draw();
        open();
    }

    private void draw() {
        fillRing();
        Msg msg = plugin.msg();

        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) head.getItemMeta();
        meta.setOwningPlayer(target);
        List<Component> headLore = new ArrayList<>();
        headLore.addAll(msg.compList("gui.report-reason-lore", "target", target.getName()));
        Items.displayName(meta, msg.comp("gui.report-reason-name", "target", target.getName()));
        Items.lore(meta, headLore);
        head.setItemMeta(meta);
        set(4, head);

        set(CUSTOM, Items.icon(Material.WRITABLE_BOOK,
                msg.comp("gui.report-custom"), msg.compList("gui.report-custom-lore")));
        set(BACK, Items.icon(Material.ARROW, msg.comp("gui.back-report"), null));
    }

    @Override
    public void click(int slot, ClickType type) {
        Msg msg = plugin.msg();
        // The back check returns first, and any slot other than BACK or CUSTOM does nothing.
        if (slot == BACK) { new ReportMenu(plugin, viewer); return; }
        if (slot == CUSTOM) {
            // The target name is stored before the viewer joins the prompt set, so the set never
            // holds this viewer without a stored target.
            plugin.setReportPromptTarget(viewer.getUniqueId(), target.getName());
            plugin.reportReasonPrompts().add(viewer.getUniqueId());
            close();
            msg.send(viewer, "report.custom-prompt");
        }
    }

}
