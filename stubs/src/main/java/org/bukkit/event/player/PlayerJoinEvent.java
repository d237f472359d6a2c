package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** Stand-in for the Paper API (not Paper itself): only the members TalriVex calls. */
public class PlayerJoinEvent extends PlayerEvent {
    public PlayerJoinEvent(Player player) { super(player); }
}
