/*
 * Lists pending reports as player heads, 36 to a page in slots 9–44, with refresh, previous,
 * close, next and page-info buttons on the bottom row. The constructor reads the pending list
 * once, clamps the requested page, then creates, draws and opens the menu. Refresh, paging and
 * resolving all open a new ReportsMenu, which reads the list again. Shift-clicking a head resolves
 * that report. A plain click needs the sms.spectate permission and the target online; it then
 * closes the menu and schedules the viewer's entry into spectate at the target's location.
 */
package dev.talrivex.gui;

import dev.talrivex.TalriVexPlugin;
import dev.talrivex.data.Report;
import dev.talrivex.util.Items;
import dev.talrivex.util.Msg;
import dev.talrivex.util.SchedulerUtil;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

public final class ReportsMenu extends BaseMenu {

    private static final int PAGE_SIZE = 36; // rows 1..4, slots 9..44
    private static final DateTimeFormatter DATE =
            DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm");

    private final List<Report> entries;
    private final int page;

    public ReportsMenu(TalriVexPlugin plugin, Player viewer, int requestedPage) {
        super(plugin, viewer);
        this.entries = plugin.reports().pending();
        int pages = pages();
        // Clamps into 1..pages, e.g. with 80 entries pages is 3, so a request for 5 shows page 3
        // and a request for 0 shows page 1.
        this.page = Math.min(Math.max(1, requestedPage), pages);
        create(54, plugin.msg().comp("gui.reports-title", "page", String.valueOf(page), "pages", String.valueOf(pages)));
        draw();
        open();
    }

    private int pages() {
        // Ceiling division: 80 entries give (80 + 35) / 36 = 3; an empty list still counts as one
        // page, which keeps the clamp range valid.
        return Math.max(1, (entries.size() + PAGE_SIZE - 1) / PAGE_SIZE);
    }

    private void draw() {
        fillRows(0, 5);
        Msg msg = plugin.msg();

        if (entries.isEmpty()) {
            set(22, Items.icon(Material.PAPER, msg.comp("gui.empty"), null));
        } else {
            // Page 2 starts at entry 36, so slots 9..44 show entries 36..71, stopping early at the
            // end of the list.
            int from = (page - 1) * PAGE_SIZE;
            for (int i = 0; i < PAGE_SIZE && from + i < entries.size(); i++) {
                set(9 + i, head(entries.get(from + i)));
            }
        }

        set(45, Items.icon(Material.SUNFLOWER, msg.comp("gui.refresh"), null));
        set(47, Items.icon(Material.ARROW, msg.comp("gui.prev"), null));
        set(49, Items.icon(Material.BARRIER, msg.comp("gui.close"), null));
        set(51, Items.icon(Material.ARROW, msg.comp("gui.next"), null));
        set(53, Items.icon(Material.PAPER,
                msg.comp("gui.page-info", "page", String.valueOf(page), "pages", String.valueOf(pages())), null));
    }

    private ItemStack head(Report r) {
        ItemStack item = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) item.getItemMeta();
        // The head is looked up by the stored target name, not a UUID.
        meta.setOwningPlayer(Bukkit.getOfflinePlayer(r.target));
        Items.displayName(meta, plugin.msg().comp(
                "gui.entry-name", "target", r.target));
        Items.lore(meta, plugin.msg().compList(
                "gui.entry-lore",
                "id", String.valueOf(r.id),
                "reporter", r.reporter,
                "target", r.target,
                "server", r.server,
                "reason", r.reason,
                "time", DATE.format(Instant.ofEpochMilli(r.created).atZone(ZoneId.systemDefault()))));
        item.setItemMeta(meta);
        return item;
    }

    @Override
    public void click(int slot, ClickType type) {
        switch (slot) {
            case 45 -> new ReportsMenu(plugin, viewer, page);
            case 47 -> { if (page > 1) new ReportsMenu(plugin, viewer, page - 1); }
            // The page count comes from the list read when this menu was built.
            case 51 -> { if (page < pages()) new ReportsMenu(plugin, viewer, page + 1); }
            case 49 -> close();
            default -> {
                if (slot < 9 || slot >= 45) return;
                // Reverses the mapping in draw(): slot 20 on page 2 gives 36 + 11 = 47.
                int index = (page - 1) * PAGE_SIZE + (slot - 9);
                // Empty slots after the last entry on the final page are ignored.
                if (index >= entries.size()) return;
                Report r = entries.get(index);
                Msg msg = plugin.msg();

                if (type.isShiftClick()) {
                    // If resolve() reports failure, only a not-found message is sent and the menu
                    // is not reopened.
                    if (plugin.reports().resolve(r.id, viewer.getName())) {
                        msg.send(viewer, "reports.resolved", "id", String.valueOf(r.id));
                        new ReportsMenu(plugin, viewer, page);
                    } else {
                        msg.send(viewer, "reports.view-not-found", "id", String.valueOf(r.id));
                    }
                    return;
                }
                if (!viewer.hasPermission("sms.spectate")) {
                    msg.send(viewer, "common.no-permission");
                    return;
                }
                // Only an online player whose name matches exactly is found, so an offline target
                // ends the click here.
                Player target = Bukkit.getPlayerExact(r.target);
                if (target == null) {
                    msg.send(viewer, "common.not-found", "player", r.target);
                    return;
                }

                close();
                // The location is read inside the task scheduled for the target, when the task
                // runs, not when the click is handled.
                SchedulerUtil.runNow(plugin, target, () -> {
                    Location loc = target.getLocation();
                    plugin.spectate().enter(viewer, loc);
                    msg.send(viewer, "spectate.entered", "player", target.getName());
                });
            }
        }
    }
}
