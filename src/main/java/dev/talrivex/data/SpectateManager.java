/*
 * Puts staff into spectate mode: enter saves their game mode and location once, switches them to
 * spectator, teleports them and hides them from other players; exit shows them again and restores
 * the saved state. The saved map is the only record of who is spectating, and applyHidden uses it
 * to hide current spectators from players who join later.
 */
package dev.talrivex.data;

import dev.talrivex.TalriVexPlugin;
import dev.talrivex.util.SchedulerUtil;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Player;

public final class SpectateManager {

    private final TalriVexPlugin plugin;

    private record State(GameMode mode, Location location) { }
    private final Map<UUID, State> saved = new ConcurrentHashMap<>();

    public SpectateManager(TalriVexPlugin plugin) {
        this.plugin = plugin;
    }

    public boolean isActive(Player mod) {
        return saved.containsKey(mod.getUniqueId());
    }

    public void enter(Player mod, Location target) {
        // Only the first enter saves state, so switching targets while spectating still returns
        // the player to where they started.
        if (!isActive(mod)) {
            saved.put(mod.getUniqueId(), new State(mod.getGameMode(), mod.getLocation().clone()));
        }
        mod.setGameMode(GameMode.SPECTATOR);
        SchedulerUtil.teleport(mod, target);

        plugin.msg().sendActionBar(mod, plugin.msg().comp("spectate.hint"));
        plugin.msg().sound(mod, Sound.ENTITY_ENDERMAN_TELEPORT);
        hideFromAll(mod);
    }

    public boolean exit(Player mod) {
        // Removing first makes a second exit return false and do nothing.
        State s = saved.remove(mod.getUniqueId());
        if (s == null) return false;
        showToAll(mod);
        mod.setGameMode(s.mode());
        SchedulerUtil.teleport(mod, s.location());
        plugin.msg().sound(mod, Sound.ENTITY_ENDERMAN_TELEPORT);
        return true;
    }

    /**
     * With saved state the player is shown, given back their mode and returned to the saved spot;
     * without it nothing happens.
     */
    public void restoreOnJoin(Player mod) {
        exit(mod);
    }

    public void applyHidden(Player joining) {
        for (UUID id : saved.keySet()) {
            Player spectating = Bukkit.getPlayer(id);
            // Offline spectators are skipped but keep their saved state.
            if (spectating == null || spectating.equals(joining)) continue;
            if (!joining.isOnline()) continue;
            joining.hidePlayer(plugin, spectating);
        }
    }

    private void hideFromAll(Player mod) {
        for (Player other : Bukkit.getOnlinePlayers()) {
            // The spectator is skipped so they are not hidden from themselves.
            if (other.getUniqueId().equals(mod.getUniqueId())) continue;
            if (!other.isOnline() || !mod.isOnline()) continue;
            other.hidePlayer(plugin, mod);
        }
    }

    private void showToAll(Player mod) {
        for (Player other : Bukkit.getOnlinePlayers()) {
            if (!other.isOnline() || !mod.isOnline()) continue;
            other.showPlayer(plugin, mod);
        }
    }
}
