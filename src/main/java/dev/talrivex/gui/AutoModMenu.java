/*
 * Renders the AutoMod panel and turns clicks into config edits or chat prompts. draw() lays the
 * ring, then places the on/off toggle, one button per watched word, an add-word button and the
 * alert-message editor, all read from config. Clicks are checked against the fixed slots first and
 * otherwise matched to a word button by index. Toggling and word removal both end by building a
 * new AutoModMenu, which redraws from config and reopens.
 */
package dev.talrivex.gui;

import dev.talrivex.TalriVexPlugin;
import dev.talrivex.util.Items;
import dev.talrivex.util.Msg;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;

/**
 * AutoMod panel: lists the watched words (click one to remove it) and toggles AutoMod.
 * Add a word or edit the alert message by clicking, then typing the value into chat.
 */
public final class AutoModMenu extends BaseMenu {

    private static final int TOGGLE = 4;
    // up to 13 word buttons across two rows
    private static final int[] WORD_SLOTS = {10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24};
    /**
     * Slots 10–16 and 19–24 are inner cells of rows 1 and 2, 25 ends row 2 and 34 sits in row 3,
     * all inside the ring that fillRing() draws; the toggle at slot 4 replaces a top-row pane.
     */
    private static final int ADD_WORD = 25;
    private static final int MESSAGE = 34;
    private static final int BACK = 49;

    public AutoModMenu(TalriVexPlugin plugin, Player viewer) {
        super(plugin, viewer);
        create(54, plugin.msg().comp("automod.title"));
        draw();
        open();
    }

    private boolean enabled() { return plugin.cfg().autoModEnabled(); }

    private void draw() {
        fillRing();
        Msg msg = plugin.msg();

        // toggle state
        String stateKey = enabled() ? "common.enabled" : "common.disabled";
        List<Component> toggleLore = new ArrayList<>();
        toggleLore.add(msg.comp("automod.toggle-lore-line", "state", msg.raw(stateKey)));
        toggleLore.add(Component.empty());
        toggleLore.add(msg.comp("automod.toggle-lmb"));
        set(TOGGLE, Items.icon(enabled() ? Material.BEACON : Material.BARRIER,
                msg.comp("automod.toggle"), toggleLore));

        // watched words — one button each, click to remove
        List<String> words = plugin.cfg().getAutoModWords();
        // With no words, a single placeholder goes to slot 13, a word slot, but click() then finds
        // no word at that index, so clicking it does nothing.
        if (words.isEmpty()) {
            set(13, Items.icon(Material.PAPER, msg.comp("automod.no-words"), null));
        } else {
            // Only the first 13 words get buttons; later entries stay in config but are neither
            // shown nor removable here.
            for (int i = 0; i < words.size() && i < WORD_SLOTS.length; i++) {
                set(WORD_SLOTS[i], wordItem(words.get(i)));
            }
        }

        set(ADD_WORD, Items.icon(Material.WRITABLE_BOOK, msg.comp("automod.add-word"),
                msg.compList("automod.add-word-lore")));

        // alert message editor — shows the custom alert message, if one is set
        String custom = plugin.cfg().getAutoModNotifyMessage();
        List<Component> msgLore = new ArrayList<>();
        // A null or blank custom message selects the "none" lore and icon. Otherwise newlines are
        // flattened to spaces so the message shows on one lore line, e.g. "a\nb" shows as "a b".
        msgLore.addAll(msg.compList(custom != null && !custom.isBlank()
                ? "automod.message-current" : "automod.message-none",
                "value", custom == null ? "" : custom.replace("\n", " ")));
        set(MESSAGE, Items.icon(custom != null && !custom.isBlank() ? Material.WRITTEN_BOOK : Material.ENCHANTED_BOOK,
                msg.comp("automod.message"), msgLore));

        set(BACK, Items.icon(Material.ARROW, msg.comp("gui.back-admin"), null));
    }

    /** A word button. */
    private ItemStack wordItem(String word) {
        Msg msg = plugin.msg();
        return Items.icon(Material.PAPER, msg.compText("<red>{word}</red>", "word", word),
                msg.compList("automod.word-lore"));
    }

    @Override
    public void click(int slot, ClickType type) {
        Msg msg = plugin.msg();
        // Fixed buttons are checked before the word loop, and each returns so a click cannot fall
        // through to word removal.
        if (slot == BACK) { new AdminMenu(plugin, viewer); return; }
        if (slot == TOGGLE) {
            plugin.cfg().setAutoModEnabled(!enabled());
            msg.send(viewer, "automod.toggled");
            msg.success(viewer);
            new AutoModMenu(plugin, viewer);
            return;
        }
        if (slot == ADD_WORD) {
            plugin.autoModWordPrompts().add(viewer.getUniqueId());
            close();
            msg.send(viewer, "automod.add-word-prompt");
            return;
        }
        if (slot == MESSAGE) {
            plugin.autoModMessagePrompts().add(viewer.getUniqueId());
            close();
            msg.send(viewer, "automod.message-prompt");
            return;
        }
        // word removal
        List<String> words = plugin.cfg().getAutoModWords();
        // The slot is mapped back to a word by position, using the same 13-slot cap as draw().
        for (int i = 0; i < words.size() && i < WORD_SLOTS.length; i++) {
            if (slot == WORD_SLOTS[i]) {
                String removed = words.get(i);
                // A copy is edited and handed to setAutoModWords instead of changing the list
                // returned by config. remove(Object) drops the first entry equal to the word,
                // which for duplicates has the same text.
                List<String> updated = new ArrayList<>(words);
                updated.remove(removed);
                plugin.cfg().setAutoModWords(updated);
                msg.send(viewer, "automod.word-removed", "word", removed);
                msg.success(viewer);
                new AutoModMenu(plugin, viewer);
                return;
            }
        }
    }
}
