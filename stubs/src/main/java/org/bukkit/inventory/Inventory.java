package org.bukkit.inventory;

import net.kyori.adventure.text.Component;

/** Stand-in for the Paper API (not Paper itself): only the members TalriVex calls. */
public final class Inventory {

    private final InventoryHolder holder;
    private final ItemStack[] items;
    private final Component title;

    /**
     * Paper's Inventory is an interface made by Bukkit.createInventory, not constructed.
     */
    public Inventory(InventoryHolder holder, int size, Component title) {
        this.holder = holder;
        this.items = new ItemStack[size];
        this.title = title;
    }

    public int getSize() { return items.length; }
    public InventoryHolder getHolder() { return holder; }
    public ItemStack getItem(int slot) { return items[slot]; }
    public void setItem(int slot, ItemStack item) { items[slot] = item; }
    public Component title() { return title; }
}
