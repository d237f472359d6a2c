package dev.talrivex.command;

import dev.talrivex.TalriVexPlugin;
import dev.talrivex.data.PromotionManager;
import dev.talrivex.util.Msg;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * {@code /promotion <player> <group>} — promotes a player to a LuckPerms group
 * and tells them which moderation commands they gained.
 *
 * <p>{@code /promotion <player> remove} — restores the saved previous rank,
 * or removes the chain groups if none was saved.
 */
public final class PromotionCommand implements CommandExecutor, TabCompleter {

    private final TalriVexPlugin plugin;

    public PromotionCommand(TalriVexPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Checks Bukkit's plugin manager by name. ModCommands instead asks LuckPermsApi.isPresent().
     */
    private boolean luckPermsEnabled() {
        return Bukkit.getPluginManager().isPluginEnabled("LuckPerms");
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        Msg msg = plugin.msg();

        if (!sender.hasPermission("sms.promotion")) {
            msg.send(sender, "common.no-permission");
            return true;
        }

        // Checked before the argument count, so without LuckPerms even the usage message is not
        // shown.
        if (!luckPermsEnabled()) {
            msg.send(sender, "promotion.no-luckperms");
            return true;
        }

        if (args.length < 2) {
            msg.send(sender, "promotion.usage");
            return true;
        }

        String targetName = args[0];
        String targetGroup = args[1];
        Player target = Bukkit.getPlayerExact(targetName);
        // "remove" is matched case-insensitively and takes priority, so a chain group with that
        // name can never be a promotion target.
        boolean demote = targetGroup.equalsIgnoreCase("remove");

        // Chain membership ignores case, but LuckPerms receives the group name exactly as typed.
        if (!demote) {
            List<String> chain = plugin.cfg().getPromotionChain();
            boolean emptyChain = chain.isEmpty();
            boolean inChain = false;
            for (String g : chain) {
                if (g.equalsIgnoreCase(targetGroup)) { inChain = true; break; }
            }
            if (emptyChain) {
                msg.send(sender, "promotion.no-chain");
                return true;
            }
            if (!inChain) {
                msg.send(sender, "promotion.group-not-in-chain", "group", targetGroup);
                return true;
            }
        }

        String actorName = sender instanceof Player p ? p.getName() : "CONSOLE";

        try {
            // Uses the exact online name first, otherwise the offline lookup. Names LuckPerms has
            // no user for are reported as not found.
            UUID targetUuid = target != null ? target.getUniqueId() : Bukkit.getOfflinePlayer(targetName).getUniqueId();
            if (!LuckPermsApi.hasUser(targetUuid)) {
                msg.send(sender, "common.not-found", "player", targetName);
                return true;
            }

            if (demote) {
                List<String> chain = plugin.cfg().getPromotionChain();
                PromotionManager manager = plugin.promotions();
                // takePreviousRank consumes the saved rank, so a second "remove" falls back to
                // removing the chain groups.
                if (manager.hasPreviousRank(targetUuid)) {
                    PromotionManager.PreviousRank prev = manager.takePreviousRank(targetUuid);
                    LuckPermsApi.demoteToRegular(targetUuid, chain, prev.groups(), prev.primary());
                } else {
                    LuckPermsApi.removeChainGroups(targetUuid, chain);
                }
                // Drops any queued promotion notice, so an offline player demoted before joining
                // is not told of the promotion later.
                manager.pollPending(targetUuid);
                msg.send(sender, "promotion.demoted", "player", targetName, "actor", actorName);
                if (target != null && target.isOnline()) {
                    msg.send(target, "promotion.demoted-target");
                }
                return true;
            }

            // Save the player's current rank before overwriting so we can
            // restore the exact prior state when they are demoted.
            PromotionManager manager = plugin.promotions();
            // Saved only if nothing is stored yet. After promotions A then B, "remove" restores
            // the rank held before A. A user with neither a primary group nor groups gets nothing
            // saved.
            if (!manager.hasPreviousRank(targetUuid)) {
                String primary = LuckPermsApi.getPrimaryGroup(targetUuid);
                Set<String> groups = LuckPermsApi.getGroups(targetUuid);
                if (primary != null || !groups.isEmpty()) {
                    manager.savePreviousRank(targetUuid, primary, new ArrayList<>(groups));
                }
            }

            // Commands the player already holds, through own nodes or groups, are not new.
            Set<String> had = ModCommands.commandNamesFromNodes(LuckPermsApi.getUserPermissionNodes(targetUuid));
            for (String g : LuckPermsApi.getGroups(targetUuid)) {
                had.addAll(ModCommands.commandNamesFromNodes(LuckPermsApi.getGroupPermissionNodes(g)));
            }

            // The group is added before it is made primary.
            LuckPermsApi.addGroup(targetUuid, targetGroup);
            LuckPermsApi.setPrimaryGroup(targetUuid, targetGroup);
            String prefix = LuckPermsApi.groupPrefix(targetGroup);
            String suffix = LuckPermsApi.groupSuffix(targetGroup);
            List<String> commands = plugin.cfg().getPromotionCommands(targetGroup);

            // Automatically gather commands unlocked by this group:
            // Map LuckPerms permission nodes → SMS commands.
            Set<String> playerNodes = LuckPermsApi.getUserPermissionNodes(targetUuid);
            Set<String> autoCommands = ModCommands.commandNamesFromNodes(playerNodes);
            // If the user has no matching nodes, check the group's own nodes instead.
            if (autoCommands.isEmpty()) {
                autoCommands = ModCommands.commandNamesFromNodes(LuckPermsApi.getGroupPermissionNodes(targetGroup));
            }
            plugin.getLogger().info("[SMS-promo] group=" + targetGroup + " player=" + targetName
                    + " nodes=" + playerNodes
                    + " groupNodes=" + LuckPermsApi.getGroupPermissionNodes(targetGroup)
                    + " -> autoCommands=" + autoCommands
                    + ", manual=" + commands);
            if (!autoCommands.isEmpty()) {
                commands = new ArrayList<>(autoCommands);
            }
            commands = commands.stream().filter(c -> !had.contains(c)).toList();

            msg.send(sender,
                    "promotion.success",
                    "player", targetName,
                    "group", targetGroup,
                    "actor", actorName);

            // Offline targets get the group and commands queued. Prefix and suffix are not stored
            // with them.
            if (target != null && target.isOnline()) {
                sendPromotionMessage(plugin, target, targetGroup, prefix, suffix, commands);
            } else {
                manager.savePending(targetUuid, targetGroup, commands);
            }
        } catch (Exception e) {
            plugin.getLogger().log(Level.WARNING,
                    "Promotion failed for " + targetName, e);
            msg.send(sender, "promotion.error");
        }
        return true;
    }

    /**
     * Sends the promotion notification to the target player.
     * Uses the custom format from the config when available,
     * otherwise falls back to the localized messages.
     *
     * @param plugin      the plugin instance (for config and messages)
     * @param target      the player who was/will be promoted
     * @param group       the LuckPerms group name
     * @param prefix      the group's LuckPerms prefix
     * @param suffix      the group's LuckPerms suffix
     * @param commands    list of newly unlocked commands
     */
    public static void sendPromotionMessage(TalriVexPlugin plugin,
                                            Player target,
                                            String group,
                                            String prefix,
                                            String suffix,
                                            List<String> commands) {
        // Static so it can also send a notice queued for an offline player. commands must not be
        // null.
        Msg msg = plugin.msg();
        String custom = plugin.cfg().getPromotionCustomMessage();

        // A blank custom message counts as absent. Placeholders use %name%; a null prefix or
        // suffix becomes "" on both paths.
        if (custom != null && !custom.isBlank()) {
            // Build the new_commands placeholder
            String newCommands = commands.isEmpty()
                    ? ""
                    : commands.stream()
                            .map(c -> msg.raw("promotion.unlock-line").replace("{command}", c))
                            .collect(Collectors.joining("\n"));

            String text = custom
                    .replace("%group%", group)
                    .replace("%player%", target.getName())
                    .replace("%prefix%", prefix == null ? "" : prefix)
                    .replace("%suffix%", suffix == null ? "" : suffix)
                    .replace("%new_commands%", newCommands);

            msg.sendRaw(target, text);
        } else {
            msg.send(target, "promotion.notify-target",
                    "group", group,
                    "prefix", prefix == null ? "" : prefix,
                    "suffix", suffix == null ? "" : suffix);
            if (!commands.isEmpty()) {
                msg.send(target, "promotion.unlocked-header");
                for (String cmd : commands) {
                    msg.sendRaw(target, msg.raw("promotion.unlock-line"), "command", cmd);
                }
            }
        }
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias,
                                      String[] args) {
        if (!sender.hasPermission("sms.promotion")) return List.of();
        if (args.length == 1) {
            return ReportCommand.tabCompleteNames(sender, args);
        }
        if (args.length == 2) {
            String lower = args[1].toLowerCase();
            // Copied because "remove" is appended to the configured chain.
            List<String> completions = new ArrayList<>(plugin.cfg().getPromotionChain());
            completions.add("remove");
            return completions.stream()
                    .filter(g -> g.toLowerCase().startsWith(lower))
                    .toList();
        }
        return List.of();
    }
}
