package org.bukkit;

import java.util.Collection;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scheduler.BukkitScheduler;

/** Stand-in for the Paper API (not Paper itself): only the members TalriVex calls. */
public interface Server {
    Player getPlayerExact(String name);
    Player getPlayer(UUID id);
    Collection<? extends Player> getOnlinePlayers();
    OfflinePlayer getOfflinePlayer(String name);
    OfflinePlayer getOfflinePlayer(UUID id);
    ConsoleCommandSender getConsoleSender();
    BukkitScheduler getScheduler();
    PluginManager getPluginManager();
    Messenger getMessenger();
    World getWorld(String name);
    Logger getLogger();
}
