package org.bukkit.plugin.messaging;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/** Stand-in for the Paper API (not Paper itself): only the members TalriVex calls. */
public final class Messenger {

    private final Set<String> outgoing = new HashSet<>();
    private final Map<String, PluginMessageListener> incoming = new HashMap<>();

    public void registerOutgoingPluginChannel(Plugin plugin, String channel) { outgoing.add(channel); }

    public void registerIncomingPluginChannel(Plugin plugin, String channel, PluginMessageListener listener) {
        incoming.put(channel, listener);
    }

    public boolean isOutgoing(String channel) { return outgoing.contains(channel); }

    /** Hands a message that arrived from the proxy to the plug-in's listener. */
    public void dispatchIncoming(Player player, String channel, byte[] message) {
        PluginMessageListener l = incoming.get(channel);
        if (l != null) l.onPluginMessageReceived(channel, player, message);
    }
}
