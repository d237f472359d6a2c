package org.bukkit.command;

import java.util.List;

/** Stand-in for the Paper API (not Paper itself): only the members TalriVex calls. */
public interface TabCompleter {
    List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}
