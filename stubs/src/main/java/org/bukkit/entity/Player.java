package org.bukkit.entity;

import net.kyori.adventure.text.Component;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.Plugin;

/** Stand-in for the Paper API (not Paper itself): only the members TalriVex calls. */
public interface Player extends Entity, OfflinePlayer, CommandSender {
    void kick(Component message);
    void playSound(Location location, Sound sound, float volume, float pitch);
    GameMode getGameMode();
    void setGameMode(GameMode mode);
    void hidePlayer(Plugin plugin, Player player);
    void showPlayer(Plugin plugin, Player player);
    void openInventory(Inventory inventory);
    void closeInventory();
    void sendPluginMessage(Plugin source, String channel, byte[] message);
}
