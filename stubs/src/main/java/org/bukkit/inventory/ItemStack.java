package org.bukkit.inventory;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

/** Stand-in for the Paper API (not Paper itself): only the members TalriVex calls. */
public class ItemStack {

    private final Material type;
    private Meta meta = new Meta();

    public ItemStack(Material type) { this.type = type; }

    public Material getType() { return type; }

    /** A copy, as on a server: changes show only after setItemMeta. */
    public ItemMeta getItemMeta() { return meta.copy(); }

    public boolean setItemMeta(ItemMeta meta) {
        this.meta = ((Meta) meta).copy();
        return true;
    }

    /** Every item's meta; a head's owner is kept too, so SkullMeta casts work for heads. */
    private static final class Meta implements SkullMeta {
        private Component name;
        private List<Component> lore;
        private Boolean glint;
        private OfflinePlayer owner;

        Meta copy() {
            Meta m = new Meta();
            m.name = name; m.lore = lore; m.glint = glint; m.owner = owner;
            return m;
        }

        @Override public void displayName(Component name) { this.name = name; }
        @Override public Component displayName() { return name; }
        @Override public void lore(List<Component> lore) { this.lore = lore == null ? null : List.copyOf(lore); }
        @Override public List<Component> lore() { return lore; }
        @Override public void setEnchantmentGlintOverride(Boolean glint) { this.glint = glint; }
        @Override public Boolean getEnchantmentGlintOverride() { return glint; }
        @Override public boolean setOwningPlayer(OfflinePlayer owner) { this.owner = owner; return true; }
    }
}
