package org.bukkit;

import java.util.UUID;

/** Stand-in for the Paper API (not Paper itself): only the members TalriVex calls. */
public interface OfflinePlayer {
    String getName();
    UUID getUniqueId();
    boolean isOnline();
}
