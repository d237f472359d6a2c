package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

/** Stand-in for the Paper API (not Paper itself): only the members TalriVex calls. */
public abstract class JavaPlugin implements Plugin {

    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private Logger logger;
    private final Map<String, PluginCommand> commands = new HashMap<>();

    /** Called by the server after it creates the main class, before onEnable. */
    public final void init(Server server, PluginDescriptionFile description, File dataFolder, Logger logger) {
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
        this.logger = logger;
        for (String name : description.getCommands().keySet()) commands.put(name, new PluginCommand(name));
    }

    public void onEnable() { }
    public void onDisable() { }

    @Override public String getName() { return description.getName(); }
    @Override public Logger getLogger() { return logger; }
    public Server getServer() { return server; }
    public PluginDescriptionFile getDescription() { return description; }
    public File getDataFolder() { return dataFolder; }

    /** The command of this name from plugin.yml; null if it has none. */
    public PluginCommand getCommand(String name) { return commands.get(name); }

    /** Copies a file out of the plug-in jar into the data folder; an existing file stays unless replace. */
    public void saveResource(String path, boolean replace) {
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(path)) {
            if (in == null) throw new IllegalArgumentException("The embedded resource '" + path + "' cannot be found");
            File out = new File(dataFolder, path);
            if (out.exists() && !replace) {
                logger.warning("Could not save " + out.getName() + " to " + out + " because it already exists.");
                return;
            }
            out.getParentFile().mkdirs();
            Files.write(out.toPath(), in.readAllBytes());
        } catch (IOException e) {
            throw new IllegalStateException("Could not save " + path, e);
        }
    }

    /** The stand-in keeps no copy of config.yml (nothing here calls getConfig), so there is nothing to re-read. */
    public void reloadConfig() { }
}
