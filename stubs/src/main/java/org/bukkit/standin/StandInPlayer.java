/*
 * Whatever reaches this player, and each change of its state, is printed through the server under
 * the player's name.
 */
package org.bukkit.standin;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.Plugin;

/**
 * Stand-in for a player connected to the Paper server (not Paper itself): whatever reaches the
 * player is printed as plain text under the player's name.
 */
public final class StandInPlayer implements Player {

    private final StandInServer server;
    private final String name;
    private final UUID id;
    private final boolean op;
    private final Set<String> nodes;
    private final Set<UUID> hidden = new HashSet<>();
    private Location location;
    private GameMode gameMode = GameMode.SURVIVAL;
    private Inventory open;
    private String shownMenu;

    StandInPlayer(StandInServer server, String name, UUID id, boolean op, Set<String> nodes) {
        this.server = server; this.name = name; this.id = id; this.op = op; this.nodes = nodes;
        this.location = server.spawn();
    }

    private void show(String prefix, Component c) {
        for (String line : StandInServer.plain(c).split("\n")) server.print("[" + name + "] " + prefix + line);
    }

    @Override public String getName() { return name; }
    @Override public UUID getUniqueId() { return id; }
    @Override public boolean isOnline() { return server.getPlayer(id) == this; }

    /** An op has every node; others the nodes granted at join and the plugin.yml nodes that default to true. */
    @Override public boolean hasPermission(String node) {
        // Unlike Bukkit, where an op lacks a node that plugin.yml declares with default false, an
        // op here gets that node too.
        return op || nodes.contains(node) || server.defaultPermission(node, op);
    }

    @Override public void sendMessage(Component message) { show("", message); }
    @Override public void sendActionBar(Component message) { show("(action bar) ", message); }
    @Override public void showTitle(Title title) {
        server.print("[" + name + "] (title) " + StandInServer.plain(title.title()) + " / " + StandInServer.plain(title.subtitle()));
    }

    /**
     * No kick event is fired first, unlike Paper, where a listener can cancel the kick.
     */
    @Override public void kick(Component message) {
        show("(kicked) ", message);
        server.quit(this);
    }

    /**
     * Plays nothing and prints nothing.
     */
    @Override public void playSound(Location where, Sound sound, float volume, float pitch) { }

    @Override public Location getLocation() { return location.clone(); }

    /**
     * No teleport event is fired, so the move always succeeds.
     */
    @Override public boolean teleport(Location to) {
        location = to.clone();
        server.print("[" + name + "] (teleported to " + location + ")");
        return true;
    }

    @Override public GameMode getGameMode() { return gameMode; }

    @Override public void setGameMode(GameMode mode) {
        gameMode = mode;
        server.print("[" + name + "] (game mode " + mode + ")");
    }

    @Override public void hidePlayer(Plugin plugin, Player other) {
        if (hidden.add(other.getUniqueId())) server.print("[" + name + "] (" + other.getName() + " is hidden)");
    }

    @Override public void showPlayer(Plugin plugin, Player other) {
        if (hidden.remove(other.getUniqueId())) server.print("[" + name + "] (" + other.getName() + " is shown)");
    }

    /** False for a player hidden from this one by hidePlayer. */
    boolean sees(Player other) { return !hidden.contains(other.getUniqueId()); }

    @Override public void openInventory(Inventory inventory) {
        open = inventory;
        shownMenu = null;
        showMenu();
    }

    @Override public void closeInventory() {
        if (open == null) return;
        open = null;
        server.print("[" + name + "] (menu closed)");
    }

    Inventory openInventory() { return open; }

    /** Prints the open menu when it differs from what the player saw last: its title and each item but filler. */
    void showMenu() {
        if (open == null) return;
        String text = StandInServer.render(open);
        if (text.equals(shownMenu)) return;
        shownMenu = text;
        for (String line : text.split("\n")) server.print("[" + name + "] " + line);
    }

    @Override public void sendPluginMessage(Plugin source, String channel, byte[] message) {
        server.pluginMessage(this, channel, message);
    }
}
