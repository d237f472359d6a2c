package org.bukkit.inventory;

/** Stand-in for the Paper API (not Paper itself): only the members TalriVex calls. */
public interface InventoryHolder {
    Inventory getInventory();
}
