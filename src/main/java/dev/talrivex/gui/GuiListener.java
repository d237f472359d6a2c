package dev.talrivex.gui;

import dev.talrivex.TalriVexPlugin;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;

/** Routes clicks in an open menu to the menu; nothing is ever moved out of a menu. */
public final class GuiListener implements Listener {

    public GuiListener(TalriVexPlugin plugin) { }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!(event.getInventory().getHolder() instanceof BaseMenu menu)) return;
        event.setCancelled(true);
        // Raw slots past the menu's size belong to the player's own inventory below it.
        if (event.getRawSlot() >= 0 && event.getRawSlot() < event.getInventory().getSize()) {
            menu.click(event.getRawSlot(), event.getClick());
        }
    }
}
