package dev.talrivex.check;

import dev.talrivex.TalriVexPlugin;
import dev.talrivex.data.Punishment;
import dev.talrivex.util.Msg;
import dev.talrivex.util.SchedulerUtil;
import dev.talrivex.util.TimeUtil;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Player;

/**
 * Player check sessions: summon the accused to the check location, put the
 * mod into spectate mode next to it, and pair them as private chat partners.
 * Ending the check restores the accused and takes the mod out of spectate.
 */
public final class CheckManager {

    /**
     * One instance is stored in both byAccused and byMod; the two maps describe the same sessions.
     */
    public static final class Session {
        public final UUID accused, mod;
        public final String accusedName, modName;
        /**
         * Null until the summon task runs on the accused's scheduler; end() teleports the accused
         * back to this value.
         */
        public Location accusedBack;

        Session(UUID accused, UUID mod, String accusedName, String modName, Location back) {
            this.accused = accused; this.mod = mod; this.accusedName = accusedName; this.modName = modName; accusedBack = back;
        }
    }

    private final TalriVexPlugin plugin;
    /**
     * Rule: a session is in both maps or in neither; start() adds to both, and end() and
     * handleQuit() remove from both.
     */
    private final Map<UUID, Session> byAccused = new ConcurrentHashMap<>();
    private final Map<UUID, Session> byMod = new ConcurrentHashMap<>();

    public CheckManager(TalriVexPlugin plugin) {
        this.plugin = plugin;
    }

    /** Start a check. Returns false (and messages the mod) if it can't run. */
    public boolean start(Player mod, Player accused) {
        Msg msg = plugin.msg();
        // The accused is checked first, so a busy mod targeting an already-checked player gets
        // "check.already".
        if (byAccused.containsKey(accused.getUniqueId())) {
            msg.send(mod, "check.already", "player", accused.getName());
            return false;
        }
        if (byMod.containsKey(mod.getUniqueId())) { // a mod runs one check at a time
            msg.send(mod, "check.busy");
            return false;
        }

        Location spawn = plugin.cfg().checkLocation();
        if (spawn == null) {
            msg.send(mod, "check.no-location");
            return false;
        }

        // Registered before the summon task runs, so a second start() for either player is
        // rejected at once.
        Session s = new Session(accused.getUniqueId(), mod.getUniqueId(), accused.getName(), mod.getName(), null);
        byAccused.put(accused.getUniqueId(), s);
        byMod.put(mod.getUniqueId(), s);

        // Summon the accused; remember where to send them back (location is
        // read on the player's own scheduler).
        SchedulerUtil.runNow(plugin, accused, () -> {
            s.accusedBack = accused.getLocation().clone();
            SchedulerUtil.teleport(accused, spawn);
            msg.showTitle(accused, msg.comp("check.title"), msg.comp("check.subtitle"), 300, 4000, 800);
            msg.send(accused, "check.target-summon");
            msg.sound(accused, Sound.BLOCK_NOTE_BLOCK_PLING);
        });

        // Mod goes into spectate mode next to the check location.
        plugin.spectate().enter(mod, spawn.clone().add(1.5, 0.5, 1.5));
        msg.send(mod, "check.mod-started", "player", accused.getName());
        msg.sound(mod, Sound.UI_BUTTON_CLICK);
        msg.staff("check.staff-start", "mod", mod.getName(), "player", accused.getName());
        return true;
    }

    /** Ends the session; restores the accused, exits the mod spectate. */
    public void end(Session s) {
        // Entries are removed first, so a later endByAccused or endByMod for the same players
        // finds nothing and does nothing.
        byAccused.remove(s.accused);
        byMod.remove(s.mod);
        Msg msg = plugin.msg();

        Player target = Bukkit.getPlayer(s.accused);
        // An offline accused is neither teleported nor messaged; only the staff broadcast still
        // goes out.
        if (target != null) {
            SchedulerUtil.runNow(plugin, target, () -> {
                SchedulerUtil.teleport(target, s.accusedBack);
                msg.send(target, "check.ended-target");
                msg.sound(target, Sound.ENTITY_PLAYER_LEVELUP);
            });
        }
        Player mod = Bukkit.getPlayer(s.mod);
        if (mod != null) {
            plugin.spectate().exit(mod);
            msg.send(mod, "check.ended-mod", "player", s.accusedName);
        }
        msg.staff("check.staff-end", "player", s.accusedName);
    }

