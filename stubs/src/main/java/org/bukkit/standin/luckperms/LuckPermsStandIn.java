package org.bukkit.standin.luckperms;

import static net.luckperms.api.model.data.DataMutateResult.FAIL;
import static net.luckperms.api.model.data.DataMutateResult.FAIL_ALREADY_HAS;
import static net.luckperms.api.model.data.DataMutateResult.FAIL_LACKS;
import static net.luckperms.api.model.data.DataMutateResult.SUCCESS;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.cacheddata.CachedDataManager;
import net.luckperms.api.cacheddata.CachedMetaData;
import net.luckperms.api.model.data.NodeMap;
import net.luckperms.api.model.group.Group;
import net.luckperms.api.model.group.GroupManager;
import net.luckperms.api.model.user.User;
import net.luckperms.api.model.user.UserManager;
import net.luckperms.api.node.Node;
import net.luckperms.api.node.NodeBuilderRegistry;
import net.luckperms.api.node.NodeType;
import net.luckperms.api.node.types.InheritanceNode;
import net.luckperms.api.node.types.PermissionNode;

/**
 * A stand-in for the LuckPerms plug-in, not LuckPerms itself. It registers itself as the provider
 * of the real LuckPerms API and serves, from memory and through proxies, only the API methods the
 * plug-in calls; any other method throws UnsupportedOperationException. Group names are lower-cased
 * as in LuckPerms. Users exist once they joined or were saved; loading an unknown user gives an
 * empty one.
 */
public final class LuckPermsStandIn {

    /** A user or group: its own nodes, plus the primary group of a user or prefix and suffix of a group. */
    private static final class Holder {
        final Set<Node> nodes = new LinkedHashSet<>();
        String primary = "default";
        String prefix;
        String suffix;
    }

    private static final Map<UUID, Holder> users = new ConcurrentHashMap<>();
    private static final Set<UUID> uniqueUsers = ConcurrentHashMap.newKeySet();
    private static final Map<String, Holder> groups = new ConcurrentHashMap<>();

    private LuckPermsStandIn() { }

    /** Creates the "default" group and registers the stand-in as the LuckPerms API. */
    public static void install() {
        groups.put("default", new Holder());
        provider("register", proxy(LuckPerms.class, null, null));
    }

    /** Unregisters the API and forgets all users and groups. */
    public static void uninstall() {
        provider("unregister");
        users.clear();
        uniqueUsers.clear();
        groups.clear();
    }

    /** Creates a joining player's user, inheriting "default", unless the user already exists. */
    public static void join(UUID id) {
        if (uniqueUsers.add(id)) {
            Holder h = new Holder();
            h.nodes.add(proxy(InheritanceNode.class, "default", null));
            users.put(id, h);
        }
    }

    /** Runs {@code lp group GROUP [prefix=P] [suffix=S] [NODE...]}, creating the group if needed. */
    public static String console(String[] args) {
        if (args.length < 2 || !args[0].equalsIgnoreCase("group")) {
            return "usage: lp group GROUP [prefix=P] [suffix=S] [NODE...]";
        }
        String name = lower(args[1]);
        Holder g = groups.computeIfAbsent(name, k -> new Holder());
        for (String arg : Arrays.asList(args).subList(2, args.length)) {
            if (arg.startsWith("prefix=")) g.prefix = arg.substring(7);
            else if (arg.startsWith("suffix=")) g.suffix = arg.substring(7);
            else g.nodes.add(proxy(PermissionNode.class, arg, null));
        }
        return "group " + name + ": prefix=" + g.prefix + " suffix=" + g.suffix + " nodes=" + g.nodes;
    }

    private static String lower(Object name) {
        return ((String) name).toLowerCase(Locale.ROOT);
    }

    /** Calls the package-private LuckPermsProvider.register or unregister. */
    private static void provider(String name, Object... args) {
        try {
            Method m = Arrays.stream(LuckPermsProvider.class.getDeclaredMethods())
                    .filter(x -> x.getName().equals(name)).findFirst().orElseThrow();
            m.setAccessible(true);
            m.invoke(null, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <T> T proxy(Class<T> type, Object id, Holder h) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new Handler(type, id, h)));
    }

