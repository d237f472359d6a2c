package dev.talrivex.data;

import com.google.common.io.ByteArrayDataInput;
import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;

import dev.talrivex.TalriVexPlugin;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.plugin.messaging.PluginMessageListener;

/**
 * Resolves the logical server name (e.g. "lobby-1") a player is connected to
 * via the standard {@code bungeecord:main} "GetServer" plugin-message
 * sub-channel. Results are cached per UUID; if the cached name is missing or
 * stale, it is requested from the proxy and the last known name (or
 * {@code null}) is returned.
 */
public final class ServerNames implements PluginMessageListener {

    private static final String CHANNEL = "bungeecord:main";
    /**
     * 10 minutes = 600,000 ms.
     */
    private static final long TTL_MS = 10L * 60 * 1000;

    private final TalriVexPlugin plugin;

    private record Entry(String name, long at) { }
    private final Map<UUID, Entry> cache = new ConcurrentHashMap<>();

    public ServerNames(TalriVexPlugin plugin) {
        this.plugin = plugin;
    }

    public void register() {
        Messenger m = plugin.getServer().getMessenger();
        m.registerOutgoingPluginChannel(plugin, CHANNEL);
        // The same channel is registered in both directions: requests go out on it and replies
        // arrive through this listener.
        m.registerIncomingPluginChannel(plugin, CHANNEL, this);
    }

    /** Asks the proxy which server this player is on. */
    public void request(Player player) {
        try {
            ByteArrayDataOutput out = ByteStreams.newDataOutput();
            // The request is sent through the player's own connection. The answer arrives later in
            // onPluginMessageReceived, not as a return value.
            out.writeUTF("GetServer");
            player.sendPluginMessage(plugin, CHANNEL, out.toByteArray());
        } catch (Exception ignored) {
            // Sending failed — silently skip.
        }
    }

    /**
     * @return a config override, the cached server name, or null if unknown
     *         (in which case the caller should retry shortly).
     */
    public String get(Player player) {
        String override = plugin.cfg().serverOverride();
        // A non-blank config override always wins, and no request is sent to the proxy.
        if (!override.isBlank()) return override;
        UUID id = player.getUniqueId();
        Entry e = cache.get(id);
        long now = System.currentTimeMillis();
        // An entry younger than the TTL is returned as is. A stale entry triggers a refresh but is
        // still returned meanwhile.
        if (e != null && now - e.at() < TTL_MS) return e.name();
        request(player);
        return e == null ? null : e.name();
    }

    @Override
    public void onPluginMessageReceived(String channel, Player player, byte[] message) {
        if (!CHANNEL.equals(channel)) return;
        try {
            ByteArrayDataInput in = ByteStreams.newDataInput(message);
            String sub = in.readUTF();
            if ("GetServer".equals(sub)) {
                // The reply carries the sub-channel name followed by the server name. It is cached
                // under the player whose connection carried it.
                cache.put(player.getUniqueId(), new Entry(in.readUTF(), System.currentTimeMillis()));
            }
        } catch (Exception ignored) {
            // Malformed message — ignore.
        }
    }
}
