package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** Stand-in for the Paper API (not Paper itself): only the members TalriVex calls. */
public class PlayerQuitEvent extends PlayerEvent {
    public PlayerQuitEvent(Player player) { super(player); }
}