    /**
     * Serves every proxy. id is the user's UUID, the group's or node's name, or the group of an
     * inheritance node builder; h is the user or group behind a proxy. Proxies of a type with equal
     * non-null ids are equal.
     */
    private record Handler(Class<?> type, Object id, Holder h) implements InvocationHandler {
        @Override
        public Object invoke(Object proxy, Method m, Object[] a) {
            String method = Arrays.stream(m.getParameterTypes()).map(Class::getSimpleName)
                    .collect(Collectors.joining(",", m.getName() + "(", ")"));
            return switch (type.getSimpleName() + "." + method) {
                case "LuckPerms.getUserManager()" -> proxy(UserManager.class, null, null);
                case "LuckPerms.getGroupManager()" -> proxy(GroupManager.class, null, null);
                case "LuckPerms.getNodeBuilderRegistry()" -> proxy(NodeBuilderRegistry.class, null, null);
                case "UserManager.loadUser(UUID)" -> CompletableFuture.completedFuture(
                        proxy(User.class, a[0], users.computeIfAbsent((UUID) a[0], k -> new Holder())));
                case "UserManager.saveUser(User)" -> {
                    uniqueUsers.add(((User) a[0]).getUniqueId());
                    yield CompletableFuture.completedFuture(null);
                }
                case "UserManager.getUniqueUsers()" -> CompletableFuture.completedFuture(Set.copyOf(uniqueUsers));
                case "GroupManager.getGroup(String)" -> groups.containsKey(lower(a[0]))
                        ? proxy(Group.class, lower(a[0]), groups.get(lower(a[0]))) : null;
                case "NodeBuilderRegistry.forInheritance()" -> proxy(InheritanceNode.Builder.class, null, null);
                case "Builder.group(String)" -> proxy(InheritanceNode.Builder.class, lower(a[0]), null);
                case "Builder.build()" -> proxy(InheritanceNode.class, Objects.requireNonNull(id, "group"), null);
                case "InheritanceNode.getGroupName()", "PermissionNode.getPermission()", "User.getUniqueId()" -> id;
                case "User.getPrimaryGroup()" -> h.primary;
                case "User.setPrimaryGroup(String)" -> {
                    if (!h.nodes.contains(proxy(InheritanceNode.class, lower(a[0]), null))) yield FAIL;
                    h.primary = lower(a[0]);
                    yield SUCCESS;
                }
                case "User.data()", "Group.data()" -> proxy(NodeMap.class, null, h);
                case "User.getNodes(NodeType)", "Group.getNodes(NodeType)" ->
                        h.nodes.stream().filter(((NodeType<?>) a[0])::matches).toList();
                case "NodeMap.add(Node)" -> h.nodes.add((Node) a[0]) ? SUCCESS : FAIL_ALREADY_HAS;
                case "NodeMap.remove(Node)" -> h.nodes.remove(a[0]) ? SUCCESS : FAIL_LACKS;
                case "Group.getCachedData()" -> proxy(CachedDataManager.class, null, h);
                case "CachedDataManager.getMetaData()" -> proxy(CachedMetaData.class, null, h);
                case "CachedMetaData.getPrefix()" -> h.prefix;
                case "CachedMetaData.getSuffix()" -> h.suffix;
                default -> switch (method) {
                    case "equals(Object)" -> proxy == a[0] || a[0] instanceof Proxy p && id != null
                            && Proxy.getInvocationHandler(p) instanceof Handler o && o.type == type && id.equals(o.id);
                    case "hashCode()" -> id == null ? System.identityHashCode(proxy) : Objects.hash(type, id);
                    case "toString()" -> type.getSimpleName() + (id == null ? "" : "(" + id + ")");
                    default -> throw new UnsupportedOperationException("LuckPerms stand-in lacks " + m);
                };
            };
        }
    }
}
