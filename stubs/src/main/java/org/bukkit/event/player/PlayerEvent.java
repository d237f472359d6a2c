package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/** Stand-in for the Paper API (not Paper itself): only the members TalriVex calls. */
public abstract class PlayerEvent extends Event {

    private final Player player;

    protected PlayerEvent(Player player) { this.player = player; }

    public final Player getPlayer() { return player; }
}
