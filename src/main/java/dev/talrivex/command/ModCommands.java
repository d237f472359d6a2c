/*
 * Turns permission nodes and built-in role names into command names, and works out which commands
 * a change of role adds. Two static tables are filled once when the class loads. One maps exact
 * permission nodes to commands, and the other maps three role names to fixed command lists.
 * commandNamesFromNodes expands each node in one of three ways: as a role alias, as an exact table
 * entry, or as the last segment of the node. newCommands builds the old and new command sets,
 * prefers sets derived from LuckPerms whenever they are non-empty, and returns what is new.
 */
package dev.talrivex.command;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Permission node → command mapping for the promotion system.
 * Used by {@link PromotionCommand} to determine which commands a promoted
 * player gains access to.
 */
public final class ModCommands {

    private ModCommands() {}

    /**
     * Several nodes share one command, such as sms.check and sms.check.setloc both mapping to
     * check, so the map cannot be inverted. A lookup here is case-sensitive.
     */
    private static final Map<String, String> NODE_TO_COMMAND = new LinkedHashMap<>();

    static {
        NODE_TO_COMMAND.put("sms.report", "report");
        NODE_TO_COMMAND.put("sms.reports.view", "reports");
        NODE_TO_COMMAND.put("sms.spectate", "spectate");
        NODE_TO_COMMAND.put("sms.staffchat", "staffchat");
        NODE_TO_COMMAND.put("sms.history", "history");
        NODE_TO_COMMAND.put("sms.mute", "mute");
        NODE_TO_COMMAND.put("sms.unmute", "unmute");
        NODE_TO_COMMAND.put("sms.reportmute", "reportmute");
        NODE_TO_COMMAND.put("sms.unreportmute", "unreportmute");
        NODE_TO_COMMAND.put("sms.kick", "kick");
        NODE_TO_COMMAND.put("sms.check", "check");
        NODE_TO_COMMAND.put("sms.check.setloc", "check");
        NODE_TO_COMMAND.put("sms.ban", "ban");
        NODE_TO_COMMAND.put("sms.ban.permanent", "ban");
        NODE_TO_COMMAND.put("sms.unban", "unban");
        NODE_TO_COMMAND.put("sms.admin.menu", "adminmenu");
        NODE_TO_COMMAND.put("sms.admin.reload", "adminmenu");
        NODE_TO_COMMAND.put("sms.promotion", "promotion");
    }

    /**
     * Built-in role → commands mapping (no LuckPerms needed).
     */
    private static final Map<String, List<String>> BUILTIN_ROLE_COMMANDS;

    static {
        // The lists made by List.of are immutable, which is why commandsForRole hands out copies.
        BUILTIN_ROLE_COMMANDS = new LinkedHashMap<>();
        BUILTIN_ROLE_COMMANDS.put("helper", List.of(
                "mute", "history", "reportmute",
                "spectate", "reports", "staffchat"
        ));
        BUILTIN_ROLE_COMMANDS.put("moderator", List.of(
                "reports", "spectate", "staffchat", "history", "mute", "unmute",
                "reportmute", "unreportmute", "kick", "check", "ban", "unban"
        ));
        BUILTIN_ROLE_COMMANDS.put("admin", List.of(
                "reports", "spectate", "staffchat", "history", "mute", "unmute",
                "reportmute", "unreportmute", "kick", "check", "ban", "unban",
                "adminmenu", "promotion"
        ));
    }

    /**
     * Returns the list of commands granted by a built-in role,
     * or an empty list if the role is not a built-in one.
     */
    public static List<String> commandsForRole(String role) {
        // normalize trims and lowercases, so " Admin " finds "admin". A null role becomes "",
        // which matches no key and yields an empty list.
        String key = normalize(role);
        if (BUILTIN_ROLE_COMMANDS.containsKey(key)) {
            return new ArrayList<>(BUILTIN_ROLE_COMMANDS.get(key));
        }
        return new ArrayList<>();
    }

    /**
     * A set is used, so a command reached through several nodes appears once, at the position
     * where it was first seen.
     */
    public static Set<String> commandNamesFromNodes(Set<String> nodes) {
        Set<String> out = new LinkedHashSet<>();
        for (String node : nodes) {
            if (node == null || node.isBlank()) continue;
            // If this node is a role alias (e.g. "sms.moderator"), expand directly
            String roleKey = node.toLowerCase().replace("sms.", "").trim();
            // An empty result means the node is not a role alias. replace strips every "sms." in
            // the node, so "SMS.Moderator" becomes "moderator" and adds all twelve moderator
            // commands.
            if (!commandsForRole(roleKey).isEmpty()) {
                out.addAll(commandsForRole(roleKey));
                continue;
            }
            // Unlike the role check, this lookup uses the node as given, so "SMS.KICK" misses here
            // and goes on to the suffix rule.
            String cmd = NODE_TO_COMMAND.get(node);
            if (cmd != null) {
                out.add(cmd);
                continue;
            }
            String lower = node.toLowerCase();
            // The fallback keeps the text after the last dot, so "sms.reports.notify" adds
            // "notify". A bare "sms." leaves an empty suffix and adds nothing.
            if (lower.startsWith("sms.")) {
                String suffix = lower.substring("sms.".length());
                int dot = suffix.lastIndexOf('.');
                if (dot >= 0) suffix = suffix.substring(dot + 1);
                if (!suffix.isEmpty() && !suffix.contains(".")) {
                    out.add(suffix);
                }
            }
        }
        return out;
    }

    /**
     * Example without LuckPerms, going from helper to moderator: the twelve moderator commands
     * minus the six helper ones leave unmute, unreportmute, kick, check, ban and unban. A null or
     * blank previous role leaves prev empty, so every command of the new role counts as new.
     */
    public static List<String> newCommands(String previousRole, String newRole) {
        Set<String> prev = new LinkedHashSet<>();
        if (previousRole != null && !previousRole.isBlank()) {
            prev.addAll(commandsForRole(previousRole));
            if (LuckPermsApi.isPresent()) {
                Set<String> prevNodes = LuckPermsApi.getGroupPermissionNodes(previousRole);
                if (!prevNodes.isEmpty()) {
                    Set<String> fromLp = commandNamesFromNodes(prevNodes);
                    if (!fromLp.isEmpty()) prev = new LinkedHashSet<>(fromLp);
                }
            }
        }

        Set<String> next = new LinkedHashSet<>(commandsForRole(newRole));
        if (LuckPermsApi.isPresent()) {
            Set<String> nextNodes = LuckPermsApi.getGroupPermissionNodes(newRole);
            if (!nextNodes.isEmpty()) {
                Set<String> fromLp = commandNamesFromNodes(nextNodes);
                if (!fromLp.isEmpty()) next = new LinkedHashSet<>(fromLp);
            }
        }

        // The copy keeps the order of next, so the result lists the new commands in the order the
        // new role's source gave them.
        Set<String> diff = new LinkedHashSet<>(next);
        diff.removeAll(prev);
        return new ArrayList<>(diff);
    }

    private static String normalize(String s) {
        if (s == null) return "";
        return s.toLowerCase().trim();
    }
}
