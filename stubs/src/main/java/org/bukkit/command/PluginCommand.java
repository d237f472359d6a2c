package org.bukkit.command;

/** Stand-in for the Paper API (not Paper itself): only the members TalriVex calls. */
public final class PluginCommand extends Command {

    private CommandExecutor executor;

    public PluginCommand(String name) {
        super(name);
    }

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
    /** The stand-in console has no tab completion, so the completer is not kept. */
    public void setTabCompleter(TabCompleter completer) { }

    /** Runs the executor as the server does for a typed command; false when none is set. */
    public boolean execute(CommandSender sender, String label, String[] args) {
        return executor != null && executor.onCommand(sender, this, label, args);
    }
}