    public void endByAccused(UUID uuid) {
        Session s = byAccused.get(uuid);
        if (s != null) end(s);
    }

    public void endByMod(Player mod) {
        Session s = byMod.get(mod.getUniqueId());
        if (s != null) end(s);
    }

    // ---- private mod↔player chat -----------------------------------------

    public void modSay(Session s, String text) {
        Player target = Bukkit.getPlayer(s.accused);
        Player mod = Bukkit.getPlayer(s.mod);
        // If either side is offline, the text is dropped without any notice.
        if (target == null || mod == null) return;
        plugin.msg().send(target, "check.to-target", "message", text);
        plugin.msg().send(mod, "check.echo-mod", "player", s.accusedName, "message", text);
    }

    public void accusedSay(Session s, String text) {
        Player target = Bukkit.getPlayer(s.accused);
        Player mod = Bukkit.getPlayer(s.mod);
        if (target == null || mod == null) return;
        plugin.msg().send(mod, "check.to-mod", "player", s.accusedName, "message", text);
        plugin.msg().send(target, "check.echo-self", "message", text);
    }

    // ---- lookups / lifecycle ---------------------------------------------

    public Session byAccused(UUID uuid) { return byAccused.get(uuid); }
    public Session byMod(UUID uuid) { return byMod.get(uuid); }
    public boolean isChecked(UUID uuid) { return byAccused.containsKey(uuid); }

    /** Handles a player leaving while in a check, as mod or as accused. */
    public void handleQuit(Player player) {
        UUID id = player.getUniqueId();
        if (byMod.containsKey(id)) {            // moderator disconnected
            end(byMod.get(id));
            return;
        }
        Session s = byAccused.get(id);
        if (s != null) {                         // accused disconnected → mod freed
            // Both entries are removed without end(), so the departing accused is not teleported
            // back and gets no end message.
            byAccused.remove(id);
            byMod.remove(s.mod);
            Msg msg = plugin.msg();

            // Auto-ban on quit: skip if already banned (that ban stands
            // untouched), or if disabled (0ms in config), else apply.
            boolean alreadyBanned = plugin.punishments().isBanned(s.accusedName);
            long totalMs = plugin.cfg().getCheckQuitBanMillis();
            // A configured 0 turns the auto-ban off; an existing ban is left as it is and no new
            // ban is added.
            boolean banFlowActive = !alreadyBanned && totalMs != 0;
            String timeText = banFlowActive ? TimeUtil.describe(totalMs, msg) : "";

            Player mod = Bukkit.getPlayer(s.mod);
            if (banFlowActive) {
                String banReason = plugin.cfg().getCheckQuitBanReason();
                // An empty configured reason falls back to the language text.
                if (banReason.isEmpty()) banReason = msg.raw("punish.quit-ban-reason");
                // Any negative duration is passed as -1, for example -5 becomes -1; a positive
                // value such as 86400000 is passed unchanged.
                plugin.punishments().apply(Punishment.Type.BAN, s.accusedName, "SMS-Auto",
                        banReason, (totalMs < 0) ? TimeUtil.PERMANENT : totalMs);
                // Credit the auto-ban to the mod if still online.
                if (mod != null) plugin.stats().record("AUTO_BAN", mod.getUniqueId());
                else plugin.stats().record("AUTO_BAN", null);
            }

            if (mod != null) {
                plugin.spectate().exit(mod);
                // One of three messages, matching the staff broadcast below: already banned,
                // banned now, or no ban.
                if (alreadyBanned) msg.send(mod, "check.quit-banned-staff", "player", s.accusedName);
                else if (banFlowActive) msg.send(mod, "check.quit-ban-staff", "player", s.accusedName, "time", timeText);
                else msg.send(mod, "check.quit-target");
            }

            // Staff broadcast.
            if (alreadyBanned) msg.staff("check.quit-banned-staff", "player", s.accusedName);
            else if (banFlowActive) msg.staff("check.quit-ban-staff", "player", s.accusedName, "time", timeText);
            else msg.staff("check.staff-end", "player", s.accusedName);
        }
    }
}
