package dev.talrivex.util;

import java.lang.reflect.Method;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * Единая точка планирования задач для Paper/Spigot и Folia.
 *
 * <ul>
 *   <li>{@link #runOnMainThread(Plugin, Player, Runnable)} — задача для игрока.
 *       На Folia идёт через {@code entity scheduler} игрока.</li>
 *   <li>{@link #runNow(Plugin, Runnable)} — server-level задача.
 *       На Folia направляется в глобальный регион. На Paper — обычный синхронный таск.</li>
 *   <li>{@link #runLater(Plugin, Player, Runnable, long)} — отложенная задача для конкретного игрока.</li>
 *   <li>{@link #teleport(Player, Location)} — обёртка над {@code Player#teleport}.
 *       На Folia вызывает {@code Player#teleportAsync}.</li>
 * </ul>
 *
 * <p>На Paper/Spigot всё уходит в обычный BukkitTask; Folia-методы вызываются
 * через рефлексию, поэтому код компилируется без Folia-зависимости.</p>
 */
public final class SchedulerUtil {

    /**
     * Folia is detected by the presence of its RegionizedServer class.
     */
    private static final boolean FOLIA;
    private static Method getScheduler;
    private static Method entityExecute;          // entity.getScheduler().execute(plugin, runnable, retired, delay)
    private static Method globalExecute;         // bukkit.getGlobalRegionScheduler().execute(plugin, runnable)
    static {
        boolean folia;
        try {
            Class.forName("io.papermc.paper.threadedregions.RegionizedServer");
            folia = true;
        } catch (ClassNotFoundException e) {
            folia = false;
        }
        FOLIA = folia;
        // If any lookup fails, FOLIA stays true while some Method fields stay null. Every Folia
        // branch below then ends in its RuntimeException.
        if (FOLIA) {
            try {
                getScheduler = Entity.class.getMethod("getScheduler");
                Class<?> schedClass = Class.forName("io.papermc.paper.threadedregions.scheduler.EntityScheduler");
                entityExecute = schedClass.getMethod("execute",
                        Plugin.class, Runnable.class, Runnable.class, long.class);
                Class<?> globalSchedClass = Class.forName("io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler");
                globalExecute = globalSchedClass.getMethod("execute", Plugin.class, Runnable.class);
            } catch (Exception e) {
                Bukkit.getLogger().log(Level.SEVERE, "[TalriVex] Failed to initialize Folia scheduler hooks", e);
            }
        }
    }

    private SchedulerUtil() { }

    /** Планирует задачу в поток игрока (на Folia — его регион, на Paper — главный поток). */
    public static void runOnMainThread(Plugin plugin, Player player, Runnable task) {
        if (FOLIA) {
            try {
                Object sched = getScheduler.invoke(player);
                // execute(plugin, runnable, retired, delay)
                entityExecute.invoke(sched, plugin, task, null, 1L);
                return;
            } catch (Exception e) {
                throw new RuntimeException("Folia entity scheduler failed", e);
            }
        }
        Bukkit.getScheduler().runTask(plugin, task);
    }

    /** Server-level таск на глобальном потоке. */
    public static void runNow(Plugin plugin, Runnable task) {
        if (FOLIA) {
            try {
                // The global scheduler is looked up reflectively on each call; only execute is
                // cached.
                Object sched = Bukkit.class.getMethod("getGlobalRegionScheduler").invoke(null);
                globalExecute.invoke(sched, plugin, task);
                return;
            } catch (Exception e) {
                throw new RuntimeException("Folia global scheduler failed", e);
            }
        }
        Bukkit.getScheduler().runTask(plugin, task);
    }

    /** Таск для игрока через его entity scheduler на Folia. */
    public static void runNow(Plugin plugin, Player player, Runnable task) {
        if (FOLIA) {
            try {
                Object sched = getScheduler.invoke(player);
                entityExecute.invoke(sched, plugin, task, null, 1L);
                return;
            } catch (Exception e) {
                throw new RuntimeException("Folia entity scheduler failed", e);
            }
        }
        Bukkit.getScheduler().runTask(plugin, task);
    }

    /** Отложенный таск для конкретного игрока. */
    public static void runLater(Plugin plugin, Player player, Runnable task, long delayTicks) {
        if (FOLIA) {
            try {
                Object sched = getScheduler.invoke(player);
                // Delays of 0 or less are raised to 1 tick on Folia. The Paper branch passes
                // delayTicks through unchanged.
                entityExecute.invoke(sched, plugin, task, null, Math.max(1L, delayTicks));
                return;
            } catch (Exception e) {
                throw new RuntimeException("Folia entity scheduler failed", e);
            }
        }
        Bukkit.getScheduler().runTaskLater(plugin, task, delayTicks);
    }

    public static boolean isFolia() {
        return FOLIA;
    }

    /**
     * Телепорт с учётом потоков. На Folia использует {@code teleportAsync},
     * на Paper (или при ошибке) — обычный синхронный {@code teleport}.
     */
    public static void teleport(Player player, Location location) {
        if (FOLIA) {
            try {
                // Any reflection failure falls through to the synchronous teleport. The future
                // that teleportAsync returns is discarded, so callers cannot wait for it.
                Method m = Player.class.getMethod("teleportAsync", Location.class);
                m.invoke(player, location);
                return;
            } catch (Exception ignored) {
                // fallback на синхронный teleport
            }
        }
        player.teleport(location);
    }
}
