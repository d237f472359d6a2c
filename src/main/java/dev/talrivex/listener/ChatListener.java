package dev.talrivex.listener;

import dev.talrivex.TalriVexPlugin;

import io.papermc.paper.event.player.AsyncChatEvent;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/** Hands every chat line to ChatLogic; a line it takes over never reaches the chat. */
public final class ChatListener implements Listener {

    private final ChatLogic logic;

    public ChatListener(TalriVexPlugin plugin) {
        this.logic = new ChatLogic(plugin);
    }

    @EventHandler
    public void onChat(AsyncChatEvent event) {
        String text = PlainTextComponentSerializer.plainText().serialize(event.message());
        if (logic.handle(event.getPlayer(), text)) event.setCancelled(true);
    }
}
