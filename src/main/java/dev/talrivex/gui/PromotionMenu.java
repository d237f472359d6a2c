/*
 * Edits the promotion setup stored in PluginConfig: an ordered chain of roles, a command list per
 * role, and a custom message. One class serves two modes chosen by editingRole. When it is null,
 * the menu shows the chain: roles in slots 10–16, add-role at 17 and the message at 26. When it
 * holds a role, the menu shows that role's commands in up to fourteen slots, add-command at 17 and
 * suggest at 26. Each change is written through PluginConfig and followed by a new PromotionMenu
 * to redraw. Text input is gathered by adding the viewer's UUID to a plugin prompt set and closing
 * the menu.
 */
package dev.talrivex.gui;

import dev.talrivex.TalriVexPlugin;
import dev.talrivex.command.LuckPermsApi;
import dev.talrivex.command.ModCommands;
import dev.talrivex.config.PluginConfig;
import dev.talrivex.util.Items;
import dev.talrivex.util.Msg;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;

public final class PromotionMenu extends BaseMenu {

    /**
     * Seven slots means only the first seven roles are shown and clickable.
     */
    private static final int[] CHAIN_SLOTS = { 10, 11, 12, 13, 14, 15, 16 };
    /**
     * There are two rows of seven, so at most fourteen commands can be shown or removed.
     */
    private static final int[] COMMAND_SLOTS = { 10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25 };

    /** If not null — we're in the role's command editing mode. */
    private final String editingRole;

    public PromotionMenu(TalriVexPlugin plugin, Player viewer) {
        this(plugin, viewer, null);
    }

    public PromotionMenu(TalriVexPlugin plugin, Player viewer, String editingRole) {
        super(plugin, viewer);
        this.editingRole = editingRole;
        create(54, plugin.msg().comp("promo.title"));
        draw();
        open();
    }

    /**
     * This check by plugin name only feeds the displayed state. Suggestions use
     * LuckPermsApi.isPresent instead.
     */
    private boolean hasLuckPerms() {
        return Bukkit.getPluginManager().isPluginEnabled("LuckPerms");
    }

    private String luckPermsState() {
        // The localized enabled or disabled text is wrapped in a color tag and passed as the
        // "node" placeholder.
        return hasLuckPerms()
                ? "<green>" + plugin.msg().raw("common.enabled") + "</green>"
                : "<red>" + plugin.msg().raw("common.disabled") + "</red>";
    }

    /**
     * The label on slot 49 follows the mode, matching where click sends the viewer from that slot.
     */
    private void draw() {
        fillRing();
        if (editingRole == null) drawChain();
        else drawCommands();

        set(49, Items.icon(Material.ARROW,
                editingRole == null ? plugin.msg().comp("gui.back-admin") : plugin.msg().comp("promo.back-chain"), null));
    }

    /** Chain mode: role items, the add-role button and the custom message. */
    private void drawChain() {
        Msg msg = plugin.msg();
        PluginConfig cfg = plugin.cfg();
        List<String> chain = cfg.getPromotionChain();

        set(4, Items.icon(Material.SPRUCE_SIGN, msg.comp("promo.info-name"),
                msg.compList("promo.info-lore", "count", String.valueOf(chain.size()), "node", luckPermsState())));

        if (chain.isEmpty()) {
            set(13, Items.icon(Material.BARRIER, msg.comp("promo.empty"), null));
        } else {
            // Roles past the seventh stay in the config but are not drawn.
            for (int i = 0; i < chain.size() && i < CHAIN_SLOTS.length; i++) {
                set(CHAIN_SLOTS[i], roleItem(i));
            }
        }

        set(17, Items.icon(Material.EMERALD, msg.comp("promo.add-role"), msg.compList("promo.add-role-lore")));

        // A null or blank message selects the "none" lore. Otherwise, each newline in the message
        // is followed by the promo.message-nl text so every continuation line carries that marker.
        String custom = cfg.getPromotionCustomMessage();
        List<Component> customLore = new ArrayList<>();
        customLore.addAll(msg.compList((custom == null || custom.isBlank()) ? "promo.message-none" : "promo.message-current",
                "value", custom == null ? "" : custom.replace("\n", "\n" + msg.raw("promo.message-nl"))));
        set(26, Items.icon((custom == null || custom.isBlank()) ? Material.WRITABLE_BOOK : Material.WRITTEN_BOOK,
                msg.comp("promo.message-name"), customLore));

        set(35, Items.icon(Material.DIAMOND, msg.comp("promo.hint-name"), msg.compList("promo.hint-lore")));
    }

