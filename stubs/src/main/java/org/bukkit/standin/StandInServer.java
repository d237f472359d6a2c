package org.bukkit.standin;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import io.papermc.paper.event.player.AsyncChatEvent;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.standin.luckperms.LuckPermsStandIn;

/**
 * Stand-in for the Paper server (not Paper itself): it does the host's part for one plug-in:
 * loads it by its plugin.yml, players and their permissions, commands, chat, events, ticks,
 * menus and plugin messages, and prints what each player would see as plain text.
 */
public final class StandInServer implements Server {

    /** How the server starts; pluginJar null loads the plug-in from the class path. */
    public record Options(File dir, File pluginJar, String proxyServer, boolean luckPerms, Path versions) { }

    private record Known(String name, UUID id) implements OfflinePlayer {
        @Override public String getName() { return name; }
        @Override public UUID getUniqueId() { return id; }
        @Override public boolean isOnline() { return Bukkit.getPlayer(id) != null; }
    }

    private record StandInWorld(String name) implements World {
        @Override public String getName() { return name; }
    }

    private final Options options;
    private final PrintStream echo;
    private final List<String> output = new ArrayList<>();
    private final Logger logger = logger("");
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Messenger messenger = new Messenger();
    private final World world = new StandInWorld("world");
    private final Map<UUID, StandInPlayer> online = new LinkedHashMap<>();
    private final Map<String, Known> known = new LinkedHashMap<>();
    private final Map<String, Object> permissionDefaults = new LinkedHashMap<>();
    private final ConsoleCommandSender console = new Console();
    private JavaPlugin plugin;
    private VersionApiStandIn versionApi;

    private StandInServer(Options options, PrintStream echo) {
        this.options = options;
        this.echo = echo;
    }

    /** Starts the server and enables the plug-in; echo (may be null) also gets every printed line. */
    public static StandInServer start(Options options, PrintStream echo) throws Exception {
        StandInServer s = new StandInServer(options, echo);
        Bukkit.setServer(s);
        if (options.versions() != null) {
            s.versionApi = VersionApiStandIn.start(options.versions());
            System.setProperty("talrivex.update-api", s.versionApi.baseUrl());
        }
        if (options.luckPerms()) {
            LuckPermsStandIn.install();
            s.pluginManager.setEnabled("LuckPerms", true);
        }
        s.load();
        return s;
    }

