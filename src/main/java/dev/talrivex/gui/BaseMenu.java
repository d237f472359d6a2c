package dev.talrivex.gui;

import dev.talrivex.TalriVexPlugin;
import dev.talrivex.theme.Themes;
import dev.talrivex.util.Items;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/** Shared chrome for all menus: themed border ring and slot helpers. */
public abstract class BaseMenu implements InventoryHolder {

    protected final TalriVexPlugin plugin;
    protected final Player viewer;
    /**
     * Stays null until create() runs; open() and the fill helpers need it set first.
     */
    protected Inventory inv;

    protected BaseMenu(TalriVexPlugin plugin, Player viewer) {
        this.plugin = plugin;
        this.viewer = viewer;
    }

    protected void create(int size, Component title) {
        // Passing this menu as the holder lets it be found again from the inventory's holder.
        this.inv = Bukkit.createInventory(this, size, title);
    }

    public void open() {
        plugin.msg().open(viewer);
        viewer.openInventory(inv);
    }

    /** Handle a click on the given slot of this menu. */
    public abstract void click(int slot, ClickType type);

    @NotNull
    @Override
    public Inventory getInventory() {
        return inv;
    }

    /** Fill the outer ring with the theme's pane material. */
    protected void fillRing() {
        ItemStack pane = Items.pane(Themes.resolve(plugin.cfg().getTheme(), plugin.cfg()).pane());
        // Example for 54: rows 0 and 5 fill slots 0–8 and 45–53; rows 1–4 fill columns 0 and 8.
        // Size should be a multiple of nine, at least 18.
        int size = inv.getSize();
        for (int i = 0; i < 9; i++) {
            inv.setItem(i, pane);
            inv.setItem(size - 9 + i, pane);
        }
        for (int row = 1; row < size / 9 - 1; row++) {
            inv.setItem(row * 9, pane);
            inv.setItem(row * 9 + 8, pane);
        }
    }

    /** Fill whole rows with the theme pane. */
    protected void fillRows(int... rows) {
        ItemStack pane = Items.pane(Themes.resolve(plugin.cfg().getTheme(), plugin.cfg()).pane());
        for (int row : rows) {
            // Rows are zero-based; row r covers slots 9r to 9r+8.
            for (int col = 0; col < 9; col++) inv.setItem(row * 9 + col, pane);
        }
    }

    protected void set(int slot, ItemStack item) {
        inv.setItem(slot, item);
    }

    /** Close the viewer's open inventory. */
    protected void close() {
        viewer.closeInventory();
    }
}