    /**
     * Command mode for a role: its commands, the add-command button and the suggestion button.
     * Suggestions are the role's new commands compared to the previous role in the chain,
     * or the role's LuckPerms group nodes when those are available.
     */
    private void drawCommands() {
        Msg msg = plugin.msg();
        PluginConfig cfg = plugin.cfg();
        String role = editingRole;
        List<String> commands = cfg.getPromotionCommands(role);
        List<String> chain = cfg.getPromotionChain();
        // prev is null both for the first role and for a role missing from the chain. Either case
        // falls back to the role's full command list below.
        String prev = previousInChain(chain, role);

        set(4, Items.icon(Material.NAME_TAG, msg.comp("promo.role-name", "role", role),
                msg.compList("promo.role-lore", "role", role, "count", String.valueOf(commands.size()),
                        "prev", prev == null ? msg.raw("promo.none") : prev, "node", luckPermsState())));

        // Fill the command area
        fillRows(1, 2, 3, 4);

        if (commands.isEmpty()) {
            set(22, Items.icon(Material.PAPER, msg.comp("promo.no-commands"), null));
        } else {
            for (int i = 0; i < commands.size() && i < COMMAND_SLOTS.length; i++) {
                set(COMMAND_SLOTS[i], commandItem(commands.get(i)));
            }
        }

        // The first role is offered all of its commands, and later roles only the commands new
        // since the previous role. Non-empty LuckPerms group nodes replace this list. The same
        // computation is repeated in clickCommands, so the count shown here matches the list that
        // suggest merges.
        List<String> newOnes = (prev == null)
                ? ModCommands.commandsForRole(role)
                : ModCommands.newCommands(prev, role);
        // If LuckPerms is present, the role's group nodes take precedence.
        if (LuckPermsApi.isPresent()) {
            Set<String> roleNodes = ModCommands.commandNamesFromNodes(
                    LuckPermsApi.getGroupPermissionNodes(role));
            if (!roleNodes.isEmpty()) newOnes = new ArrayList<>(roleNodes);
        }
        set(17, Items.icon(Material.GOLD_INGOT, msg.comp("promo.add-command"), msg.compList("promo.add-command-lore")));
        set(26, Items.icon(Material.EMERALD, msg.comp("promo.suggest"),
                msg.compList("promo.suggest-lore", "count", String.valueOf(newOnes.size()))));
    }

    /**
     * Matching ignores case. The result is null when the role is first or absent.
     */
    private String previousInChain(List<String> chain, String role) {
        for (int i = 0; i < chain.size(); i++) {
            if (chain.get(i).equalsIgnoreCase(role)) return i == 0 ? null : chain.get(i - 1);
        }
        return null;
    }

    private ItemStack roleItem(int index) {
        Msg msg = plugin.msg();
        PluginConfig cfg = plugin.cfg();
        List<String> chain = cfg.getPromotionChain();
        String role = chain.get(index);
        List<String> commands = cfg.getPromotionCommands(role);
        // Positions are shown 1-based: index 0 is gold "#1", index 1 is gray "#2", and index 2
        // onward is dark gray, for example "#3".
        String medal = switch (index) {
            case 0 -> "<gold>#" + (index + 1) + "</gold>";
            case 1 -> "<gray>#" + (index + 1) + "</gray>";
            default -> "<dark_gray>#" + (index + 1) + "</dark_gray>";
        };
        List<Component> lore = new ArrayList<>();
        lore.add(msg.comp("promo.role-position", "pos", medal, "total", String.valueOf(chain.size())));
        if (commands.isEmpty()) {
            lore.add(msg.comp("promo.role-no-commands"));
        } else {
            lore.add(msg.comp("promo.role-cmds-title"));
            for (String c : commands) lore.add(msg.comp("promo.role-cmd-line", "command", c));
        }
        lore.add(Component.empty());
        lore.add(msg.comp("promo.role-lmb"));
        lore.add(msg.comp("promo.role-shift"));
        return Items.icon(Material.LEATHER_HELMET, msg.comp("promo.role-name", "role", role), lore);
    }

    private ItemStack commandItem(String command) {
        Msg msg = plugin.msg();
        return Items.icon(Material.CHEST_MINECART,
                msg.compText("<white>{command}</white>", "command", command),
                List.of(msg.comp("promo.cmd-shift")));
    }

