package org.bukkit.plugin.messaging;

import org.bukkit.entity.Player;

/** Stand-in for the Paper API (not Paper itself): only the members TalriVex calls. */
public interface PluginMessageListener {
    void onPluginMessageReceived(String channel, Player player, byte[] message);
}
