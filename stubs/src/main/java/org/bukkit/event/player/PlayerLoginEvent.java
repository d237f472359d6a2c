package org.bukkit.event.player;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;

/** Stand-in for the Paper API (not Paper itself): only the members TalriVex calls. */
public class PlayerLoginEvent extends PlayerEvent {

    public enum Result { ALLOWED, KICK_FULL, KICK_BANNED, KICK_WHITELIST, KICK_OTHER }

    private Result result = Result.ALLOWED;
    private Component message = Component.empty();

    /**
     * Unlike Paper's constructors, this one takes no hostname or address.
     */
    public PlayerLoginEvent(Player player) { super(player); }

    public void disallow(Result result, Component message) {
        this.result = result;
        this.message = message;
    }

    public Result getResult() { return result; }
    public Component kickMessage() { return message; }
}