    @Override
    public void click(int slot, ClickType type) {
        Msg msg = plugin.msg();
        // Slot 49 goes to AdminMenu from chain mode, or back to chain mode from command mode.
        if (slot == 49) {
            if (editingRole == null) new AdminMenu(plugin, viewer);
            else new PromotionMenu(plugin, viewer);
            return;
        }
        if (editingRole == null) clickChain(slot, type, msg);
        else clickCommands(slot, type, msg);
    }

    private void clickChain(int slot, ClickType type, Msg msg) {
        PluginConfig cfg = plugin.cfg();
        for (int i = 0; i < CHAIN_SLOTS.length; i++) {
            if (slot != CHAIN_SLOTS[i]) continue;
            List<String> chain = cfg.getPromotionChain();
            // An empty chain slot, or the barrier shown when the chain is empty, matches no role
            // and is ignored.
            if (i >= chain.size()) return;
            String role = chain.get(i);
            // Shift-click removes the role at that position from a copy of the chain and saves it.
            // A plain click opens command mode for the role.
            if (type.isShiftClick()) {
                List<String> updated = new ArrayList<>(chain);
                updated.remove(i);
                cfg.setPromotionChain(updated);
                msg.send(viewer, "promo.role-removed", "role", role);
                msg.success(viewer);
                new PromotionMenu(plugin, viewer);
            } else {
                new PromotionMenu(plugin, viewer, role);
            }
            return;
        }
        // Slots 17 and 26 register the viewer for the add-role or message prompt, then close the
        // menu before sending the prompt text.
        if (slot == 17) {
            plugin.promotionRolePrompts().add(viewer.getUniqueId());
            close();
            msg.send(viewer, "promo.add-role-prompt");
        } else if (slot == 26) {
            plugin.promotionMessagePrompts().add(viewer.getUniqueId());
            close();
            msg.send(viewer, "promo.message-prompt");
        }
    }

    private void clickCommands(int slot, ClickType type, Msg msg) {
        PluginConfig cfg = plugin.cfg();
        String role = editingRole;
        if (slot == 17) {
            // The role is stored for the viewer before the prompt set is joined, so the awaited
            // command is tied to this role.
            plugin.setPromotionCmdPromptRole(viewer.getUniqueId(), role);
            plugin.promotionCmdPrompts().add(viewer.getUniqueId());
            close();
            msg.send(viewer, "promo.add-command-prompt", "role", role);
            return;
        }
        if (slot == 26) {
            // Suggest: merge the suggested commands into the role's list
            String prev = previousInChain(cfg.getPromotionChain(), role);
            List<String> newOnes = (prev == null)
                    ? ModCommands.commandsForRole(role)
                    : ModCommands.newCommands(prev, role);
            if (LuckPermsApi.isPresent()) {
                Set<String> roleNodes = ModCommands.commandNamesFromNodes(
                        LuckPermsApi.getGroupPermissionNodes(role));
                if (!roleNodes.isEmpty()) newOnes = new ArrayList<>(roleNodes);
            }
            List<String> merged = new ArrayList<>(cfg.getPromotionCommands(role));
            // Existing commands keep their order, and suggestions are appended only if not already
            // present by exact, case-sensitive match. The message reports newOnes.size(): with
            // three suggestions of which two already exist, it says 3 although only one is added.
            for (String c : newOnes) if (!merged.contains(c)) merged.add(c);
            cfg.setPromotionCommands(role, merged);
            msg.send(viewer, "promo.suggested", "count", String.valueOf(newOnes.size()));
            msg.success(viewer);
            new PromotionMenu(plugin, viewer, role);
            return;
        }
        // Shift-click on a command — remove it
        List<String> commands = new ArrayList<>(cfg.getPromotionCommands(role));
        for (int i = 0; i < commands.size() && i < COMMAND_SLOTS.length; i++) {
            // Only a shift-click removes a command, and the slot's position in COMMAND_SLOTS is
            // the command's index. Plain clicks on commands, and the placeholder slot when the
            // list is empty, do nothing.
            if (slot == COMMAND_SLOTS[i] && type.isShiftClick()) {
                String removed = commands.remove(i);
                cfg.setPromotionCommands(role, commands);
                msg.send(viewer, "promo.cmd-removed", "command", removed);
                msg.success(viewer);
                new PromotionMenu(plugin, viewer, role);
                return;
            }
        }
    }
}
