package org.bukkit.standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Stand-in for the BungeeCord proxy (not BungeeCord itself): it answers only the "GetServer"
 * request on bungeecord:main, with the server name given at start; without one it stays silent.
 */
final class BungeeProxyStandIn {

    private BungeeProxyStandIn() { }

    /** The proxy's reply to a plugin message, or null when it sends none. */
    static byte[] answer(String serverName, String channel, byte[] message) {
        if (serverName == null || !channel.equals("bungeecord:main")) return null;
        try {
            if (!new DataInputStream(new ByteArrayInputStream(message)).readUTF().equals("GetServer")) return null;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF("GetServer");
            out.writeUTF(serverName);
            return bytes.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }
}
