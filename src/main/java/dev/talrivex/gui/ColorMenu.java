/*
 * Shows a 36-slot chest menu where an admin picks the plugin's color theme. The choices are the
 * presets from Themes.all() with the custom theme appended at the end, each drawn as a dye icon
 * with its name in its own gradient. The constructor builds and opens the inventory. click maps
 * the slot back to a list index through SLOTS, writes the theme id into the config, and opens a
 * fresh ColorMenu so the glow and "selected" lore move to the new choice. Clicking custom while it
 * is already active, or shift-clicking it, closes the menu and registers the viewer for a chat
 * prompt instead.
 */
package dev.talrivex.gui;

import dev.talrivex.TalriVexPlugin;
import dev.talrivex.theme.Themes;
import dev.talrivex.util.Items;
import dev.talrivex.util.Msg;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class ColorMenu extends BaseMenu {

    // Preset themes followed by the custom theme, laid out on 2 rows (10 slots).
    private static final int[] SLOTS = {10,11,12,13,14,  19,20,21,22,23};
    private static final int BACK = 16;

    public ColorMenu(TalriVexPlugin plugin, Player viewer) {
        super(plugin, viewer);
        create(36, plugin.msg().comp("gui.colors-title"));
        draw(); open();
    }

    private void draw() {
        fillRing();
        Msg msg = plugin.msg();
        String current = plugin.cfg().getTheme();
        List<Themes.Theme> list = new ArrayList<>(Themes.all());
        list.add(Themes.resolve("custom", plugin.cfg()));
        // Both bounds apply: themes beyond the ten slots are not drawn. With four presets, custom
        // lands at index 4, which is slot 14.
        for (int i = 0; i < SLOTS.length && i < list.size(); i++) {
            Themes.Theme t = list.get(i);
            String label = msg.raw("themes." + t.id());
            // The comparison ignores case, so the highlight follows the configured id even if its
            // case differs from the theme's own id.
            boolean selected = t.id().equalsIgnoreCase(current);
            ItemStack item = Items.icon(t.dye(),
                    msg.compText("<gradient:" + t.c1() + ":" + t.c2() + "><bold>" + label + "</bold></gradient>"),
                    t.id().equals("custom")
                            ? List.of(msg.comp("gui.color-select"), msg.comp("gui.color-custom-hint"))
                            : List.of(msg.comp("gui.color-select")));
            if (selected) {
                Items.glow(item);
                ItemMeta meta = item.getItemMeta();
                Items.lore(meta, List.of(msg.comp("gui.color-selected")));
                item.setItemMeta(meta);
            }
            set(SLOTS[i], item);
        }
        set(BACK, Items.icon(Material.ARROW, msg.comp("gui.back"), null));
    }

    @Override
    public void click(int slot, ClickType type) {
        if (slot == BACK) { new AdminMenu(plugin, viewer); return; }
        int index = -1;
        for (int i = 0; i < SLOTS.length; i++) if (SLOTS[i] == slot) { index = i; break; }
        if (index < 0) return;
        // draw appends custom after the presets, so any index at or past the preset count is
        // treated as custom. For example, with four presets, slot 14 gives index 4, which is
        // custom.
        boolean isCustom = index >= Themes.all().size();
        Msg msg = plugin.msg();
        if (isCustom) {
            // This is read before setTheme so it reflects the theme in force before this click. A
            // second plain click on an already active custom theme therefore opens the prompt.
            boolean wasActive = "custom".equalsIgnoreCase(plugin.cfg().getTheme());
            plugin.cfg().setTheme("custom");
            if (type.isShiftClick() || wasActive) {
                // The viewer's UUID is put in the plugin's theme-prompt set before the menu
                // closes. The prompt message then shows the current custom gradient as its value.
                plugin.themePrompts().add(viewer.getUniqueId());
                close();
                Themes.Theme t = Themes.resolve("custom", plugin.cfg());
                msg.send(viewer, "admin.theme-prompt", "value",
                        "<gradient:" + t.c1() + ":" + t.c2() + "><bold>" + t.c1() + " → " + t.c2() + "</bold></gradient>");
                return;
            }
            msg.send(viewer, "admin.theme-selected");
            new ColorMenu(plugin, viewer);
            return;
        }
        // skip(index) walks the same preset order that draw used, so it returns the preset drawn
        // in the clicked slot. It yields null only if the preset list is shorter than the index.
        Themes.Theme picked = Themes.all().stream().skip(index).findFirst().orElse(null);
        if (picked == null) return;
        plugin.cfg().setTheme(picked.id());
        msg.send(viewer, "admin.theme-selected");
        new ColorMenu(plugin, viewer);
    }
}
