package org.bukkit;

import java.util.Collection;
import java.util.UUID;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/** Stand-in for the Paper API (not Paper itself): only the members TalriVex calls. */
public final class Bukkit {

    private static Server server;

    private Bukkit() { }

    /**
     * Replaces any earlier server here, unlike Bukkit, which throws when the server is already
     * set.
     */
    public static void setServer(Server s) { server = s; }
    public static Server getServer() { return server; }

    public static Player getPlayerExact(String name) { return server.getPlayerExact(name); }
    public static Player getPlayer(UUID id) { return server.getPlayer(id); }
    public static Collection<? extends Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
    public static OfflinePlayer getOfflinePlayer(String name) { return server.getOfflinePlayer(name); }
    public static OfflinePlayer getOfflinePlayer(UUID id) { return server.getOfflinePlayer(id); }
    public static ConsoleCommandSender getConsoleSender() { return server.getConsoleSender(); }
    public static BukkitScheduler getScheduler() { return server.getScheduler(); }
    public static PluginManager getPluginManager() { return server.getPluginManager(); }
    public static World getWorld(String name) { return server.getWorld(name); }
    public static Logger getLogger() { return server.getLogger(); }

    /**
     * Any size is accepted here, while Bukkit requires a multiple of 9 up to 54.
     */
    public static Inventory createInventory(InventoryHolder holder, int size, Component title) {
        return new Inventory(holder, size, title);
    }
}