    private void load() throws Exception {
        ClassLoader loader = options.pluginJar() == null ? getClass().getClassLoader()
                : new URLClassLoader(new URL[]{options.pluginJar().toURI().toURL()}, getClass().getClassLoader());
        PluginDescriptionFile desc;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IllegalStateException("plugin.yml not found");
            desc = new PluginDescriptionFile(in);
        }
        permissionDefaults.clear();
        desc.getPermissions().forEach((node, p) -> permissionDefaults.put(node, p == null ? null : p.get("default")));
        plugin = (JavaPlugin) Class.forName(desc.getMain(), true, loader).getDeclaredConstructor().newInstance();
        plugin.init(this, desc, new File(options.dir(), "plugins/" + desc.getName()), logger(desc.getName()));
        logger.info("Enabling " + desc.getName() + " v" + desc.getVersion());
        pluginManager.setEnabled(desc.getName(), true);
        try {
            plugin.onEnable();
        } catch (Throwable t) {
            logger.log(Level.SEVERE, "Error occurred while enabling " + desc.getName() + " (Is it up to date?)", t);
            disable();
        }
    }

    private void disable() {
        if (!pluginManager.isPluginEnabled(plugin.getName())) return;
        logger.info("Disabling " + plugin.getName());
        pluginManager.setEnabled(plugin.getName(), false);
        try {
            plugin.onDisable();
        } catch (Throwable t) {
            logger.log(Level.SEVERE, "Error occurred while disabling " + plugin.getName(), t);
        }
        // Tasks already scheduled are not cancelled here and still run on later ticks, unlike
        // Bukkit, which cancels a plug-in's tasks when it disables the plug-in.
        pluginManager.unregisterAll();
    }

    /** Stops the server: players leave, the plug-in is disabled, the stand-ins stop. */
    public void stop() {
        for (StandInPlayer p : List.copyOf(online.values())) quit(p);
        disable();
        if (options.luckPerms()) LuckPermsStandIn.uninstall();
        if (versionApi != null) versionApi.stop();
        logger.info("Server stopped");
    }

    // ---- console lines -------------------------------------------------------------------------

    /** Runs one console line and one tick after it; returns the lines printed meanwhile. */
    public List<String> run(String line) {
        int from;
        synchronized (output) { from = output.size(); }
        try {
            handle(line.stripLeading());
        } catch (RuntimeException e) {
            print("Cannot run \"" + line + "\": " + e);
        }
        scheduler.tick();
        synchronized (output) { return new ArrayList<>(output.subList(from, output.size())); }
    }

    private void handle(String line) {
        if (line.isBlank()) return;
        String[] w = line.trim().split(" +");
        switch (w[0]) {
            case "join" -> {
                if (w.length < 2) { print("usage: join NAME [op] [NODE...]"); return; }
                boolean op = w.length > 2 && w[2].equals("op");
                join(w[1], op, new HashSet<>(Arrays.asList(w).subList(op ? 3 : 2, w.length)));
            }
            case "quit" -> withPlayer(w, 2, p -> quit(p));
            case "click" -> withPlayer(w, 3, p -> click(p, Integer.parseInt(w[2]),
                    w.length > 3 ? ClickType.valueOf(w[3].toUpperCase(Locale.ROOT)) : ClickType.LEFT));
            // The tick that follows every line is the last of the wait.
            case "wait" -> { for (long i = Long.parseLong(w[1]); i > 1; i--) scheduler.tick(); }
            // The typed line keeps its trailing space: that completes a new, empty argument.
            case "tab" -> {
                if (w.length < 3 || !w[2].startsWith("/")) { print("usage: tab NAME /COMMAND [ARG...]"); return; }
                StandInPlayer p = player(w[1]);
                if (p != null) tab(p, line.substring(line.indexOf('/') + 1).split(" +", -1));
            }
            case "lp" -> {
                if (!options.luckPerms()) print("LuckPerms is not running (start with --luckperms)");
                else print(LuckPermsStandIn.console(Arrays.copyOfRange(w, 1, w.length)));
            }
            default -> {
                if (line.startsWith("/")) {
                    consoleCommand(line.substring(1));
                    return;
                }
                StandInPlayer p = player(w[0]);
                if (p == null) return;
                String rest = line.substring(w[0].length()).trim();
                if (rest.startsWith("/")) command(p, rest);
                else chat(p, rest);
            }
        }
    }

    private void withPlayer(String[] w, int min, java.util.function.Consumer<StandInPlayer> action) {
        if (w.length < min) { print("usage: " + w[0] + " NAME" + (min > 2 ? " SLOT [left|right|shift_left|shift_right]" : "")); return; }
        StandInPlayer p = player(w[1]);
        if (p != null) action.accept(p);
    }

    private StandInPlayer player(String name) {
        StandInPlayer p = (StandInPlayer) getPlayerExact(name);
        if (p == null) print("No player " + name + " is online");
        return p;
    }

    // ---- players -------------------------------------------------------------------------------

    /** A player logs in and, unless the login is refused, joins. */
    public void join(String name, boolean op, Set<String> nodes) {
        if (getPlayerExact(name) != null) { print(name + " is already online"); return; }
        Known k = known.computeIfAbsent(name.toLowerCase(Locale.ROOT), n -> offline(name));
        StandInPlayer p = new StandInPlayer(this, k.name(), k.id(), op, nodes);
        PlayerLoginEvent login = new PlayerLoginEvent(p);
        pluginManager.callEvent(login);
        if (login.getResult() != PlayerLoginEvent.Result.ALLOWED) {
            for (String l : plain(login.kickMessage()).split("\n")) print("[" + k.name() + "] (login refused) " + l);
            return;
        }
        online.put(p.getUniqueId(), p);
        if (options.luckPerms()) LuckPermsStandIn.join(p.getUniqueId());
        // Joining and leaving are only logged, unlike Paper, which also broadcasts these messages
        // to the players.
        logger.info(k.name() + " joined the game");
        pluginManager.callEvent(new PlayerJoinEvent(p));
    }

    /** The player leaves; the quit event sees the player still online, as on a server. */
    void quit(StandInPlayer p) {
        if (!p.isOnline()) return;
        pluginManager.callEvent(new PlayerQuitEvent(p));
        online.remove(p.getUniqueId());
        logger.info(p.getName() + " left the game");
    }

    private void command(StandInPlayer p, String line) {
        PlayerCommandPreprocessEvent e = new PlayerCommandPreprocessEvent(p, line);
        pluginManager.callEvent(e);
        // The original line is dispatched even if a listener changed the event's message, whereas
        // Bukkit runs the message as the event leaves it.
        if (!e.isCancelled()) dispatch(p, line.substring(1));
    }

    private void consoleCommand(String line) { dispatch(console, line); }

    private void dispatch(CommandSender sender, String line) {
        String[] w = line.split(" +");
        PluginCommand c = plugin.getCommand(w[0].toLowerCase(Locale.ROOT));
        if (c == null || !pluginManager.isPluginEnabled(plugin.getName())) {
            sender.sendMessage(Component.text("Unknown command. Type \"/help\" for help."));
            return;
        }
        try {
            c.execute(sender, w[0], Arrays.copyOfRange(w, 1, w.length));
        } catch (RuntimeException e) {
            logger.log(Level.SEVERE, "Unhandled exception executing command '" + line + "' in plugin " + plugin.getName(), e);
            sender.sendMessage(Component.text("An internal error occurred while attempting to perform this command"));
        }
    }

    /** What the player sees after pressing Tab: the completer's answer, else the visible online names. */
    private void tab(StandInPlayer p, String[] w) {
        PluginCommand c = plugin.getCommand(w[0].toLowerCase(Locale.ROOT));
        String[] args = Arrays.copyOfRange(w, 1, w.length);
        List<String> offered = List.of();
        if (c != null && args.length > 0 && pluginManager.isPluginEnabled(plugin.getName())) {
            offered = c.tabComplete(p, w[0], args);
            String word = args[args.length - 1].toLowerCase(Locale.ROOT);
            if (offered == null) offered = online.values().stream().filter(p::sees).map(Player::getName)
                    .filter(n -> n.toLowerCase(Locale.ROOT).startsWith(word)).toList();
        }
        print("[" + p.getName() + "] (tab) " + String.join(", ", offered));
    }

    private void chat(StandInPlayer p, String text) {
        AsyncChatEvent e = new AsyncChatEvent(p, Component.text(text));
        // Called synchronously on the caller's thread, whereas Paper fires this event
        // asynchronously for a player's chat.
        pluginManager.callEvent(e);
        if (e.isCancelled()) return;
        // The line is built here and sent to every online player, unlike Paper, where the event's
        // renderer and viewers decide both.
        Component line = Component.text("<" + p.getName() + "> ").append(e.message());
        logger.info(plain(line));
        for (StandInPlayer to : List.copyOf(online.values())) to.sendMessage(line);
    }

    private void click(StandInPlayer p, int slot, ClickType type) {
        Inventory inv = p.openInventory();
        if (inv == null) { print("[" + p.getName() + "] (no menu open)"); return; }
        InventoryClickEvent e = new InventoryClickEvent(p, inv, slot, type);
        pluginManager.callEvent(e);
        // An uncancelled click picks the item up, as a player's click would.
        if (!e.isCancelled() && slot < inv.getSize() && inv.getItem(slot) != null) {
            print("[" + p.getName() + "] (took " + itemName(inv.getItem(slot)) + " out of slot " + slot + ")");
            inv.setItem(slot, null);
        }
        if (p.openInventory() == inv) p.showMenu();
    }

    /** The BungeeCord proxy's part: GetServer on bungeecord:main is answered on the next tick. */
    void pluginMessage(StandInPlayer p, String channel, byte[] message) {
        if (!messenger.isOutgoing(channel)) throw new IllegalArgumentException("Channel not registered: " + channel);
        byte[] reply = BungeeProxyStandIn.answer(options.proxyServer(), channel, message);
        if (reply != null) scheduler.runTask(plugin, () -> {
            if (p.isOnline()) messenger.dispatchIncoming(p, channel, reply);
        });
    }

    // ---- what the host provides ------------------------------------------------------------------

    boolean defaultPermission(String node, boolean op) {
        Object d = permissionDefaults.get(node);
        // An undeclared node gives "null" and so false. Only "true", "op" and "not op" are
        // recognised, while Bukkit also accepts aliases such as "notop" and "!op".
        String v = String.valueOf(d).toLowerCase(Locale.ROOT);
        return v.equals("true") || (v.equals("not op") && !op) || (v.equals("op") && op);
    }

    Location spawn() { return new Location(world, 0.5, 64, 0.5, 0f, 0f); }

    public File dataFolder() { return plugin.getDataFolder(); }

    @Override public Player getPlayerExact(String name) {
        for (StandInPlayer p : online.values()) if (p.getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    @Override public Player getPlayer(UUID id) { return online.get(id); }
    @Override public Collection<? extends Player> getOnlinePlayers() { return List.copyOf(online.values()); }

    @Override public OfflinePlayer getOfflinePlayer(String name) {
        Player p = getPlayerExact(name);
        if (p != null) return p;
        Known k = known.get(name.toLowerCase(Locale.ROOT));
        return k != null ? k : offline(name);
    }

    /** A player seen in offline mode: the id derives from the name, as on an offline-mode server. */
    private static Known offline(String name) {
        return new Known(name, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
    }

    @Override public OfflinePlayer getOfflinePlayer(UUID id) {
        for (Known k : known.values()) if (k.id().equals(id)) return k;
        return new Known(null, id);
    }

    @Override public ConsoleCommandSender getConsoleSender() { return console; }
    @Override public BukkitScheduler getScheduler() { return scheduler; }
    @Override public PluginManager getPluginManager() { return pluginManager; }
    @Override public Messenger getMessenger() { return messenger; }
    @Override public World getWorld(String name) { return world.getName().equals(name) ? world : null; }
    @Override public Logger getLogger() { return logger; }

    // ---- printing ----------------------------------------------------------------------------------

    void print(String line) {
        synchronized (output) {
            output.add(line);
            if (echo != null) echo.println(line);
        }
    }

    /** Everything printed since the start. */
    public List<String> output() {
        synchronized (output) { return new ArrayList<>(output); }
    }

    static String plain(Component c) { return PlainTextComponentSerializer.plainText().serialize(c); }

    private static String itemName(ItemStack item) {
        ItemMeta m = item.getItemMeta();
        return m.displayName() == null ? item.getType().name() : plain(m.displayName());
    }

    /** A menu as the player sees it: the title, then each item but blank-named filler, with its lore. */
    static String render(Inventory inv) {
        StringBuilder sb = new StringBuilder("(menu) ").append(plain(inv.title()));
        for (int slot = 0; slot < inv.getSize(); slot++) {
            ItemStack item = inv.getItem(slot);
            if (item == null) continue;
            ItemMeta m = item.getItemMeta();
            String name = itemName(item);
            if (name.isBlank()) continue;
            sb.append("\n  ").append(slot).append(": ").append(name);
            if (Boolean.TRUE.equals(m.getEnchantmentGlintOverride())) sb.append(" (glowing)");
            if (m.lore() != null) for (Component l : m.lore()) sb.append(" | ").append(plain(l).replace("\n", " | "));
        }
        return sb.toString();
    }

    private Logger logger(String name) {
        Logger l = new Logger(name.isEmpty() ? "Server" : name, null) { };
        l.setUseParentHandlers(false);
        l.addHandler(new Handler() {
            @Override public void publish(LogRecord r) {
                print("[" + r.getLevel() + "] " + (name.isEmpty() ? "" : "[" + name + "] ") + r.getMessage());
                if (r.getThrown() != null) {
                    StringWriter sw = new StringWriter();
                    r.getThrown().printStackTrace(new PrintWriter(sw));
                    for (String s : sw.toString().split("\n")) print("    " + s.stripTrailing());
                }
            }
            @Override public void flush() { }
            @Override public void close() { }
        });
        return l;
    }

    private final class Console implements ConsoleCommandSender {
        @Override public String getName() { return "CONSOLE"; }
        /**
         * Every node is granted, whereas in Bukkit the console counts as an op and so lacks nodes
         * declared with default false.
         */
        @Override public boolean hasPermission(String node) { return true; }
        @Override public void sendMessage(Component message) {
            for (String line : plain(message).split("\n")) print("[CONSOLE] " + line);
        }
    }
}
