package org.bukkit.command;

/** Stand-in for the Paper API (not Paper itself): only the members TalriVex calls. */
public abstract class Command {

    private final String name;

    protected Command(String name) { this.name = name; }

    public String getName() { return name; }
}
