package org.bukkit.plugin;

import java.util.logging.Logger;

/** Stand-in for the Paper API (not Paper itself): only the members TalriVex calls. */
public interface Plugin {
    String getName();
    Logger getLogger();
}
