package org.bukkit.inventory.meta;

import org.bukkit.OfflinePlayer;

/** Stand-in for the Paper API (not Paper itself): only the members TalriVex calls. */
public interface SkullMeta extends ItemMeta {
    boolean setOwningPlayer(OfflinePlayer owner);
}
