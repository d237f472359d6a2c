package org.bukkit.command;

/** Stand-in for the Paper API (not Paper itself): only the members TalriVex calls. */
public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
