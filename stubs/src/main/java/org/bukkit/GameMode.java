package org.bukkit;

/** Stand-in for the Paper API (not Paper itself): only the members TalriVex calls. */
public enum GameMode { SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR }
