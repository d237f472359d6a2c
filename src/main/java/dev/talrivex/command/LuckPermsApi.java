package dev.talrivex.command;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.group.Group;
import net.luckperms.api.model.user.User;
import net.luckperms.api.node.Node;
import net.luckperms.api.node.NodeType;
import net.luckperms.api.node.types.InheritanceNode;
import net.luckperms.api.node.types.PermissionNode;

/**
 * Static access to the LuckPerms API. Every method except {@link #isPresent()} needs LuckPerms to
 * be loaded. Changes to a user are saved before the method returns.
 */
public final class LuckPermsApi {

    private LuckPermsApi() { }

    /** True only when LuckPerms is loaded; its API classes may be missing altogether. */
    public static boolean isPresent() {
        try {
            LuckPermsProvider.get();
            return true;
        } catch (IllegalStateException | NoClassDefFoundError e) {
            return false;
        }
    }

    /** Whether LuckPerms has ever stored this user. */
    public static boolean hasUser(UUID uuid) {
        return LuckPermsProvider.get().getUserManager().getUniqueUsers().join().contains(uuid);
    }

    /** The user's primary group. */
    public static String getPrimaryGroup(UUID uuid) {
        return user(uuid).getPrimaryGroup();
    }

    /** The groups the user inherits directly. */
    public static Set<String> getGroups(UUID uuid) {
        return user(uuid).getNodes(NodeType.INHERITANCE).stream()
                .map(InheritanceNode::getGroupName)
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    /** Makes the user inherit the group. */
    public static void addGroup(UUID uuid, String group) {
        User user = user(uuid);
        user.data().add(node(InheritanceNode.builder(group).build()));
        save(user);
    }

    /** Sets the user's primary group; the user must already inherit it. */
    public static void setPrimaryGroup(UUID uuid, String group) {
        User user = user(uuid);
        user.setPrimaryGroup(group);
        save(user);
    }

    /** Takes every group of the chain off the user; a primary group among them becomes "default". */
    public static void removeChainGroups(UUID uuid, List<String> chain) {
        User user = user(uuid);
        removeChain(user, chain);
        save(user);
    }

    /**
     * Takes the chain's groups off the user, then gives back the saved groups and primary group (an
     * empty primary means "default").
     */
    public static void demoteToRegular(UUID uuid, List<String> chain, List<String> groups, String primary) {
        User user = user(uuid);
        removeChain(user, chain);
        String main = primary.isEmpty() ? "default" : primary;
        for (String group : groups) {
            user.data().add(node(InheritanceNode.builder(group).build()));
        }
        user.data().add(node(InheritanceNode.builder(main).build()));
        user.setPrimaryGroup(main);
        save(user);
    }

    /** The user's own permission nodes, without inherited ones. */
    public static Set<String> getUserPermissionNodes(UUID uuid) {
        return user(uuid).getNodes(NodeType.PERMISSION).stream()
                .map(PermissionNode::getPermission)
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    /** The group's own permission nodes; empty if there is no such group. */
    public static Set<String> getGroupPermissionNodes(String group) {
        Group g = group(group);
        if (g == null) return Set.of();
        return g.getNodes(NodeType.PERMISSION).stream()
                .map(PermissionNode::getPermission)
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    /** The group's prefix, or null if it has none or does not exist. */
    public static String groupPrefix(String group) {
        Group g = group(group);
        return g == null ? null : g.getCachedData().getMetaData().getPrefix();
    }

    /** The group's suffix, or null if it has none or does not exist. */
    public static String groupSuffix(String group) {
        Group g = group(group);
        return g == null ? null : g.getCachedData().getMetaData().getSuffix();
    }

    private static User user(UUID uuid) {
        return LuckPermsProvider.get().getUserManager().loadUser(uuid).join();
    }

    private static Group group(String name) {
        return LuckPermsProvider.get().getGroupManager().getGroup(name);
    }

    private static void save(User user) {
        LuckPermsProvider.get().getUserManager().saveUser(user).join();
    }

    private static void removeChain(User user, List<String> chain) {
        for (InheritanceNode node : user.getNodes(NodeType.INHERITANCE)) {
            if (inChain(chain, node.getGroupName())) {
                user.data().remove(node(node));
            }
        }
        if (inChain(chain, user.getPrimaryGroup())) {
            user.setPrimaryGroup("default");
        }
    }

    private static boolean inChain(List<String> chain, String group) {
        return chain.stream().anyMatch(g -> g.equalsIgnoreCase(group));
    }

    /**
     * Casts to Node from Object: handing a node subtype straight to a Node parameter makes the
     * verifier load Node, and without LuckPerms this class would then fail before isPresent() runs.
     */
    private static Node node(Object node) {
        return (Node) node;
    }
}
