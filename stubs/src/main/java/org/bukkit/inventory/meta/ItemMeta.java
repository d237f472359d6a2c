package org.bukkit.inventory.meta;

import java.util.List;

import net.kyori.adventure.text.Component;

/** Stand-in for the Paper API (not Paper itself): only the members TalriVex calls. */
public interface ItemMeta {
    void displayName(Component name);
    Component displayName();
    void lore(List<Component> lore);
    List<Component> lore();
    void setEnchantmentGlintOverride(Boolean glint);
    Boolean getEnchantmentGlintOverride();
}
