/*
 * Ranks moderators by how many actions they took in a chosen period and shows up to 28 as heads in
 * the inner 4×7 area, with an info star in slot 4 and a back arrow in slot 49. The candidates are
 * every UUID with all-time stats plus each punishment actor whose offline name matches, sorted by
 * their total in the period. The constructor stores the period, computes the ranking, then
 * creates, draws and opens the menu. The star rebuilds the menu for the same period, the arrow
 * opens AdminMenu, and a head opens ModeratorStatsMenu for that UUID over all time.
 */
package dev.talrivex.gui;

import dev.talrivex.TalriVexPlugin;
import dev.talrivex.data.StatsManager;
import dev.talrivex.util.Items;
import dev.talrivex.util.Msg;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

public final class StatsMenu extends BaseMenu {

    /**
     * Used as a sentinel: cutoff() passes it through unchanged, so all-time stats are computed
     * from Long.MIN_VALUE.
     */
    public static final long PERIOD_ALL = Long.MIN_VALUE;
    /**
     * Day, week and month are counts of days; cutoff() turns them into a time each time a menu
     * opens.
     */
    public static final long PERIOD_DAY = 1;
    public static final long PERIOD_WEEK = 7;
    public static final long PERIOD_MONTH = 30;

    /** The earliest time a period counts: all time as it is, else that many days before now. */
    static long cutoff(long period) {
        // Day counts are cast to int before StatsManager turns them into a time.
        return period == PERIOD_ALL ? period : StatsManager.sinceDays((int) period);
    }

    /**
     * Holds the inner slots of a six-row chest, rows 1–4 and columns 1–7, from 10 to 43, leaving
     * the outer ring and the bottom row for other items.
     */
    private static final int[] FREE_SLOTS = new int[28];
    static {
        int idx = 0;
        for (int row = 1; row <= 4; row++)
            for (int col = 1; col <= 7; col++)
                FREE_SLOTS[idx++] = row * 9 + col;
    }

    /**
     * Holds the period value, PERIOD_ALL or a day count, not a timestamp; cutoff() converts it
     * each time stats are computed.
     */
    private final long since;
    private final List<UUID> ranked;

    public StatsMenu(TalriVexPlugin plugin, Player viewer) {
        this(plugin, viewer, PERIOD_ALL);
    }

    public StatsMenu(TalriVexPlugin plugin, Player viewer, long since) {
        super(plugin, viewer);
        this.since = since;
        this.ranked = computeRanked(since);
        create(54, plugin.msg().comp("stats.title"));
        draw();
        open();
    }

    private List<UUID> computeRanked(long since) {
        StatsManager.PeriodStats period = plugin.stats().compute(cutoff(since));
        Set<UUID> mods = new LinkedHashSet<>();
        // Candidates are taken from all-time stats, so a moderator with no actions in the chosen
        // period still appears, with total 0.
        mods.addAll(plugin.stats().compute(PERIOD_ALL).perPlayer.keySet());
        for (String actor : plugin.punishments().allActors()) {
            OfflinePlayer op = Bukkit.getOfflinePlayer(actor);
            // An actor string is added only if it resolves to a known name that matches it
            // ignoring case; the LinkedHashSet drops a UUID that is already present.
            if (op.getName() != null && op.getName().equalsIgnoreCase(actor))
                mods.add(op.getUniqueId());
        }
        List<UUID> out = new ArrayList<>(mods);
        // Sorts descending by period total; List.sort is stable, so ties keep the order of the
        // all-time stats first and the actors after.
        out.sort((a, b) -> Integer.compare(totalFor(b, period), totalFor(a, period)));
        return out;
    }

    private static int totalFor(UUID uuid, StatsManager.PeriodStats stats) {
        int total = 0;
        // Adds up the counts of every action type, and a UUID with no entry totals 0.
        for (int v : stats.perPlayer.getOrDefault(uuid, Map.of()).values()) total += v;
        return total;
    }

    private void draw() {
        fillRing();
        Msg msg = plugin.msg();
        // Stats are computed again here with a fresh cutoff, separately from the ranking.
        StatsManager.PeriodStats stats = plugin.stats().compute(cutoff(since));

        if (ranked.isEmpty()) {
            set(31, Items.icon(Material.PAPER, msg.comp("stats.empty"), null));
        } else {
            // Moderators ranked beyond 28 are not shown.
            for (int i = 0; i < FREE_SLOTS.length && i < ranked.size(); i++) {
                set(FREE_SLOTS[i], head(ranked.get(i), i + 1, stats));
            }
        }

        set(4, Items.icon(Material.NETHER_STAR, msg.comp("stats.info-name"),
                msg.compList("stats.info-lore", "count", String.valueOf(stats.totalActions))));

        set(49, Items.icon(Material.ARROW, msg.comp("gui.back-admin"), null));
    }

    private ItemStack head(UUID uuid, int rank, StatsManager.PeriodStats stats) {
        ItemStack item = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) item.getItemMeta();
        String name = Bukkit.getOfflinePlayer(uuid).getName();
        // Without a known name, the first 8 characters of the UUID are shown instead.
        if (name == null) name = uuid.toString().substring(0, 8);
        meta.setOwningPlayer(Bukkit.getOfflinePlayer(uuid));

        Map<String, Integer> playerStats = stats.perPlayer.getOrDefault(uuid, Map.of());
        int total = totalFor(uuid, stats);

        Items.glow(item);
        Items.displayName(meta, plugin.msg().comp("stats.entry-ranked",
                "rank", rankBadge(rank), "player", name, "total", String.valueOf(total)));

        List<Component> lore = new ArrayList<>();
        lore.add(Component.empty());
        // Adds one lore line per action type, in the map's iteration order.
        for (Map.Entry<String, Integer> e : playerStats.entrySet()) {
            lore.add(msgLoreLine(e.getKey(), e.getValue()));
        }
        lore.add(Component.empty());
        lore.add(plugin.msg().comp("stats.head-click"));

        Items.lore(meta, lore);
        item.setItemMeta(meta);
        return item;
    }

    private Component msgLoreLine(String type, int count) {
        Msg msg = plugin.msg();
        return msg.comp("stats.lore-line",
                "label", msg.raw("stats.type-" + type),
                "count", String.valueOf(count));
    }

    private String rankBadge(int rank) {
        return switch(rank) {
            case 1 -> "<gold>#1</gold>";
            case 2 -> "<gray>#2</gray>";
            case 3 -> "<#C78A4A>#3</#C78A4A>";
            // Ranks 1–3 get their own colours; rank 4 and below show as dark gray, e.g. "#4".
            default -> "<dark_gray>#" + rank + "</dark_gray>";
        };
    }

    @Override
    public void click(int slot, ClickType type) {
        switch (slot) {
            // The switch does not return, so the loop below still runs, but slots 4 and 49 are not
            // among FREE_SLOTS.
            case 4 -> new StatsMenu(plugin, viewer, since);
            case 49 -> new AdminMenu(plugin, viewer);
        }
        for (int i = 0; i < FREE_SLOTS.length && i < ranked.size(); i++) {
            if (slot == FREE_SLOTS[i]) {
                // Always opens the moderator's detail menu for all time, whatever period this menu
                // shows.
                new ModeratorStatsMenu(plugin, viewer, ranked.get(i), PERIOD_ALL);
                return;
            }
        }
    }
}
