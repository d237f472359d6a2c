/*
 * Handles player connection events. On login, an active ban found by name refuses entry with a ban
 * screen showing the reason, remaining time and appeal line. On join, it requests server names,
 * applies spectator hiding at once, restores spectating a second later and delivers a pending
 * promotion message. On quit, it removes the player from the chat prompt sets and the staff-chat
 * toggle read by ChatLogic, then lets the check manager handle the departure.
 */
package dev.talrivex.listener;

import dev.talrivex.TalriVexPlugin;
import dev.talrivex.command.LuckPermsApi;
import dev.talrivex.command.PromotionCommand;
import dev.talrivex.data.PromotionManager;
import dev.talrivex.data.Punishment;
import dev.talrivex.util.SchedulerUtil;
import dev.talrivex.util.TimeUtil;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/** Бан-экран при входе, восстановление наблюдения, отложенные повышения и очистка состояний при выходе. */
public final class ConnectionListener implements Listener {

    private final TalriVexPlugin plugin;

    public ConnectionListener(TalriVexPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * LOWEST priority makes this the first handler to run, so handlers at higher priorities see
     * the banned result.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onLogin(PlayerLoginEvent event) {
        Punishment ban = plugin.punishments().getActive(Punishment.Type.BAN,
                event.getPlayer().getName());
        if (ban == null) return;
        plugin.msg().disallowLogin(event, PlayerLoginEvent.Result.KICK_BANNED,
                plugin.msg().comp("punish.ban-screen",
                        "reason", ban.reason,
                        "time", TimeUtil.describe(ban.remaining(), plugin.msg()),
                        "appeal", plugin.msg().appealLine()));
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        plugin.serverNames().request(event.getPlayer());
        Player joiner = event.getPlayer();
        // The 20-tick delay is one second at normal tick rate, which lets the join settle before
        // spectating is restored. Hiding below runs immediately.
        SchedulerUtil.runLater(plugin, joiner,
                () -> plugin.spectate().restoreOnJoin(joiner), 20L);
        plugin.spectate().applyHidden(joiner);

        // Отложенное повышение: игрок был оффлайн в момент выдачи роли,
        // поэтому поздравление отправляется после входа.
        PromotionManager.PendingPromo promo =
                plugin.promotions().pollPending(event.getPlayer().getUniqueId());
        if (promo != null) {
            // The message is scheduled against the player, and the group's prefix and suffix are
            // looked up from LuckPerms inside that task.
            SchedulerUtil.runNow(plugin, event.getPlayer(), () -> {
                String prefix = LuckPermsApi.groupPrefix(promo.group());
                String suffix = LuckPermsApi.groupSuffix(promo.group());
                PromotionCommand.sendPromotionMessage(
                        plugin, event.getPlayer(), promo.group(), prefix, suffix, promo.commands());
            });
        }
    }

    /**
     * MONITOR runs after all other quit handlers, so their work is done before the prompt state is
     * wiped.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onQuit(PlayerQuitEvent event) {
        UUID id = event.getPlayer().getUniqueId();
        plugin.tagPrompts().remove(id);
        plugin.banQuitPrompts().remove(id);
        plugin.banQuitReasonPrompts().remove(id);
        plugin.appealPrompts().remove(id);
        plugin.staffChatToggled().remove(id);
        plugin.promotionRolePrompts().remove(id);
        plugin.promotionCmdPrompts().remove(id);
        plugin.promotionMessagePrompts().remove(id);
        plugin.reportReasonPrompts().remove(id);
        plugin.autoModWordPrompts().remove(id);
        plugin.autoModMessagePrompts().remove(id);

        plugin.checks().handleQuit(event.getPlayer());
    }
}
