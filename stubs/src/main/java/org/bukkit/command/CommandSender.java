package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

/** Stand-in for the Paper API (not Paper itself): only the members TalriVex calls. */
public interface CommandSender extends Audience {
    String getName();
    boolean hasPermission(String node);
}
