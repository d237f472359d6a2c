package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;

/** Stand-in for the Paper API (not Paper itself): only the members TalriVex calls. */
public class InventoryClickEvent extends Event implements Cancellable {

    private final Player whoClicked;
    private final Inventory top;
    private final int rawSlot;
    private final ClickType click;
    private boolean cancelled;

    public InventoryClickEvent(Player whoClicked, Inventory top, int rawSlot, ClickType click) {
        this.whoClicked = whoClicked; this.top = top; this.rawSlot = rawSlot; this.click = click;
    }

    public Player getWhoClicked() { return whoClicked; }
    /** The top inventory of the open view: the menu. */
    public Inventory getInventory() { return top; }
    public int getRawSlot() { return rawSlot; }
    public ClickType getClick() { return click; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
}
