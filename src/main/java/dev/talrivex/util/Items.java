package dev.talrivex.util;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/** Menu items: icons with a name and lore, filler panes and the glow. */
public final class Items {

    private Items() { }

    /** Filler for a menu's frame: the pane with a blank name. */
    public static ItemStack pane(Material material) {
        return icon(material, Component.text(" "), null);
    }

    /** An item with the given name and, unless null, lore. */
    public static ItemStack icon(Material material, Component name, List<Component> lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        displayName(meta, name);
        if (lore != null) lore(meta, lore);
        item.setItemMeta(meta);
        return item;
    }

    /** Makes the item shine like an enchanted one. */
    public static void glow(ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        meta.setEnchantmentGlintOverride(true);
        item.setItemMeta(meta);
    }

    public static void displayName(ItemMeta meta, Component name) {
        meta.displayName(name);
    }

    public static void lore(ItemMeta meta, List<Component> lore) {
        meta.lore(lore);
    }
}
