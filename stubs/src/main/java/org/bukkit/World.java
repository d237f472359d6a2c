package org.bukkit;

/** Stand-in for the Paper API (not Paper itself): only the members TalriVex calls. */
public interface World {
    String getName();
}
