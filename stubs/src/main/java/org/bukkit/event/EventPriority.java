package org.bukkit.event;

/** Stand-in for the Paper API (not Paper itself): only the members TalriVex calls. */
public enum EventPriority { LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR }
