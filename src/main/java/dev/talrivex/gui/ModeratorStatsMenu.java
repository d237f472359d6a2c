/*
 * Shows one moderator's punishment counts for a chosen period in a 54-slot menu. Slot 4 holds a
 * head showing the period and total, slots 11–15 hold one icon per action type, slot 53 holds a
 * clock that cycles the period, and slot 49 goes back. draw asks plugin.stats().compute for stats
 * from StatsMenu.cutoff(since) onward and reads this moderator's per-type map from perPlayer.
 * since holds a StatsMenu period constant. The clock builds a new menu with the next or previous
 * value from PERIODS, and Back returns to StatsMenu with the same period.
 */
package dev.talrivex.gui;

import dev.talrivex.TalriVexPlugin;
import dev.talrivex.data.StatsManager;
import dev.talrivex.util.Items;
import dev.talrivex.util.Msg;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

public final class ModeratorStatsMenu extends BaseMenu {

    /**
     * Cycle order is day, week, month, all time.
     */
    private static final long[] PERIODS = { StatsMenu.PERIOD_DAY, StatsMenu.PERIOD_WEEK,
            StatsMenu.PERIOD_MONTH, StatsMenu.PERIOD_ALL };
    /**
     * These slots are paired by position with the five type names listed in draw.
     */
    private static final int[] TYPE_SLOTS = {11, 12, 13, 14, 15};

    private static final int TIME = 53;
    private static final int BACK = 49;

    private final UUID moderator;
    /**
     * This is a period value, not a cutoff. It is converted through StatsMenu.cutoff in draw,
     * matched against PERIODS for cycling, and handed back unchanged to StatsMenu.
     */
    private final long since;

    public ModeratorStatsMenu(TalriVexPlugin plugin, Player viewer, UUID moderator, long since) {
        super(plugin, viewer);
        this.moderator = moderator;
        this.since = since;
        create(54, plugin.msg().comp("stats.mod-title"));
        draw(); open();
    }

    private String playerName() {
        String name = Bukkit.getOfflinePlayer(moderator).getName();
        // When the server knows no name for the UUID, the label falls back to the UUID's first
        // eight characters.
        return name == null ? moderator.toString().substring(0, 8) : name;
    }

    private void draw() {
        fillRing(); fillRows(2);
        Msg msg = plugin.msg();
        StatsManager.PeriodStats stats = plugin.stats().compute(StatsMenu.cutoff(since));
        // A moderator with no recorded actions gets an empty map, so every icon shows 0 and the
        // total is 0.
        Map<String, Integer> ps = stats.perPlayer.getOrDefault(moderator, Map.of());
        // This sums every entry in the map, including types without an icon, so the head total can
        // exceed the sum of the five icons.
        int total = ps.values().stream().mapToInt(Integer::intValue).sum();

        // Head of the current moderator
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta hm = (SkullMeta) head.getItemMeta();
        hm.setOwningPlayer(Bukkit.getOfflinePlayer(moderator));
        Items.displayName(hm, msg.comp("stats.mod-head", "player", playerName()));
        List<Component> hlore = new ArrayList<>();
        hlore.add(msg.comp("stats.period-line", "period", periodLabel()));
        hlore.add(msg.comp("stats.total-line", "total", String.valueOf(total)));
        Items.lore(hm, hlore);
        head.setItemMeta(hm);
        set(4, head);

        set(TIME, timeButton());

        // The order must match TYPE_SLOTS. The loop runs over TYPE_SLOTS.length, so both lists
        // need five entries.
        List<String> types = List.of("BAN", "MUTE", "MUTE_REPORT", "KICK", "AUTO_BAN");
        for (int i = 0; i < TYPE_SLOTS.length; i++) {
            String type = types.get(i);
            // A type missing from the map counts as 0.
            int count = ps.getOrDefault(type, 0);
            set(TYPE_SLOTS[i], Items.icon(typeMaterial(type), msg.comp("stats.type-" + type), List.of(
                    msg.comp("stats.lore-line", "label", msg.raw("stats.type-" + type), "count", String.valueOf(count)))));
        }

        set(BACK, Items.icon(Material.ARROW, msg.comp("stats.back-stats"), null));
    }

    private ItemStack timeButton() {
        Msg msg = plugin.msg();
        String key = timeKey();
        List<Component> lore = new ArrayList<>();
        // The lore lists the current, next and previous period names. They come from the same
        // nextPeriod and prevPeriod calls that click uses, so the lore predicts what a left or
        // right click will select.
        lore.add(msg.comp("stats.period-current", "period", msg.raw(key)));
        lore.add(Component.empty());
        lore.add(msg.comp("stats.period-next", "period", msg.raw(keyOf(nextPeriod()))));
        lore.add(msg.comp("stats.period-prev", "period", msg.raw(keyOf(prevPeriod()))));
        lore.add(Component.empty());
        lore.add(msg.comp("stats.period-lmb"));
        lore.add(msg.comp("stats.period-rmb"));
        return Items.icon(Material.CLOCK, msg.comp(key), lore);
    }

    private String timeKey() { return keyOf(since); }

    /**
     * Any value other than day, week or month maps to the all-time key.
     */
    private String keyOf(long period) {
        if (period == StatsMenu.PERIOD_DAY)   return "stats.period-day";
        if (period == StatsMenu.PERIOD_WEEK)  return "stats.period-week";
        if (period == StatsMenu.PERIOD_MONTH) return "stats.period-month";
        return "stats.period-all";
    }

    /** Next period in the cycle (wraps back to the first one). */
    private long nextPeriod() {
        for (int i = 0; i < PERIODS.length; i++) {
            // For example, MONTH is at index 2 and moves to index 3, which is ALL. ALL at index 3
            // wraps to (3 + 1) % 4 = 0, which is DAY.
            if (since == PERIODS[i]) return PERIODS[(i + 1) % PERIODS.length];
        }
        // A since value not in PERIODS restarts the cycle at the first period.
        return PERIODS[0];
    }

    /** Previous period in the cycle (wraps forward to the last one). */
    private long prevPeriod() {
        for (int i = 0; i < PERIODS.length; i++) {
            // Adding the length before subtracting keeps the modulus non-negative. DAY at index 0
            // gives (0 + 4 − 1) % 4 = 3, which is ALL.
            if (since == PERIODS[i]) return PERIODS[(i + PERIODS.length - 1) % PERIODS.length];
        }
        // An unknown value also falls back to PERIODS[0], not to the last period.
        return PERIODS[0];
    }

    private Material typeMaterial(String type) {
        return switch (type) {
            case "BAN" -> Material.REDSTONE_BLOCK;
            case "MUTE" -> Material.GOLD_BLOCK;
            case "MUTE_REPORT" -> Material.CYAN_DYE;
            case "KICK" -> Material.BREWING_STAND;
            case "AUTO_BAN" -> Material.NETHERITE_INGOT;
            default -> Material.PAPER;
        };
    }

    /**
     * Unlike keyOf, a value matching no constant gets the custom-period label here rather than the
     * all-time one.
     */
    private String periodLabel() {
        Msg msg = plugin.msg();
        if (since == StatsMenu.PERIOD_ALL) return msg.raw("stats.period-all");
        if (since == StatsMenu.PERIOD_DAY) return msg.raw("stats.period-day");
        if (since == StatsMenu.PERIOD_WEEK) return msg.raw("stats.period-week");
        if (since == StatsMenu.PERIOD_MONTH) return msg.raw("stats.period-month");
        return msg.raw("stats.period-custom");
    }

    @Override
    public void click(int slot, ClickType type) {
        if (slot == BACK) { new StatsMenu(plugin, viewer, since); return; }
        // LMB — move forward, RMB — move back
        if (slot == TIME) {
            // Right click steps backward, and any other click type steps forward. Clicks on slots
            // other than TIME and BACK do nothing.
            long next = type.isRightClick() ? prevPeriod() : nextPeriod();
            new ModeratorStatsMenu(plugin, viewer, moderator, next);
            return;
        }
    }
}
