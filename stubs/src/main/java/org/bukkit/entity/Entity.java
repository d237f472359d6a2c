package org.bukkit.entity;

import org.bukkit.Location;

/** Stand-in for the Paper API (not Paper itself): only the members TalriVex calls. */
public interface Entity {
    Location getLocation();
    boolean teleport(Location location);
}
