package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/** Stand-in for the Paper API (not Paper itself): only the members TalriVex calls. */
public final class BukkitScheduler {

    private record Task(long dueTick, Runnable task) { }

    private final List<Task> tasks = new ArrayList<>();
    private long tick;

    public synchronized void runTask(Plugin plugin, Runnable task) { runTaskLater(plugin, task, 1); }

    public synchronized void runTaskLater(Plugin plugin, Runnable task, long delay) {
        tasks.add(new Task(tick + Math.max(1, delay), task));
    }

    /** One server tick: runs the tasks that are due, in the order they were scheduled. */
    public void tick() {
        List<Task> due = new ArrayList<>();
        synchronized (this) {
            tick++;
            tasks.removeIf(t -> t.dueTick() <= tick && due.add(t));
        }
        for (Task t : due) {
            try {
                t.task().run();
            } catch (RuntimeException e) {
                Bukkit.getLogger().log(Level.SEVERE, "A task generated an exception", e);
            }
        }
    }
}
